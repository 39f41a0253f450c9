/*
 * Runs the location-report screen: it finds the device position, searches nearby places and lists
 * them, and sends a sign-in for the place the user taps. startLocation feeds each fix into
 * searchPois and the map marker, and the search callback fills the list one page at a time through
 * showPois. requestWorkingTime loads the working-time rules in parallel. These rules decide
 * whether a tap sends the request directly, asks for a photo, or is refused. A Timer advances a
 * clock seeded from the server time once per second. Each tick goes through the handler to the
 * main thread, where it redraws the time labels and recomputes whether signing is allowed right
 * now.
 */
package cn.telvobex.feoa.location;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.library.utility.JsonUtils;
import cn.telvobex.android.protocol.entity.LocationLocusResponse;
import cn.telvobex.android.protocol.entity.LocationRequest;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.DateUtils;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.location.adapter.LocationPopupAdapter;
import cn.telvobex.feoa.location.adapter.PoiListAdapter;
import cn.telvobex.feoa.location.auto.WorkingTimeUtil;
import cn.telvobex.feoa.location.bean.GPSHelper;
import cn.telvobex.feoa.location.bean.LocusDataProvider;
import cn.telvobex.feoa.location.model.LocationPhotoItem;
import cn.telvobex.feoa.location.model.LocationPopup;
import cn.telvobex.feoa.location.model.LocationWorkingTimes;
import cn.telvobex.feoa.location.view.OnSiteSignActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位上报页面，包含地图展示、附近地点检索和签到上报
 */
public class LocationChooseWithSlideActivity extends FEActivity {

    private GPSHelper gpsHelper;
    private AMap aMap;
    private ListView listView;
    private PoiListAdapter poiAdapter;
    /**
     * Number of result pages from the most recent search callback; loadNextPage compares it with
     * the zero-based pageIndex.
     */
    private int pageCount;
    private List<PoiItem> poiItems;
    /**
     * Province plus city of the latest fix; signLocation puts it in front of each place's snippet
     * to build the reported address.
     */
    public static String currentAddress;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    /**
     * Centre of the latest fix; paging reuses it, and the sign window falls back to it when a
     * place reports zero coordinates.
     */
    private LatLonPoint currentPoint = null;
    private PoiItem selectedPoi;

    private FEToolbar toolbar;
    private ImageView refreshButton;

    private LinearLayout timeLayout;
    private TextView serviceTimeView, nextTimeView;

    private AMapLocation location;

    /**
     * Static, so it outlives a single screen; onCreate clears it and a successful sign-in response
     * sets it to block a second sign-in.
     */
    public static boolean signedIn = false;
    /**
     * Set by AttachmentUploader after an on-site sign-in was sent; the screen then searches again
     * when it comes back.
     */
    public static boolean needRefresh = false;
    /**
     * Starts true, so signing is allowed until buildNextTimeText has run at least once; after that
     * the per-second tick rewrites it.
     */
    private boolean inSignWindow = true;
    private boolean hasWorkingTime = false;
    private boolean hasSubordinate = false;
    private boolean timesEmpty = false;
    private boolean hasTimes = false;
    /**
     * Blocks a second tap while one sign-in is in progress; every branch that ends without a
     * pending request clears it again.
     */
    private boolean requesting = false;
    /**
     * Cleared when the list reaches its end, to start exactly one next-page load; stopRefresh sets
     * it again when a search finishes.
     */
    private boolean canLoadMore = true;
    private PopupWindow popupWindow;
    private LocationPopupAdapter popupAdapter;

    /**
     * Height of the popup menu; buildPopupAdapter may lower it when it drops the last menu entry.
     */
    private int popupHeight;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout errorView;
    private LinearLayout retryLayout;

    private int pageSize = 15;
    /**
     * Zero-based page shown last; callers set it to 0 before starting a location so that the new
     * search replaces the list.
     */
    private int pageIndex = 0;

    /**
     * Empty until the first fix arrives; searchPois does not search while it is empty.
     */
    private String cityCode = "";

    private LocationWorkingTimes workingTimes;
    /**
     * Server-based clock: the server time seeds it, and each timer tick moves it forward one
     * second. It stays null when the working time has no time range.
     */
    private Calendar serviceCalendar;

    private Timer timer = new Timer();

