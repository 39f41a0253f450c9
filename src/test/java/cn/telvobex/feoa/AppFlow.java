package cn.telvobex.feoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;
import oaserver.OaServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests that run the app against the OA server stand-in: the server on a free
 * loopback port, its address stored as the login screen's settings, and the login itself.
 */
public abstract class AppFlow {
    protected OaServer server;

    @Before
    public void startServer() throws Exception {
        // The app keeps these for its one process; each test's application starts them anew.
        reset("cn.telvobex.feoa.commonality.util.MenuManager", "instance", null);
        reset("cn.telvobex.android.shared.utility.ToastUtils", "toast", null);
        reset("cn.telvobex.android.shared.utility.ToastUtils", "hintView", null);
        reset("cn.telvobex.feoa.FEApplication", "active", false);
        // Screens of earlier tests are never destroyed; a new bus keeps them from hearing this
        // test's events and reloading their lists alongside its own.
        reset("org.greenrobot.eventbus.EventBus", "defaultInstance", null);
        server = new OaServer(0).start();
        UserBean user = new UserBean();
        user.setServerAddress(server.getAddress());
        user.setServerPort(String.valueOf(server.getPort()));
        UserTableUtils.insert(user);
    }

    @After
    public void stopServer() throws InterruptedException {
        // Requests still on their way are answered within this test; against a stopped server the
        // client would retry for seconds and call back into a later test.
        settle(300);
        server.stop();
    }

    private static void reset(String type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = Class.forName(type).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The text of the last toast: ToastUtils shows its text in a view of its own. */
    protected static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(R.id.toast_hint)).getText().toString();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) throws Exception {
        Intent next = waitForStart(from);
        return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /**
     * The screen the activity started for a result, taken off both of Robolectric's queues (the
     * started-for-result one leaves it in the other, where waitForStart would find it later).
     */
    protected static org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(Activity from) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Intent top = shadowOf(from).peekNextStartedActivity();
        if (top != null && started != null && top.filterEquals(started.intent)) {
            shadowOf(from).getNextStartedActivity();
        }
        return started;
    }

    /** Idles the main looper while the server answers, until the activity starts another one. */
    protected static Intent waitForStart(Activity from) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen followed " + from.getClass().getSimpleName());
    }

    /** Idles the main looper for the given time, so answers of the server arrive. */
    protected static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Lets server answers arrive until the condition holds, at most 15 s; whether it holds. */
    protected static boolean eventually(Condition condition) throws Exception {
        for (int i = 0; i < 150 && !condition.holds(); i++) {
            settle(100);
        }
        return condition.holds();
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected static LoginActivity fillLogin(String name, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.txt_username)).setText(name);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        return login;
    }

    /** Taps the main screen's tab at the position (0 事项 ... 5 更多) and lets it load. */
    protected static void tab(FEMainActivity main, int position) throws InterruptedException {
        android.widget.GridView tabs = (android.widget.GridView) main.findViewById(R.id.fe_main_menu_gridview);
        tabs.performItemClick(tabs.getAdapter().getView(position, null, tabs), position, position);
        settle(500);
    }

    /** Opens the 扩展功能 tab, taps the entry with the name and returns the screen it starts. */
    protected static Activity openModule(FEMainActivity main, String name) throws Exception {
        tab(main, 4);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) main.findViewById(R.id.extend_module_listview);
        android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (texts(holder.itemView).contains(name)) {
                holder.itemView.findViewById(R.id.layout).performClick();
                Activity screen = follow(main);
                settle(1000);
                return screen;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** The first grid in the view's tree, or null. */
    protected static android.widget.GridView findGrid(android.view.View view) {
        if (view instanceof android.widget.GridView) {
            return (android.widget.GridView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.GridView found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in as the data file's first user and opens the main screen. */
    protected FEMainActivity loginToMain() throws Exception {
        return loginAs("zhangsan", "123456");
    }

    /** Logs in as the user and opens the main screen. */
    protected FEMainActivity loginAs(String name, String password) throws Exception {
        LoginActivity login = fillLogin(name, password);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = waitForStart(login);
        assertNotNull(next);
        FEMainActivity main = open(FEMainActivity.class, new Intent());
        settle(1000);
        // The main screen starts its loading screen (InitialActivity) first: not the screen a test follows.
        Intent loading = shadowOf(main).peekNextStartedActivity();
        if (loading != null && InitialActivity.class.getName().equals(loading.getComponent().getClassName())) {
            shadowOf(main).getNextStartedActivity();
        }
        return main;
    }

    /** The texts of the shown text views under the view. */
    protected static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(view, texts);
        return texts;
    }

    protected static java.util.List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(android.view.View view, java.util.List<String> texts) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }
}
