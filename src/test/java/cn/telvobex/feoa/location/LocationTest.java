package cn.telvobex.feoa.location;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.telvobex.android.protocol.entity.LocationLocusResponse;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.AppFlow;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.InitialActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.location.bean.LocusDataProvider;
import cn.telvobex.feoa.location.model.LocationLists;
import cn.telvobex.feoa.location.service.LocationBootStartReceiver;
import cn.telvobex.feoa.location.service.LocationService;
import cn.telvobex.feoa.location.slide.WithConfirmActivity;
import cn.telvobex.feoa.location.view.OnSiteSignActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location sign-in from the 扩展功能 tab's 位置签到 entry, against the OA server stand-in and the
 * AMap stand-in: the device stands at 22.371993, 113.574035 (珠海 吉大), 18 places of the searched
 * kinds lie within 500 m of it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppFlow {

    @Before
    public void device() throws Exception {
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(22.371993);
        here.setLongitude(113.574035);
        AMapLocationClient.setDeviceLocation(here);
        LocationChooseWithSlideActivity.needRefresh = false;
        // The helper keeps the preferences of the first test's application.
        Field instance = PreferenceHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void noDevice() {
        AMapLocationClient.setDeviceLocation(null);
    }

    @Test
    public void signInScreenShowsNearbyPlacesAndWorkingTime() throws Exception {
        LocationChooseWithSlideActivity screen = openLocation(loginToMain());
        ListView places = (ListView) screen.findViewById(R.id.location_listView);
        assertEquals(15, places.getAdapter().getCount());
        // Nearest first, of the searched kinds only: 吉大茶餐厅 is nearer but a restaurant.
        assertEquals("珠海启明软件有限公司", ((PoiItem) places.getAdapter().getItem(0)).getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.location_time_layout).getVisibility());
        String window = ((TextView) screen.findViewById(R.id.location_next_time)).getText().toString();
        assertTrue(window, window.startsWith(screen.getString(R.string.location_worktime)));
        // The working time starts the background upload.
        Intent broadcast = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("cn.telvobex.feoa.location.service.action.LOCATION_SERVICE".equals(sent.getAction())) {
                broadcast = sent;
            }
        }
        assertNotNull(broadcast);
        assertEquals(102, broadcast.getIntExtra("id", 0));
    }

    @Test
    public void placesRefreshAndPageToTheEnd() throws Exception {
        LocationChooseWithSlideActivity screen = openLocation(loginToMain());
        ListView places = (ListView) screen.findViewById(R.id.location_listView);
        scrollToEnd(places);
        assertEquals(18, places.getAdapter().getCount());
        List<String> titles = titles(places);
        assertEquals(18, new java.util.HashSet<String>(titles).size());
        scrollToEnd(places);
        assertEquals(screen.getString(R.string.lbl_text_no_more), toastText());
        places.setSelection(0);
        screen.findViewById(R.id.poi_refresh).performClick();
        settle(800);
        assertEquals(15, places.getAdapter().getCount());
        assertEquals(titles.subList(0, 15), titles(places));
    }

    @Test
    public void signInAtAPlaceOnlyOnce() throws Exception {
        FEMainActivity main = loginToMain();
        LocationChooseWithSlideActivity screen = openLocation(main);
        ListView places = (ListView) screen.findViewById(R.id.location_listView);
        String title = ((PoiItem) places.getAdapter().getItem(0)).getTitle();
        tapPlace(places, 0);
        assertTrue(toastText(), toastText().matches("\\d\\d:\\d\\d:\\d\\d在 " + title + " 签到成功"));
        tapPlace(places, 1);
        assertEquals("已签到成功，无需重复签到", toastText());
        // The sign-in is in the month's history.
        assertTrue(historyTitles(openHistoryFromMenu(screen)).contains(title));
        // A new screen lets the tap through; the server refuses a second sign-in of the day.
        places = (ListView) openLocation(main).findViewById(R.id.location_listView);
        tapPlace(places, 1);
        assertEquals("今天已签到，无需重复签到", toastText());
    }

    @Test
    public void signInThatNeedsAPhotoGoesOnSite() throws Exception {
        LocationChooseWithSlideActivity screen = openLocation(loginAs("lisi", "654321"));
        ListView places = (ListView) screen.findViewById(R.id.location_listView);
        String title = ((PoiItem) places.getAdapter().getItem(0)).getTitle();
        places.getAdapter().getView(0, null, places).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.location_need_photo), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        OnSiteSignActivity onSite = (OnSiteSignActivity) follow(screen);
        assertEquals(title, ((TextView) onSite.findViewById(R.id.tv_title_content)).getText().toString());

        onSite.findViewById(R.id.onsite_sign_takePhoto).performClick();
        Intent camera = startedForResult(onSite).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(onSite).receiveResult(camera, Activity.RESULT_OK, picture);
        assertEquals(View.VISIBLE, onSite.findViewById(R.id.onsite_sign_delete).getVisibility());
        ((TextView) onSite.findViewById(R.id.onsite_input_edit)).setText("拜访客户");
        onSite.findViewById(R.id.add_custom_tv).performClick();

        Intent back = waitForStart(onSite);
        assertEquals(LocationChooseWithSlideActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(LocationChooseWithSlideActivity.needRefresh);
        assertEquals(onSite.getString(R.string.message_operation_alert), toastText());
        assertTrue(historyTitles(openHistoryFromMenu(screen)).contains(title));
    }

    @Test
    public void menuOffersTrackHistoryAndSettings() throws Exception {
        LocationChooseWithSlideActivity screen = openLocation(loginToMain());
        ListView entries = openMenu(screen);
        assertEquals(3, entries.getAdapter().getCount());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            names.add(allTexts(entries.getAdapter().getView(i, null, entries)).get(0));
        }
        assertEquals(screen.getString(R.string.location_locus), names.get(0));
        assertEquals(screen.getString(R.string.location_history_text), names.get(1));
        assertEquals(screen.getString(R.string.location_setting), names.get(2));
        entries.performItemClick(entries.getAdapter().getView(2, null, entries), 2, 2);
        LocationSettingActivity settings = (LocationSettingActivity) follow(screen);
        // Switching the upload off is kept for the background service and stops it.
        ((android.widget.CompoundButton) settings.findViewById(R.id.location_setting_report)).setChecked(false);
        assertFalse(PreferenceHelper.getInstance().get("LOCATION_LOCUS_IS_REPORT", true));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("cn.telvobex.feoa.location.service.action.LOCATION_STOP_SERVICE", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void monthlyHistoryOfASubordinate() throws Exception {
        LocationHistoryActivity history = openHistoryFromMenu(openLocation(loginToMain()));
        String month = new SimpleDateFormat("MM", Locale.CHINA).format(new Date());
        history.findViewById(R.id.toolBarRightImageView).performClick();
        PopupWindow persons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) persons.getContentView().findViewById(R.id.history_person);
        int lisi = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (allTexts(list.getAdapter().getView(i, null, list)).contains("李四")) {
                lisi = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(lisi, null, list), lisi, lisi);
        settle(800);
        assertEquals(month + "月考勤:1次", ((TextView) history.findViewById(R.id.location_times)).getText().toString());
        assertEquals(java.util.Collections.singletonList("珠海南屏建设工程有限公司"), historyTitles(history));
        // A month before, still for 李四: nothing.
        java.util.Calendar before = java.util.Calendar.getInstance();
        before.add(java.util.Calendar.MONTH, -1);
        history.findViewById(R.id.history_left).performClick();
        settle(800);
        assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(before.getTime()),
                ((TextView) history.findViewById(R.id.history_center)).getText().toString());
        assertEquals(new SimpleDateFormat("MM", Locale.CHINA).format(before.getTime()) + "月考勤:0次",
                ((TextView) history.findViewById(R.id.location_times)).getText().toString());
    }

    @Test
    public void trackOfADayOnTheMap() throws Exception {
        LocationChooseWithSlideActivity screen = openLocation(loginToMain());
        ListView entries = openMenu(screen);
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        LocationLocusActivity track = (LocationLocusActivity) follow(screen);
        settle(800);
        AMap map = ((MapView) track.findViewById(R.id.map)).getMap();
        // Own track of the latest day: a sign-in, an automatic upload and a report.
        assertEquals(3, titledMarkers(map).size());
        assertEquals("广东省珠海市吉大路18号启明大厦", titledMarkers(map).get(0).getTitle());

        track.findViewById(R.id.personselect).performClick();
        ListView people = (ListView) track.findViewById(R.id.location_select_listview);
        int lisi = -1;
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (allTexts(people.getAdapter().getView(i, null, people)).contains("李四")) {
                lisi = i;
            }
        }
        people.performItemClick(people.getAdapter().getView(lisi, null, people), lisi, lisi);
        settle(800);
        List<Marker> markers = titledMarkers(map);
        assertEquals(2, markers.size());
        assertEquals("广东省珠海市景山路96号", markers.get(0).getTitle());
    }

    @Test
    public void backgroundUploadRunsInWorkingHoursAndStops() throws Exception {
        loginToMain();
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class,
                new Intent().putExtra("id", 102)).create().startCommand(0, 1);
        settle(800);
        // The working time (every 30 minutes, all day) sets the start alarm.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if ("cn.telvobex.feoa.location.service.action.LOCATION_SERVICE".equals(saved.getAction())) {
                fired = saved;
            }
        }
        assertNotNull(fired);
        assertEquals(100, fired.getIntExtra("id", 0));

        // The alarm goes off: the receiver starts the service with id 100, which uploads each fix.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new LocationBootStartReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(100, started.getIntExtra("id", 0));
        controller.withIntent(started).startCommand(0, 2);
        settle(1000);
        List<LocationLists> today = todaysTrack();
        assertEquals(1, today.size());
        assertEquals("22.371993", today.get(0).getLatitude());

        new LocationBootStartReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("cn.telvobex.feoa.location.service.action.LOCATION_STOP_SERVICE"));
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(101, started.getIntExtra("id", 0));
        controller.withIntent(started).startCommand(0, 3);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertFalse(shadowOf(alarm.operation).getSavedIntent().getAction().contains(".location."));
        }
    }

    @Test
    public void nearbyCompaniesListDeletesARowAfterConfirm() throws Exception {
        WithConfirmActivity demo = Robolectric.buildActivity(WithConfirmActivity.class).setup().get();
        settle(500);
        ListView list = (ListView) demo.findViewById(R.id.list);
        int count = list.getAdapter().getCount();
        assertEquals(13, count);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("94 m", ((TextView) first.findViewById(R.id.myItemView_favorite)).getText().toString());
        String second = ((PoiItem) list.getAdapter().getItem(1)).getTitle();

        // Swiping the first row away shows its deleted view; a tap elsewhere confirms the deletion.
        swipe(list, 0);
        assertEquals("0 has been deleted", ShadowToast.getTextOfLatestToast());
        assertNotNull(list.getChildAt(0).findViewById(R.id.deletedView_cancel));
        tap(list, 1);
        assertEquals(count - 1, list.getAdapter().getCount());
        assertEquals(second, ((PoiItem) list.getAdapter().getItem(0)).getTitle());
    }

    private static void swipe(ListView list, int row) throws InterruptedException {
        int y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        settle(800);
    }

    private static void tap(ListView list, int row) throws InterruptedException {
        int y = list.getChildAt(row).getTop() + list.getChildAt(row).getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, y, 0));
        settle(800);
    }

    // ---------------------------------------------------------------------------------------

    /** Taps 位置签到 of the 扩展功能 tab and waits for the first places. */
    private static LocationChooseWithSlideActivity openLocation(FEMainActivity main) throws Exception {
        return (LocationChooseWithSlideActivity) openModule(main, "位置签到");
    }

    private static ListView openMenu(LocationChooseWithSlideActivity screen) throws Exception {
        // The menu comes with the user's working time, which also shows the clock row.
        eventually(() -> screen.findViewById(R.id.location_time_layout).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.toolBarRightImageView).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) menu.getContentView().findViewById(R.id.location_popup_listview);
    }

    private static LocationHistoryActivity openHistoryFromMenu(LocationChooseWithSlideActivity screen) throws Exception {
        ListView entries = openMenu(screen);
        entries.performItemClick(entries.getAdapter().getView(1, null, entries), 1, 1);
        LocationHistoryActivity history = (LocationHistoryActivity) follow(screen);
        settle(800);
        return history;
    }

    private static void tapPlace(ListView places, int position) throws InterruptedException {
        places.getAdapter().getView(position, null, places).performClick();
        settle(800);
    }

    /** Shows the last row, so the list asks for the next page. */
    private static void scrollToEnd(ListView list) throws InterruptedException {
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        settle(800);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((PoiItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The report rows (not the day headers) of the history list. */
    private static List<String> historyTitles(LocationHistoryActivity history) {
        ListView list = find(history.findViewById(R.id.location_history_listview), ListView.class);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FEListItem && !((FEListItem) item).isOneDay()) {
                titles.add(((FEListItem) item).getTitle());
            }
        }
        return titles;
    }

    private static List<Marker> titledMarkers(AMap map) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getTitle() != null) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /** Today's track of the signed-in user, as the server returns it. */
    private static List<LocationLists> todaysTrack() throws InterruptedException {
        final List<LocationLists> points = new ArrayList<LocationLists>();
        LocusDataProvider provider = new LocusDataProvider();
        provider.setResponseListener(new LocusDataProvider.OnLocationResponseListener() {
            @Override
            public void onSuccess(LocationLocusResponse response, FEEnum.LocationType type) {
                points.addAll(response.getLocationList());
            }

            @Override
            public void onFailed(Throwable error, String message) {
                throw new AssertionError(message);
            }
        });
        provider.requestLocus(null, new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        settle(800);
        return points;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
