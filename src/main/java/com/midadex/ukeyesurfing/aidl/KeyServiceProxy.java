/*
 * Keeps one process-wide client connection to a remote IUkeyService and forwards getVersion and
 * getCertificate to it. bindKeyService starts an asynchronous bind to an explicit package. The
 * inner ServiceConnection later stores the interface obtained from asInterface, or clears it on
 * disconnect, and sets hasBindFinished in both cases. The forwarding methods return null until the
 * connection callback has run, so hasBindFinished tells a caller when a result can be expected.
 * unBindKeyService releases the connection and clears the stored interface, so a later bind starts
 * over.
 */
package com.midadex.ukeyesurfing.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.sangfor.ssl.service.utils.logger.Log;

public class KeyServiceProxy {
    private static final String TAG = "KeyServiceProxy";
    private static final String KEY_ACTION = "com.midadex.ukeyesurfing.service.UkeyService";
    /**
     * Lazily created singleton; it is volatile so the double-checked lock in getInstance publishes
     * a fully built object.
     */
    private static volatile KeyServiceProxy instance = null;
    private Context mContext;
    private ServiceConnection mKeyServiceConnection = null;
    /**
     * Written by the binder callback and read by callers on other threads, hence volatile; it
     * becomes true on connect, on disconnect or after a failed bind.
     */
    private volatile boolean hasBindFinished = false;
    private volatile IUkeyService mKeyServiceIpc = null;
    /**
     * Records whether bindService accepted the request and is reset to false at the start of each
     * bind attempt.
     */
    private boolean isBindSuccess = false;

    public static KeyServiceProxy getInstance() {
        if (instance == null) {
            synchronized (KeyServiceProxy.class) {
                if (instance == null) {
                    instance = new KeyServiceProxy();
                }
            }
        }
        return instance;
    }

    private KeyServiceProxy() {
    }

    public String getVersion() {
        Log.debug(TAG, "get Version KeyService.");
        try {
            // If mKeyServiceIpc is null because the service is not bound yet or was disconnected,
            // this line throws NullPointerException; that exception is logged and turned into a
            // null return, as is a RemoteException.
            return this.mKeyServiceIpc.getVersion();
        } catch (RemoteException remoteException) {
            Log.error(TAG, "get fulxInfo from KeyService fail, remoteException is " + remoteException.getMessage());
        } catch (NullPointerException nullPointerException) {
            Log.warn(TAG, "do not bind KeyService, current ipc is null.");
        }
        return null;
    }

    public GetCertOprResult getCertificate(String pin) {
        Log.debug(TAG, "get GetCertOprResult KeyService.");
        try {
            return this.mKeyServiceIpc.getCertificate(pin);
        } catch (RemoteException remoteException) {
            Log.error(TAG, "get fulxInfo from KeyService fail, remoteException is " + remoteException.getMessage());
        } catch (NullPointerException nullPointerException) {
            Log.warn(TAG, "do not bind KeyService, current ipc is null.");
        }
        return null;
    }


    /**
     * Stores the given context, replacing any stored one that is not equal to it; a null argument
     * also replaces a stored context.
     */
    public synchronized void registerContext(Context mCurContext) {
        if (this.mContext == null) {
            this.mContext = mCurContext;
        } else if (!this.mContext.equals(mCurContext)) {
            this.mContext = mCurContext;
        }
    }

    public synchronized void bindKeyService(Context mContext) {
        Log.debug(TAG, "bindKeyService.............");
        if (mContext != null) {
            // Stores the application context rather than the caller's context; a null argument
            // ends the call before any state changes.
            this.mContext = mContext.getApplicationContext();
        } else {
            return;
        }
        // The connection object is reused across binds and is created only when absent, for
        // example after unBindKeyService has set it to null.
        if (this.mKeyServiceConnection == null) {
            Log.debug(TAG, "bindKeyService, mKeyServiceConnection is null.");
            this.mKeyServiceConnection = new KeyServiceConnection();
        }
        // Already connected: returns early without binding again.
        if (this.mKeyServiceIpc != null) {
            Log.info(TAG, "EC has binded KeyService.");
            return;
        }
        this.isBindSuccess = false;
        this.hasBindFinished = false;
        Intent intent = new Intent(KEY_ACTION);
        // Current Android releases reject implicit intents for bindService, so the package is set
        // explicitly.
        intent.setPackage("com.midadex.ukeyesurfing");
        try {
            // When bindService returns true, hasBindFinished stays false until
            // KeyServiceConnection runs. When it returns false or throws (the exception case shows
            // a Toast), the attempt is marked finished at once with no interface.
            if (this.mContext.bindService(intent, this.mKeyServiceConnection, Context.BIND_AUTO_CREATE)) {
                Log.error(TAG, "success to bind KEY service.");
                this.isBindSuccess = true;
                return;
            }
        } catch (Exception e1) {
            Toast.makeText(mContext,"cannot find com.midadex.ukeyesurfing.service.UkeyService ", Toast.LENGTH_LONG).show();
        }
        Log.error(TAG, "fail to bind KEY service");
        this.hasBindFinished = true;
    }

    public synchronized void unBindKeyService(Context mContext) {
        Log.SCOV();
        Log.debug(TAG, "unBindTCAgentService.");
        if (mContext != null) {
            Log.SCOV();
            if (this.mKeyServiceConnection != null) {
                // Unbinds through the stored context, and the argument only has to be non-null.
                // Clearing the connection and the interface makes the next bindKeyService build a
                // fresh connection.
                this.mContext.unbindService(this.mKeyServiceConnection);
                this.mKeyServiceConnection = null;
                this.mKeyServiceIpc = null;
            }
        }
    }

    public boolean hasBindFinished() {
        return this.hasBindFinished;
    }

    private class KeyServiceConnection implements ServiceConnection {
        private KeyServiceConnection() {
        }

        public void onServiceDisconnected(ComponentName name) {
            KeyServiceProxy.this.hasBindFinished = true;
            // Clearing the interface makes the forwarding methods return null until a new
            // connection arrives.
            KeyServiceProxy.this.mKeyServiceIpc = null;
            Log.info(KeyServiceProxy.TAG, "on KeyServiceIPC service disconnected.");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface yields the local object if the service shares this process and a Proxy
            // otherwise. The interface is stored before the finished flag, so a caller that sees
            // the flag as true can already use it.
            KeyServiceProxy.this.mKeyServiceIpc = IUkeyService.Stub.asInterface(service);
            KeyServiceProxy.this.hasBindFinished = true;
            Log.error(KeyServiceProxy.TAG, "on KeyServiceIPC service connected.");
        }
    }
}
