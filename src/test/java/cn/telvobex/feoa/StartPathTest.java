package cn.telvobex.feoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.telvobex.android.protocol.entity.FunctionModuleRequest;
import cn.telvobex.android.protocol.entity.FunctionModuleResponse;
import cn.telvobex.android.protocol.entity.LogoutRequest;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.auth.login.NetIPSettingActivity;
import cn.telvobex.feoa.auth.login.WelcomeScreen;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.dbmodel.table.UserInfoTable;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;
import cn.telvobex.feoa.more.GuideActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path: application start, welcome, server settings, login, the main screen with the
 * server's tabs, and the ways out (double back, logout, an expired session, exit from login).
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest extends AppFlow {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void applicationKeepsOneDeviceToken() {
        String token = PreferenceHelper.getInstance().get("DEVICE_TOKEN", "");
        assertTrue(token.matches("[0-9a-f]{32}"));
        assertEquals(token, FEApplication.deviceToken);
    }

    @Test
    public void welcomeOpensLogin() throws Exception {
        Activity welcome = open(WelcomeScreen.class, new Intent());
        assertTrue(((FEApplication) welcome.getApplication()).initialized);
        Intent next = waitForStart(welcome);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void serverSettingsAreStoredAndReturn1001() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_setting_layout).performClick();
        Intent intent = startedForResult(login).intent;
        NetIPSettingActivity settings = open(NetIPSettingActivity.class, intent);
        ((EditText) settings.findViewById(R.id.setting_server_address)).setText("localhost");
        ((EditText) settings.findViewById(R.id.setting_server_port)).setText("8443");
        ((CheckBox) settings.findViewById(R.id.setting_https)).setChecked(true);
        settings.findViewById(R.id.toolBarRightTextView).performClick();

        assertEquals(1001, shadowOf(settings).getResultCode());
        UserBean stored = UserTableUtils.find();
        assertEquals("localhost", stored.getServerAddress());
        assertEquals("8443", stored.getServerPort());
        assertTrue(stored.isHttps());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        LoginActivity login = fillLogin("", "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(text(R.string.login_username_empty), toastText());

        ((EditText) login.findViewById(R.id.txt_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.txt_password)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(text(R.string.login_password_empty), toastText());

        ((EditText) login.findViewById(R.id.txt_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        settle(1500);
        assertEquals("密码错误", toastText());
        assertFalse(((FEApplication) login.getApplication()).loggedIn);
    }

    @Test
    public void firstLoginShowsGuideThenMainAndNextTimeLogsInByItself() throws Exception {
        LoginActivity login = fillLogin("zhangsan", "123456");
        login.findViewById(R.id.btn_login).performClick();
        Activity guide = follow(login);
        assertTrue(guide instanceof GuideActivity);
        assertTrue(((FEApplication) guide.getApplication()).loggedIn);

        UserBean stored = UserTableUtils.find();
        assertEquals("1001", stored.getUserID());
        assertEquals("123456", stored.getPassword());
        assertNotEquals("123456", DataSupport.findLast(UserInfoTable.class).getPassword());

        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(4);
        Intent main = clickGuideStart(guide);
        assertEquals(FEMainActivity.class.getName(), main.getComponent().getClassName());

        // The stored user fills the form and, with auto login on, signs in by itself.
        LoginActivity again = open(LoginActivity.class, new Intent());
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.txt_password)).getText().toString());
        Intent next = waitForStart(again);
        assertEquals(FEMainActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Intent clickGuideStart(Activity guide) throws Exception {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof android.widget.Button) {
                root.getChildAt(i).performClick();
            }
        }
        return waitForStart(guide);
    }

    @Test
    public void mainScreenShowsTheServersTabsWithBadges() throws Exception {
        FEMainActivity main = loginToMain();
        GridView tabs = (GridView) main.findViewById(R.id.fe_main_menu_gridview);
        // 事项, 通知, 公告新闻, 通讯录, 扩展功能 from the server, 更多 added by the app.
        assertEquals(6, tabs.getAdapter().getCount());
        assertEquals(6, tabs.getNumColumns());
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout));
    }

    @Test
    public void moduleLoadingShowsFailureAndRetries() throws Exception {
        LoginActivity login = fillLogin("zhangsan", "123456");
        login.findViewById(R.id.btn_login).performClick();
        waitForStart(login);
        String live = ApiClient.getServerUrl();
        ApiClient.setServerUrl(live + "/nowhere");
        FEMainActivity main = open(FEMainActivity.class, new Intent());
        Intent loading = startedForResult(main).intent;
        InitialActivity initial = open(InitialActivity.class, loading);
        View retry = viewWithText(initial, text(R.string.retry));
        retry.performClick();
        settle(1500);
        assertTrue(viewWithText(initial, text(R.string.requset_fail_and_retry)).isShown());
        assertFalse(viewWithText(initial, text(R.string.loading_modules)).isShown());

        ApiClient.setServerUrl(live);
        retry.performClick();
        settle(1500);
        assertFalse(viewWithText(initial, text(R.string.requset_fail_and_retry)).isShown());
        assertEquals(6, ((GridView) main.findViewById(R.id.fe_main_menu_gridview)).getAdapter().getCount());
    }

    /** The view showing the text, shown or not. */
    private static View viewWithText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void doubleBackLeavesTheApp() throws Exception {
        FEMainActivity main = loginToMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(text(R.string.list_exit), toastText());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(1500);
        assertTrue(main.isFinishing());
        assertFalse(((FEApplication) main.getApplication()).loggedIn);
    }

    @Test
    public void logoutFromMoreReturnsToLoginWithoutAutoLogin() throws Exception {
        FEMainActivity main = loginToMain();
        GridView tabs = (GridView) main.findViewById(R.id.fe_main_menu_gridview);
        tabs.performItemClick(tabs.getAdapter().getView(5, null, tabs), 5, 5);
        settle(300);
        main.findViewById(R.id.cancel_loging).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = waitForStart(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserTableUtils.find().isAutoLogin());
    }

    @Test
    public void expiredSessionAsksToLogInAgain() throws Exception {
        FEMainActivity main = loginToMain();
        // The server ends the session (as when the user is signed in elsewhere).
        ApiClient.sendRequest(new LogoutRequest(), new ModelResponseHandler<ResponseContent>() {
            @Override
            public void onSuccess(Response<ResponseContent> response) {
            }
        });
        settle(1000);
        final boolean[] answered = {false};
        ApiClient.sendRequest(new FunctionModuleRequest(), new ModelResponseHandler<FunctionModuleResponse>() {
            @Override
            public void onSuccess(Response<FunctionModuleResponse> response) {
                answered[0] = true;
            }
        });
        settle(1500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(text(R.string.message_login_again)));
        assertFalse(answered[0]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = waitForStart(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserTableUtils.find().isAutoLogin());
    }

    @Test
    public void anAnswerWaitingForTheMainThreadOutlivesAGarbageCollection() throws Exception {
        loginToMain();
        final boolean[] answered = {false};
        // Nothing but the request holds this handler; its answer waits while the main thread is busy.
        ApiClient.sendRequest(new FunctionModuleRequest(), new ModelResponseHandler<FunctionModuleResponse>() {
            @Override
            public void onSuccess(Response<FunctionModuleResponse> response) {
                answered[0] = true;
            }
        });
        Thread.sleep(1500);
        System.gc();
        settle(100);
        assertTrue(answered[0]);
    }

    @Test
    public void backOnLoginAsksBeforeExit() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
