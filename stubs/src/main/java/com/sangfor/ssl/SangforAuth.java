/*
 * Stand-in for the Sangfor SSL VPN Android SDK (com.sangfor.ssl): there is no VPN gateway and no
 * tunnel here. SangforAuth keeps the SDK's state machine (started, authenticated, logged out)
 * and reports every state change through IVpnDelegate on the main thread, as the SDK does:
 * init -> RESULT_VPN_INIT_SUCCESS; a passed login -> RESULT_VPN_AUTH_SUCCESS with
 * AUTH_TYPE_NONE; a failed one -> RESULT_VPN_AUTH_FAIL; vpnLogout -> RESULT_VPN_AUTH_LOGOUT.
 * Password login passes when a name and a password are set; SIM login (SimAuth) passes when a
 * SIM serial (spid) was set.
 */
package com.sangfor.ssl;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sangfor.ssl.service.utils.logger.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's singleton.
 */
public class SangforAuth {

    /** Module: EasyApp, the app's own traffic goes through the VPN session. */
    public static final int AUTH_MODULE_EASYAPP = 1;
    /** Module: L3VPN, a device tunnel is opened after authentication. */
    public static final int AUTH_MODULE_L3VPN = 2;

    /** Request code of the system's VPN permission screen (L3VPN only). */
    static final int REQUEST_L3VPN_PERMISSION = 0x5F01;

    public static final String LOGIN_PARAM_NAME = "NamePasswordAuth.name";
    public static final String LOGIN_PARAM_PASSWORD = "NamePasswordAuth.password";

    private static final String TAG = "SangforAuth";

    private static final int STATUS_UNSTART = 0;
    private static final int STATUS_INIT_OK = 2;
    private static final int STATUS_AUTH_OK = 5;

    private static SangforAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> loginParams = new HashMap<>();
    private Activity activity;
    private IVpnDelegate delegate;
    private int moduleUsed;
    private int status = STATUS_UNSTART;

    private SangforAuth() {
    }

    public static synchronized SangforAuth getInstance() {
        if (instance == null) {
            instance = new SangforAuth();
        }
        return instance;
    }

    /**
     * Starts the SDK in the given module (AUTH_MODULE_EASYAPP or AUTH_MODULE_L3VPN) and reports
     * RESULT_VPN_INIT_SUCCESS to the delegate.
     */
    public synchronized void init(Activity activity, IVpnDelegate delegate, int module) throws SFException {
        if (activity == null || delegate == null) {
            throw new SFException("activity and delegate are required");
        }
        if (module != AUTH_MODULE_EASYAPP && module != AUTH_MODULE_L3VPN) {
            throw new SFException("unknown module " + module);
        }
        this.activity = activity;
        this.delegate = delegate;
        this.moduleUsed = module;
        this.status = STATUS_INIT_OK;
        Log.info(TAG, "init, module " + module);
        report(IVpnDelegate.RESULT_VPN_INIT_SUCCESS, IVpnDelegate.AUTH_TYPE_NONE);
    }

    /** Sets a login parameter, e.g. "NamePasswordAuth.name" or "Auth.Connect.timeout". */
    public synchronized void setLoginParam(String key, String value) {
        loginParams.put(key, value);
    }

    /** Replaces the delegate that receives the states. */
    public synchronized void setDelegate(IVpnDelegate delegate) {
        this.delegate = delegate;
    }

    /** The module given to init. */
    public synchronized int getModuleUsed() {
        return moduleUsed;
    }

    /**
     * Runs one authentication step. AUTH_TYPE_PASSWORD passes when both name and password
     * parameters are set; any other step is not offered by this gateway and fails.
     */
    public synchronized boolean vpnLogin(int authType) {
        if (status == STATUS_UNSTART) {
            Log.warn(TAG, "vpnLogin before init");
            report(IVpnDelegate.RESULT_VPN_AUTH_FAIL, authType);
            return false;
        }
        boolean passed = authType == IVpnDelegate.AUTH_TYPE_PASSWORD
                && !TextUtils.isEmpty(loginParams.get(LOGIN_PARAM_NAME))
                && !TextUtils.isEmpty(loginParams.get(LOGIN_PARAM_PASSWORD));
        authFinished(passed, authType);
        return true;
    }

    /**
     * Ends an authentication step (password here, SIM signing from SimAuth): reports the result,
     * and in L3VPN mode asks for the system's VPN permission before reporting the tunnel.
     */
    public synchronized void authFinished(boolean passed, int authType) {
        if (status == STATUS_UNSTART) {
            report(IVpnDelegate.RESULT_VPN_AUTH_FAIL, authType);
            return;
        }
        if (!passed) {
            Log.info(TAG, "auth failed, type " + authType);
            report(IVpnDelegate.RESULT_VPN_AUTH_FAIL, authType);
            return;
        }
        status = STATUS_AUTH_OK;
        Log.info(TAG, "auth passed, type " + authType);
        report(IVpnDelegate.RESULT_VPN_AUTH_SUCCESS, IVpnDelegate.AUTH_TYPE_NONE);
        if (moduleUsed == AUTH_MODULE_L3VPN) {
            Intent permission = VpnService.prepare(activity);
            if (permission == null) {
                report(IVpnDelegate.RESULT_VPN_L3VPN_SUCCESS, IVpnDelegate.AUTH_TYPE_NONE);
            } else {
                activity.startActivityForResult(permission, REQUEST_L3VPN_PERMISSION);
            }
        }
    }

    /**
     * Takes the answer of the system's VPN permission screen (L3VPN); other requests are not the
     * SDK's and are left alone.
     */
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_L3VPN_PERMISSION && status == STATUS_AUTH_OK) {
            report(resultCode == Activity.RESULT_OK
                    ? IVpnDelegate.RESULT_VPN_L3VPN_SUCCESS : IVpnDelegate.RESULT_VPN_L3VPN_FAIL,
                    IVpnDelegate.AUTH_TYPE_NONE);
        }
    }

    /** Ends the VPN session; an authenticated session reports RESULT_VPN_AUTH_LOGOUT. */
    public synchronized void vpnLogout() {
        if (status == STATUS_AUTH_OK) {
            status = STATUS_INIT_OK;
            report(IVpnDelegate.RESULT_VPN_AUTH_LOGOUT, IVpnDelegate.AUTH_TYPE_NONE);
        }
    }

    /** Stops the SDK; init must be called again before the next login. */
    public synchronized void vpnQuit() {
        status = STATUS_UNSTART;
        loginParams.clear();
        activity = null;
    }

    private void report(final int result, final int authType) {
        final IVpnDelegate target = delegate;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.vpnCallback(result, authType);
            }
        });
    }
}