    /**
     * Runs on the Timer's own thread, so it only posts message 10 and leaves the view updates to
     * the handler on the main thread.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.what = 10;
            handler.sendMessage(message);
        }
    };

    /**
     * The view setup and listener hooks are not called here; the base activity must call them. The
     * network check runs off the main thread and reports back through the handler only when there
     * is no connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_choose_list_slide);

        // Cleared because the static flag may still be true from an earlier visit to this screen.
        signedIn = false;

        checkNetworkInBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LocationChoose");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("LocationChoose");
        MobclickAgent.onResume(this);
        // Another component sets needRefresh; the flag is consumed here so the search reruns once
        // from page 0 with a fresh fix.
        if (needRefresh) {
            needRefresh = false;
            pageIndex = 0;
            startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Both the task and the timer are cancelled so that no tick can reach the handler after
        // the views are gone.
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
        }
        if (gpsHelper != null) gpsHelper.stopAGPS();
        super.onDestroy();
    }

    @Override
    public void initViews() {
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(R.string.location_report);

        refreshButton = (ImageView) findViewById(R.id.poi_refresh);
        listView = (ListView) findViewById(R.id.location_listView);

        // initMap needs aMap to be set first, because it installs the location source on it.
        aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
                R.id.map)).getMap();
        initMap();

        timeLayout = (LinearLayout) findViewById(R.id.location_time_layout);
        serviceTimeView = (TextView) findViewById(R.id.location_service_time);
        nextTimeView = (TextView) findViewById(R.id.location_next_time);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.login_btn_defulit);

        errorView = (RelativeLayout) findViewById(R.id.location_poiItem_error);
        retryLayout = (LinearLayout) findViewById(R.id.location_poiItem_error_layout);
    }

    @Override
    public void initData() {

        // Search and working time load in parallel, and either can finish first. The two
        // preferences are reset to "0" and empty before the new working time arrives.
        popupHeight = (int) getResources().getDimension(R.dimen.mdp_135);
        poiItems = new ArrayList<>();
        pageIndex = 0;
        startLocation();

        PreferenceHelper.getInstance().put("SERVICE_DURATION", "0");
        PreferenceHelper.getInstance().put("LOCATION_WORKING_TIME", "");

        requestWorkingTime();
    }

    @Override
    public void bindListeners() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The history icon appears only when the menu has the history module. Without working time
        // a tap opens history directly. With working time, a tap opens the popup if any of the
        // three flags is set, and otherwise opens history.
        if (hasHistoryMenu()) {
            toolbar.setRightIcon(R.drawable.history);
            toolbar.setRightImageClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!hasWorkingTime) {
                        Intent it = new Intent(LocationChooseWithSlideActivity.this, LocationHistoryActivity.class);
                        startActivity(it);
                    } else {
                        if (hasSubordinate || timesEmpty || hasTimes) {
                            showPopup();
                        } else {
                            Intent it = new Intent(LocationChooseWithSlideActivity.this, LocationHistoryActivity.class);
                            startActivity(it);
                        }
                    }
                }

            });
        }
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The refresh button and pull-to-refresh both restart from page 0 and check the
                // network again.
                pageIndex = 0;
                startLocation();
                checkNetworkInBackground();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 0;
                startLocation();
                checkNetworkInBackground();
            }
        });

        // Paging and pull-to-refresh share this listener. Only the last row being visible starts a
        // next-page load, and canLoadMore makes sure that happens once until the search returns.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // firstVisibleItem + visibleItemCount == totalItemCount means the end of the list
                // is on screen; for example, 5 + 10 == 15 rows.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (view != null && view.getAdapter() != null) {
                        if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                            if (canLoadMore) {
                                canLoadMore = false;
                                loadNextPage();
                            }
                        }
                    }
                    // Pull-to-refresh is turned on only when the top row is visible and the end is
                    // not, so a pull at the end of the list does not restart the search.
                    refreshLayout.setEnabled(false);
                } else if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        retryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry view opens the photo sign-in screen with a different type, depending
                // on whether the working time carries a time range.
                if (hasTimes) {
                    openSignWindow(1205);
                } else {
                    openSignWindow(1204);
                }
            }
        });
    }

    /**
     * 是否有历史记录菜单
     */
    private boolean hasHistoryMenu() {
        // Returns true when the application's menu list has an entry whose id equals the
        // location-history module value; a null list gives false.
        FEApplication app = (FEApplication) getApplication();
        List<MenuInfo> menuList = app.getMenuList();
        if (menuList != null) {
            for (MenuInfo menu : menuList) {
                if (menu.getId() == FEEnum.ModuleItemType.ModuleItemTypeLocationHistory.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化地图控件
     */
    private void initMap() {
        // The map asks this source for locations; the map's scale control and locate button are
        // enabled, and the zoom starts at 18.
        aMap.setLocationSource(locationSource);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
    }

    /**
     * activate ignores the listener it is given: the position is shown by addLocationMarker, not
     * through the map's own location layer.
     */
    private LocationSource locationSource = new LocationSource() {

        @Override
        public void deactivate() {

        }

        @Override
        public void activate(OnLocationChangedListener listener) {
            pageIndex = 0;
            startLocation();
        }
    };

    /**
     * 列表点击事件
     *
     * @param position listView位置
     */
    private void signLocation(int position) {
        // The position is an index into the adapter's current items, and the tapped place is kept
        // in selectedPoi for the success toast and the photo screen.
        PoiItem item = (PoiItem) poiAdapter.getItem(position);
        selectedPoi = item;
        LocationRequest request = new LocationRequest();
        request.setLatitude("" + item.getLatLonPoint().getLatitude());
        request.setLongitude("" + item.getLatLonPoint().getLongitude());
        // For example, "浙江省杭州市" plus the snippet "文三路100号" gives the full reported address.
        request.setAddress(currentAddress + item.getSnippet());
        request.setName(item.getTitle());
        // Without working time, or with an empty time range, the request is sent without sendType
        // and forced, and no time window applies.
        if (workingTimes == null || StringUtils.isBlank(workingTimes.getTimes())) {
            ApiClient.sendRequest(request, signCallback);
            signedIn = false;
        } else if (workingTimes != null) {
            if (signedIn) {
                requesting = false;
                ToastUtils.show("已签到成功，无需重复签到");
            } else if (!inSignWindow) {
                requesting = false;
                ToastUtils.show("当前不在打卡时间或你已打卡了");
            } else {
                // A forced value of "2" requires a photo, so the dialog is shown instead of
                // sending the plain request.
                if (workingTimes.getForced().equals("2")) {
                    requesting = false;
                    showPhotoDialog();
                } else {
                    if (workingTimes != null) {
                        request.setSendType(workingTimes.getType());
                        request.setForced(workingTimes.getForced());
                    }

                    ApiClient.sendRequest(request, signCallback);
                }
            }
        }
    }


    /**
     * 签到成功提示
     */
    private void showSignSuccess() {
        // The toast appears only when a place was selected. It shows the time from WorkingTimeUtil
        // and the place title, and falls back to the plain text if building that string throws.
        String str = "位置上报成功";
        if (selectedPoi != null) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            try {
                str = format.format(WorkingTimeUtil.getCurrentTime()) + "在 " + selectedPoi.getTitle() + " 签到成功";
            } catch (Exception e) {
                str = "位置上报成功";
            }
            ToastUtils.show(str);
        }
    }

    /**
     * 签到回调
     */
    private ModelResponseHandler<ResponseContent> signCallback = new ModelResponseHandler<ResponseContent>() {
        @Override
        public void onSuccess(Response<ResponseContent> response) {
            super.onSuccess(response);
            LoadingDialog.dismiss();
            ResponseContent rspContent = response.getRspContent();
            requesting = false;
            // Error code "0" counts as signed in. "2" shows the server message and then the photo
            // dialog. Any other code shows the message and leaves signedIn false. requesting is
            // cleared before these branches so that the user can tap again.
            if ("0".equals(rspContent.getErrorCode())) {
                signedIn = true;
                showSignSuccess();
            } else if ("2".equals(rspContent.getErrorCode())) {
                ToastUtils.show(rspContent.getErrorMessage());
                showPhotoDialog();
            } else {
                ToastUtils.show(rspContent.getErrorMessage());
                signedIn = false;
            }
        }

        @Override
        public void onSuccess(String content) {
            super.onSuccess(content);
        }

        @Override
        public void onFailure(Throwable error) {
            // A failed request keeps the user able to tap and sign again.
            signedIn = false;
            requesting = false;
        }
    };

    /**
     * Asks whether to take a photo: OK opens the sign screen with type 1203, and Cancel only frees
     * the tap guard.
     */
    private void showPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_default_title));
        builder.setMessage(getResources().getString(R.string.location_need_photo));
        builder.setPositiveButton(getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                openSignWindow(1203);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_default_cancel_button_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                requesting = false;
            }
        });
        builder.create().show();
    }

    /**
     * Builds the photo item from the selected place and the working time, serialises it to JSON
     * under "LOCATION_PHOTO_ITEM", and starts the sign screen expecting a result with request code
     * 473.
     */
    private void openSignWindow(int takePhotoType) {
        Intent intent = new Intent(this, OnSiteSignActivity.class);
        LocationPhotoItem item = new LocationPhotoItem();
        item.takePhoto = true;
        // sendType is taken from workingTimes only when working time has loaded.
        if (workingTimes != null) item.sendType = workingTimes.getType();
        if (selectedPoi != null) {
            item.latitude = "" + selectedPoi.getLatLonPoint().getLatitude();
            item.longitude = "" + selectedPoi.getLatLonPoint().getLongitude();
            item.title = selectedPoi.getTitle();
            // The address here is the place's city name plus its snippet, unlike signLocation,
            // which uses province plus city.
            item.address = selectedPoi.getCityName() + selectedPoi.getSnippet();
            item.poiId = selectedPoi.getPoiId();
        }
        // For every type other than 1203, a coordinate string equal to "0.0" is replaced by the
        // matching coordinate of the latest fix.
        if (takePhotoType != 1203) {
            if (TextUtils.equals(item.latitude, "0.0")) {
                item.latitude = "" + currentPoint.getLatitude();
            }
            if (TextUtils.equals(item.longitude, "0.0")) {
                item.longitude = "" + currentPoint.getLongitude();
            }
        }
        // The time comes from the server-based clock, not from the device clock.
        item.time = getSignTime();
        item.takePhotoType = takePhotoType;
        intent.putExtra("LOCATION_PHOTO_ITEM", JsonUtils.toJson(item));
        startActivityForResult(intent, 473);
    }

    /**
     * Prefers the ticking serviceCalendar; before any tick it uses the raw server time text, and
     * it returns "" when working time has not loaded.
     */
    private String getSignTime() {
        String ret = "";
        if (serviceCalendar == null) {
            if (workingTimes != null) {
                ret = workingTimes.getServiceTime();
            }
        } else {
            ret = formatTime(serviceCalendar);
        }
        return ret;
    }

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss" in the default locale; a null calendar gives "".
     */
    private String formatTime(Calendar time) {
        if (time == null) return "";
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        return timeFormat.format(time.getTime());
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        // pageIndex is zero-based, so with pageCount 3 the loads go to indices 1 and 2; at index
        // 2, 2 > 2 fails and the "no more" toast appears. canLoadMore stays false on that path and
        // also when currentPoint is null.
        if (pageCount - 1 > pageIndex) {
            pageIndex++;
            if (currentPoint == null) {
                return;
            }
            searchPois(currentPoint);
        } else {
            ToastUtils.show(getResources().getString(R.string.lbl_text_no_more));
        }
    }

    /**
     * 启动定位
     */
    private void startLocation() {
        // The helper and its listener are created once, and later calls only restart location
        // updates; each call searches with whatever pageIndex the caller set.
        if (gpsHelper == null) {
            gpsHelper = new GPSHelper(LocationChooseWithSlideActivity.this);
            gpsHelper.getLocation(new GPSHelper.FELocationListener() {
                @Override
                public void onBestLocation(AMapLocation location) {
                    if (location != null) {
                        // The fix sets location, cityCode and currentAddress before searchPois
                        // runs, because the search reads cityCode. Location updates are then
                        // stopped until the next refresh.
                        LocationChooseWithSlideActivity.this.location = location;
                        cityCode = LocationChooseWithSlideActivity.this.location.getCityCode();
                        currentAddress = location.getProvince() + location.getCity();
                        if (currentPoint != null) {
                            currentPoint = null;
                        }
                        currentPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());

                        searchPois(currentPoint);
                        gpsHelper.stopAGPS();
                        addLocationMarker();
                        moveToLocation();
                    }
                }

                @Override
                public void onBestLocation(Location location) {

                }

                @Override
                public void isOpenGPS(boolean isOpenGPS) {

                }
            }, true);
        }
        gpsHelper.startLocation();

    }

    /**
     * 停止下拉刷新控件
     */
    private void stopRefresh() {
        // Turns off the refresh spinner, re-arms next-page loading and closes the loading dialog;
        // every search outcome passes through here.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            canLoadMore = true;
            LoadingDialog.dismiss();
        }
    }

    /**
     * 进行检索
     */
    private void searchPois(LatLonPoint p) {

        // Without a city code, no fix has arrived yet, so only the refresh state is reset.
        if (TextUtils.isEmpty(cityCode)) {
            stopRefresh();
        } else {
            doSearch(p);
        }
    }

    private void doSearch(LatLonPoint p) {
        if (p != null) {
            try {
                // The keyword is empty and only the listed place types are searched, inside the
                // current city, with pageSize results per page.
                query = new PoiSearch.Query("", "公司|公司企业|企业|学校|医院|政府机构及社会团体|科教文化服务", cityCode);
                query.setPageSize(pageSize);
                // The query page is pageIndex + 1, so index 0 asks for page 1.
                query.setPageNum(pageIndex + 1);
                poiSearch = new PoiSearch(LocationChooseWithSlideActivity.this, query);
                poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult poiResult, int errorCode) {
                        LoadingDialog.dismiss();
                        stopRefresh();
                        // Each result replaces pageCount, which the next loadNextPage uses as its
                        // upper limit.
                        pageCount = poiResult.getPageCount();
                        // Only errorCode 1000 with a non-empty list counts as results. Otherwise
                        // the error view is shown on the first page, and later pages only get the
                        // toast.
                        if (errorCode == 1000 && poiResult.getPois() != null && poiResult.getPois().size() != 0) {
                            showPois(poiResult, pageIndex);
                        } else {
                            errorView.setVisibility(pageIndex == 0 ? View.VISIBLE : View.GONE);
                            ToastUtils.show("未搜索到附近的公司");
                        }
                    }

                    @Override
                    public void onPoiItemSearched(PoiItem poiItem, int i) {
                        stopRefresh();
                    }
                });
                // Limits the search to a 500-metre radius around the given point.
                poiSearch.setBound(new PoiSearch.SearchBound(p, 500));
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                // The loading dialog stays up until the search callback or the catch block
                // dismisses it.
                LoadingDialog.showDefault(this);
                poiSearch.searchPOIAsyn();

            } catch (Exception e) {
                stopRefresh();
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新查询结果列表
     */
    private void showPois(PoiResult result, int pageIndex) {
        // The pageIndex parameter hides the field, but callers pass the field's value. Page 0
        // replaces the list and later pages append to it.
        poiItems = result.getPois();
        if (pageIndex == 0 && (poiItems == null || poiItems.isEmpty())) {
            listView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            // The adapter and its tap guard are created once, on the first non-empty page, and are
            // reused by every later search.
            if (poiAdapter == null) {
                poiAdapter = new PoiListAdapter();
                poiAdapter.setOnItemClickListener(new PoiListAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View v, int position) {
                        if (!requesting) {
                            requesting = true;
                            signLocation(position);
                        }
                    }
                });
                poiAdapter.setItems(poiItems);
                listView.setAdapter(poiAdapter);
            } else {
                if (pageIndex == 0) {
                    poiAdapter.setItems(poiItems);
                } else if (pageIndex > 0) {
                    poiAdapter.addItems(poiItems);
                }
            }
            // Only the first page is drawn on the map, so loading more rows does not add new
            // markers.
            if (pageIndex == 0) {
                drawPois(poiItems);
            }
        }
    }

    /**
     * 在地图画Poi图标
     */
    public void drawPois(List<PoiItem> poiItems) {
        if (poiItems != null && poiItems.size() > 0) {
            com.amap.a_2 poiOverlay = new com.amap.a_2(aMap, poiItems);
            poiOverlay.b();
            poiOverlay.a();
        }
    }

    /**
     * 添加位置标识
     */
    private void addLocationMarker() {
        if (aMap != null) {
            // clear removes every overlay, including places drawn earlier, before the single
            // position marker is added back at the fix, centred on its anchor.
            aMap.clear();
            MarkerOptions options = new MarkerOptions();

            LatLng latLon = new LatLng(location.getLatitude(),
                    location.getLongitude());

            options.position(latLon);
            options.setFlat(true);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLon));

            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
            options.anchor(0.5f, 0.5f);

            aMap.addMarker(options);
        }
    }

    /**
     * 移动到当前位置
     */
    private void moveToLocation() {
        // Does nothing before the first fix arrives.
        if (location != null) {
            LatLng latLon = new LatLng(location.getLatitude(),
                    location.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLon));
        }
    }

    private void requestWorkingTime() {
        LocusDataProvider provider = new LocusDataProvider();
        provider.setResponseListener(workingTimeListener);
        provider.requestWorkingTime();
    }

    /**
     * Only the first working-time entry is used. timesEmpty stays true only when the time range is
     * empty and the user has subordinates, because the else branch at the subordinate check clears
     * it. A failure resets the three flags so that the history icon opens history directly.
     */
    private LocusDataProvider.OnLocationResponseListener workingTimeListener = new LocusDataProvider.OnLocationResponseListener() {
        @Override
        public void onSuccess(LocationLocusResponse rsp, FEEnum.LocationType tp) {
            if (tp == FEEnum.LocationType.LocationWorkingTime) {
                if (rsp.getWorkingTimes() != null && rsp.getWorkingTimes().size() != 0) {
                    workingTimes = rsp.getWorkingTimes().get(0);
                    WorkingTimeUtil.setWorkingTimes(workingTimes);
                    hasWorkingTime = true;
                    if (!TextUtils.isEmpty(workingTimes.getTimes())) {
                        timesEmpty = false;
                        hasTimes = true;
                    } else {
                        timesEmpty = true;
                    }
                    if (workingTimes.getHasSubordinate() != null && workingTimes.getHasSubordinate().equals("1")) {
                        hasSubordinate = true;
                    } else {
                        hasSubordinate = false;
                        timesEmpty = false;
                    }
                    // Starts the clock and the location broadcast once the flags are set.
                    startLocationService();
                }
            }
        }

        @Override
        public void onFailed(Throwable t, String code) {
            hasWorkingTime = false;
            timesEmpty = false;
            hasSubordinate = false;
        }
    };

    /**
     * 功能列表弹窗
     */
    @SuppressLint("InflateParams")
    protected void showPopup() {
        // The popup lists the locus, history and settings screens, and each tap opens the chosen
        // screen and closes the popup.
        View view = LayoutInflater.from(this).inflate(R.layout.location_popupwindow, null);

        ListView popupList = (ListView) view.findViewById(R.id.location_popup_listview);
        buildPopupAdapter();
        popupList.setAdapter(popupAdapter);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                LocationPopup item = (LocationPopup) parent.getItemAtPosition(position);
                if (item != null) {
                    it.setClass(LocationChooseWithSlideActivity.this, item.getIntentClass());
                    startActivity(it);
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(this);
        popupWindow.setWidth((int) getResources().getDimension(R.dimen.mdp_150));
        popupWindow.setHeight(popupHeight);
        // Focusable and outside-touchable, with a background drawable set, so a tap outside closes
        // the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(view);
        // The x offset equals the screen width, which pushes the popup to the right edge under the
        // toolbar.
        popupWindow.showAsDropDown(toolbar, FEApplication.getScreenWidth(), 0);
    }

    /**
     * 创建列表适配器
     */
    private void buildPopupAdapter() {
        List<LocationPopup> items = new ArrayList<>();
        int[] names = {R.string.location_locus,
                R.string.location_history_text,
                R.string.location_setting};

        Class[] intents = {LocationLocusActivity.class,
                LocationHistoryActivity.class,
                LocationSettingActivity.class};

        int size = names.length;
        // With working time, an empty time range and subordinates, the last entry (settings) is
        // left out. The popup also gets the smaller height, and popupHeight stays at that value
        // afterwards.
        if (hasWorkingTime && timesEmpty && hasSubordinate) {
            size = names.length - 1;
            popupHeight = (int) getResources().getDimension(R.dimen.mdp_90);
        }
        for (int i = 0; i < size; i++) {
            LocationPopup item = new LocationPopup();
            item.setIntentClass(intents[i]);
            item.setName(getResources().getString(names[i]));
            items.add(item);
        }
        popupAdapter = new LocationPopupAdapter(this, items);
    }

    /**
     * 启动服务时间计时，并发送定位服务广播
     */
    @SuppressLint("WrongConstant")
    private void startLocationService() {
        // The clock starts only for a non-empty time range, while the time layout and the
        // broadcast need only a non-null range.
        if (workingTimes != null && workingTimes.getTimes() != null) {
            if (!"".equals(workingTimes.getTimes()))
                startServiceTimer(workingTimes.getServiceTime());
            timeLayout.setVisibility(View.VISIBLE);
            Intent intent = new Intent(
                    "cn.telvobex.feoa.location.service.action.LOCATION_SERVICE");
            // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast; the
            // flag exists only from API 12.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            intent.putExtra("id", 102);
            sendBroadcast(intent);
        }
    }

    private void startServiceTimer(String sTime) {
        // The server time string seeds the clock; the task then runs at once and every 1000 ms
        // after that.
        serviceCalendar = Calendar.getInstance();
        serviceCalendar.setTime(new Date(DateUtils.parseDate(sTime).getTime()));
        timer.schedule(timerTask, 0, 1000);
    }

    private void advanceServiceTime() {
        if (serviceCalendar != null) {
            // Adds exactly one second per tick, so the clock follows timer ticks, not the device
            // clock.
            serviceCalendar.setTime(new Date(serviceCalendar.getTimeInMillis() + 1000));
        }
    }

    /**
     * 10：每秒刷新服务时间；3：提示网络不可用
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @SuppressLint("SimpleDateFormat")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The time is formatted before it advances, so the label shows the value from before
            // this tick's increment. buildNextTimeText then recomputes inSignWindow each second as
            // a side effect, and signLocation relies on it.
            if (msg.what == 10) {
                String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(serviceCalendar.getTime());
                advanceServiceTime();
                serviceTimeView.setText(getResources().getString(R.string.location_current_time) + currentTime);
                nextTimeView.setText(buildNextTimeText());
            } else if (msg.what == 3) {
                // The message text comes from checkNetwork; AGPS is stopped because the location
                // cannot be used without a network.
                ToastUtils.show((String) msg.obj);
                if (gpsHelper != null) gpsHelper.stopAGPS();
            }
        }
    };

    @SuppressLint("SimpleDateFormat")
    private String buildNextTimeText() {
        if (workingTimes == null) return "";

        if (TextUtils.isEmpty(workingTimes.getTimes())) return "";
        String text;
        String times = workingTimes.getTimes();
        // Times are expected as "start,end". With fewer than two parts the text is empty and
        // inSignWindow keeps its last value.
        String[] arr = times.split(",");
        if (arr.length < 2) {
            text = "";
        } else {
            String start = arr[0];
            String end = arr[1];
            long diff = DateUtils.parseDate(start).getTime() - serviceCalendar.getTimeInMillis();
            // diff is start minus now, in ms. Start 09:00:00 and now 08:59:30 give diff 30000,
            // with 0 whole minutes and 30 seconds, so the window is closed. Now 09:00:10 gives
            // diff -10000, and both parts are non-positive, so it is open. Now 08:59:59.5 gives
            // diff 500, with 0 seconds, so it already counts as open.
            inSignWindow = diff / 60000 > 0 || diff % 60000 / 1000 > 0 ? false : true;
            // After the end time the window closes and the "time over" text replaces the
            // working-time range.
            if (serviceCalendar.getTimeInMillis() > DateUtils.parseDate(end).getTime()) {
                inSignWindow = false;
                text = getResources().getString(R.string.location_time_over);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm:ss");
                text = getResources().getString(R.string.location_worktime) + format1.format(DateUtils.parseDate(start))
                        + "-" + format.format(DateUtils.parseDate(end));
            }
        }
        return text;
    }


    /**
     * The network check runs on its own thread so that a slow check does not block the main
     * thread; results reach the UI only through the handler.
     */
    private void checkNetworkInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkNetwork();
            }
        }).start();
    }

    void checkNetwork() {
        Message msg = new Message();
        msg.what = 3;
        // A message is posted only when the network is unavailable; when it is available nothing
        // is shown.
        if (!ApiClient.isNetworkAvailable()) {
            msg.obj = "网络无法连接,请检查配置";
            handler.sendMessage(msg);
        }
    }

}
