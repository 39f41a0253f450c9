/*
 * Stand-in for the Sangfor SSL VPN Android SDK (com.sangfor.ssl.service.auth): SIM-card
 * authentication. There is no SIM key and no gateway here: signing passes when the SIM serial
 * (spid) has been set, and the result reaches the app through SangforAuth's IVpnDelegate.
 */
package com.sangfor.ssl.service.auth;

import android.content.Context;
import android.text.TextUtils;

import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.service.utils.logger.Log;

/**
 * SIM authentication singleton.
 */
public class SimAuth {

    /** The SIM authentication step, as the app numbers it. */
    public static final int AUTH_TYPE_SIM = 19;

    private static final String TAG = "SimAuth";
    private static SimAuth instance;

    private Context context;
    private String spid;

    private SimAuth() {
    }

    public static synchronized SimAuth getInstance() {
        if (instance == null) {
            instance = new SimAuth();
        }
        return instance;
    }

    /** Keeps the application context for the SIM key service. */
    public synchronized void register(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Sets the SIM serial that identifies the card. */
    public synchronized void setSpid(String spid) {
        this.spid = spid;
    }

    /**
     * Signs the gateway's challenge with the SIM key; passes when register and setSpid were
     * called. SangforAuth reports the result.
     */
    public synchronized void simKeysignData() {
        boolean passed = context != null && !TextUtils.isEmpty(spid);
        Log.info(TAG, "sim sign " + (passed ? "done" : "refused"));
        SangforAuth.getInstance().authFinished(passed, AUTH_TYPE_SIM);
    }
}
