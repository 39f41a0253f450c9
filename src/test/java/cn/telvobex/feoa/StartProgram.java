package cn.telvobex.feoa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.telvobex.feoa.auth.login.NetIPSettingActivity;
import cn.telvobex.feoa.auth.login.WelcomeScreen;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import oaserver.OaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the OA server stand-in, then the app from its launcher under
 * Robolectric, as a person would go: welcome, login, server settings, login, main screen. Each
 * screen is written to target/screens as a PNG and its texts are printed. Only run by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    private final File screens = new File(System.getProperty("buildDir", "target"), "screens");
    private int shown;

    @Test
    public void start() throws Exception {
        OaServer server = new OaServer(0).start();
        try {
            Activity welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
            show(welcome, "welcome");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Activity login = follow(welcome);
            show(login, "login");

            login.findViewById(R.id.login_setting_layout).performClick();
            ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
            Activity settings = Robolectric.buildActivity(NetIPSettingActivity.class, request.intent).setup().get();
            ((EditText) settings.findViewById(R.id.setting_server_address)).setText(server.getAddress());
            ((EditText) settings.findViewById(R.id.setting_server_port)).setText(String.valueOf(server.getPort()));
            show(settings, "settings");
            settings.findViewById(R.id.toolBarRightTextView).performClick();
            shadowOf(login).receiveResult(request.intent, shadowOf(settings).getResultCode(),
                    shadowOf(settings).getResultIntent());

            shadowOf(login).clearNextStartedActivities();
            ((EditText) login.findViewById(R.id.txt_username)).setText(System.getProperty("user", "zhangsan"));
            ((EditText) login.findViewById(R.id.txt_password)).setText(System.getProperty("password", "123456"));
            show(login, "login-filled");
            login.findViewById(R.id.btn_login).performClick();
            Intent next = waitForStart(login);
            Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            show(screen, screen.getClass().getSimpleName());
            if (!(screen instanceof FEMainActivity)) {
                ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(4);
                shadowOf(Looper.getMainLooper()).idle();
                show(screen, "guide-last");
                findButton(screen.getWindow().getDecorView()).performClick();
                next = waitForStart(screen);
                screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            }
            waitIdle(3000);
            show(screen, "main");
        } finally {
            server.stop();
        }
    }

    private Activity follow(Activity from) throws Exception {
        Intent next = waitForStart(from);
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Idles the main looper until the activity starts another one, at most 15 s. */
    private static Intent waitForStart(Activity from) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen followed " + from.getClass().getSimpleName());
    }

    /** The first visible Button of the tree: the guide's start button has no id. */
    private static View findButton(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitIdle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++shown, name));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + file + ")" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
