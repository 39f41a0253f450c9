package cn.telvobex.feoa;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDex;

/**
 * Runs in the ":install_dex" process before Android 5.0: installs the second dex file off the
 * main thread and records its hash, which the waiting main process polls for, then closes.
 */
public class InstallDexActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.install_dex);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultiDex.install(getApplication());
                ((FEApplication) getApplication()).saveDexSha1(InstallDexActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, "install_dex").start();
    }

    @Override
    public void onBackPressed() {
        // The main process waits for the hash, so the install is not interrupted.
    }
}
