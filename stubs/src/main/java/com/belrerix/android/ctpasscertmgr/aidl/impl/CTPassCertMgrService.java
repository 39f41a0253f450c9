/*
 * Stand-in for the CTPass cert-manager app's service
 * (com.belrerix.android.ctpasscertmgr/.aidl.impl.CTPassCertMgrService): another app, not in this
 * build. It holds one signing key (SoftKey, made here) and answers AsyncService: connect, key
 * names, the certificate, and CMS signing, with the results through the client's callback.
 */
package com.belrerix.android.ctpasscertmgr.aidl.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.belrerix.android.ctpasscertmgr.aidl.AsyncService;
import com.belrerix.android.ctpasscertmgr.aidl.AsyncServiceCallBack;

/**
 * Bound with the action com.belrerix.android.ctpasscertmgr.aidl.CTPASSCERTMGR_SERVICE.
 */
public class CTPassCertMgrService extends Service {

    /** Name of the signing key pair this cert manager holds. */
    public static final String KEY_PAIR_NAME = "CTPass-sign";
    /** Key type of signing keys in GetKeyPairNames. */
    public static final int KEY_TYPE_SIGN = 2;

    private final AsyncService.Stub binder = new AsyncService.Stub() {
        private AsyncServiceCallBack callback;

        @Override
        public void Async_ConnectService(AsyncServiceCallBack callback) throws RemoteException {
            this.callback = callback;
            callback.ConnectedNotify(0, "");
        }

        @Override
        public String[] GetKeyPairNames(int keyType) {
            return keyType == KEY_TYPE_SIGN ? new String[]{KEY_PAIR_NAME} : new String[0];
        }

        @Override
        public byte[] GetCertificate(String keyPairName) {
            return KEY_PAIR_NAME.equals(keyPairName) ? SoftKey.get(KEY_PAIR_NAME).certificateBytes() : null;
        }

        @Override
        public void Async_PrvKeyCMSSign(int callId, String keyPairName, byte[] data, boolean attached,
                                        String hashAlgorithm) throws RemoteException {
            if (callback == null) {
                return;
            }
            if (!KEY_PAIR_NAME.equals(keyPairName)) {
                callback.CMSSignNotify(callId, 1, "密钥不存在: " + keyPairName, null);
                return;
            }
            try {
                callback.CMSSignNotify(callId, 0, "", SoftKey.get(KEY_PAIR_NAME).cmsSign(data, attached));
            } catch (Exception e) {
                callback.CMSSignNotify(callId, 2, String.valueOf(e.getMessage()), null);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
