package cn.telvobex.feoa.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.feoa.AppFlow;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.commonality.bean.FEListItem;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.detail.MessageRouter;
import cn.telvobex.feoa.email.EmailsDetailActivity;
import cn.telvobex.feoa.meeting.MeetingDetailActivity;
import cn.telvobex.feoa.news.NewsDetailActivity;
import cn.telvobex.feoa.notification.service.BoostStartService;
import cn.telvobex.feoa.schedule.ScheduleActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes: the keep-alive service binds the push alias after login, a push for the signed-in user
 * shows a notification whose tap opens the item, a push before login opens the item after it,
 * and the heartbeat reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppFlow {

    private static final String TODO_PUSH = "{\"userId\":\"1001\",\"type\":\"0\",\"id\":\"c1\",\"msgId\":\"m-c1\"}";

    private Application app;

    @Before
    public void quiet() {
        app = RuntimeEnvironment.getApplication();
        JPushInterface.resumePush(app);
        PreferenceHelper.getInstance().put("NOTIFICATION_SETTING_SOUND", true);
        PreferenceHelper.getInstance().put("NOTIFICATION_SETTING_VIBRATE", true);
    }

    /** Runs the keep-alive service the login started, as the system would, and waits for the alias. */
    private void runStartedService() throws Exception {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BoostStartService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BoostStartService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 40 && !FEApplication.deviceToken.equals(JPushInterface.getAlias()); i++) {
            Thread.sleep(50);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void pushForTheUserShowsANotificationThatOpensTheMatter() throws Exception {
        loginToMain();
        runStartedService();
        assertEquals(FEApplication.deviceToken, JPushInterface.getAlias());
        // The keep-alive service also asks the location service to start.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "cn.telvobex.feoa.location.service.action.LOCATION_SERVICE".equals(i.getAction())));

        assertTrue(JPushInterface.pushMessage(FEApplication.deviceToken, "新待办：关于召开年度工作会议的通知", TODO_PUSH));
        settle(200);
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新待办：关于召开年度工作会议的通知", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        shown.contentIntent.send();
        settle(200);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CollaborationDetailActivity.class.getName(), open.getComponent().getClassName());
        Activity detail = open(CollaborationDetailActivity.class, open);
        settle(1000);
        assertTrue(texts(detail.getWindow().getDecorView(), new ArrayList<String>()).contains("关于召开年度工作会议的通知"));
    }

    @Test
    public void onlyTheUsersPushesShowAndSettingsChooseSoundAndVibration() throws Exception {
        loginToMain();
        runStartedService();
        // Another account's push on this device shows nothing.
        JPushInterface.pushMessage(FEApplication.deviceToken, "李四的待办", TODO_PUSH.replace("1001", "1002"));
        settle(200);
        assertEquals(0, notifications().size());

        PreferenceHelper.getInstance().put("NOTIFICATION_SETTING_SOUND", false);
        JPushInterface.pushNotification(FEApplication.deviceToken, "公告", "新公告：元旦放假安排",
                "{\"userId\":\"1001\",\"type\":\"6\",\"id\":\"n1\",\"msgId\":\"m-n1\"}");
        settle(200);
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("公告", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.DEFAULT_VIBRATE, shown.defaults);

        // A push after stopPush does not reach the device.
        JPushInterface.stopPush(app);
        assertFalse(JPushInterface.pushMessage(FEApplication.deviceToken, "x", TODO_PUSH));
    }

    @Test
    public void everyPushTypeMapsToItsScreenOrToNone() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserID("1001");
        ((FEApplication) app).setUserInfo(user);
        assertEquals(NewsDetailActivity.class.getName(), target("6", "n1"));
        assertEquals(MeetingDetailActivity.class.getName(), target("9", "mt1"));
        assertEquals(EmailsDetailActivity.class.getName(), target("16", "e1"));
        assertEquals(ScheduleActivity.class.getName(), target("37", "s1"));
        // Types with no screen of their own, and a type that is no number, give no screen.
        assertNull(NotificationIntentBuilder.buildIntent(app, message("23", "c6")));
        assertNull(NotificationIntentBuilder.buildIntent(app, message("abc", "c1")));

        // Tapping such a push shows its text instead.
        Intent click = new Intent("cn.telvobex.feoa.notification.NotificationReceiver.ACTION_NOTIFICATION_CLICK");
        click.putExtra("cn.jpush.android.EXTRA", "{\"userId\":\"1001\",\"type\":\"8\",\"id\":\"x\"}");
        click.putExtra("cn.jpush.android.MESSAGE", "请查收新的提醒");
        new NotificationReceiver().onReceive(app, click);
        assertEquals("请查收新的提醒", toastText());

        // Search results open through MessageRouter: signed/seen matters too; mail opens nothing.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FEListItem item = new FEListItem();
        item.setId("c6");
        item.setMsgType("24");
        MessageRouter.route(from, item);
        assertEquals(CollaborationDetailActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        item.setMsgType("16");
        MessageRouter.route(from, item);
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    private String target(String type, String id) {
        return NotificationIntentBuilder.buildIntent(app, message(type, id)).getComponent().getClassName();
    }

    private static NotificationMessage message(String type, String id) {
        NotificationMessage message = new NotificationMessage();
        message.setUserId("1001");
        message.setType(type);
        message.setId(id);
        message.setMsgId("m-" + id);
        return message;
    }

    @Test
    public void pushTappedBeforeLoginOpensTheItemAfterLogin() throws Exception {
        ((FEApplication) app).setUserInfo(null);
        Intent intent = NotificationIntentBuilder.buildIntent(app, message("0", "c1"));
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        int probes = server.probes();

        LoginActivity login = open(LoginActivity.class, intent);
        ((android.widget.EditText) login.findViewById(R.id.txt_username)).setText("zhangsan");
        ((android.widget.EditText) login.findViewById(R.id.txt_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = waitForStart(login);
        assertEquals(CollaborationDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // The login also starts the heartbeat: an empty POST to the server at once.
        for (int i = 0; i < 40 && server.probes() == probes; i++) {
            settle(50);
        }
        assertTrue(server.probes() > probes);
    }
}
