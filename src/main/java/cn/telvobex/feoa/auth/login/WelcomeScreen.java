package cn.telvobex.feoa.auth.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.view.LoginActivity;

/**
 * 欢迎界面, the launcher: shows the welcome picture for a moment, marks the application as
 * started and opens the login screen, which signs in by itself when auto login is on.
 */
public class WelcomeScreen extends FEActivity {
    /**
     * How long the welcome picture stays, in ms.
     */
    private static final long WELCOME_TIME = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable openLogin = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(WelcomeScreen.this, LoginActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the screens opened from here do not send the user back here.
        ((FEApplication) getApplication()).initialized = true;
        setLayoutContent(R.layout.welcome_screen, true);
        handler.postDelayed(openLogin, WELCOME_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the welcome (back key, exit broadcast) opens nothing.
        handler.removeCallbacks(openLogin);
    }
}
