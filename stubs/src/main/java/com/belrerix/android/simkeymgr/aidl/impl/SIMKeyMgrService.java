/*
 * Stand-in for the SIM-key manager service of the cert-manager app (package
 * com.belrerix.android.ctpasscertmgr, action com.belrerix.android.simkeymgr.aidl.SIMKEYMGR_SERVICE):
 * no SIM applet here. It holds one key made here (SoftKey) and answers the SIM-key AsyncService:
 * connect, key names, certificate, CMS (P7) and raw (P1) signing, through the client's callback.
 */
package com.belrerix.android.simkeymgr.aidl.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.belrerix.android.ctpasscertmgr.aidl.impl.SoftKey;
import com.belrerix.android.simkeymgr.aidl.AsyncService;
import com.belrerix.android.simkeymgr.aidl.AsyncServiceCallBack;

public class SIMKeyMgrService extends Service {

    /** Name of the SIM's signing key pair. */
    public static final String KEY_PAIR_NAME = "SIM-sign";

    private final AsyncService.Stub binder = new AsyncService.Stub() {
        private AsyncServiceCallBack callback;

        @Override
        public void Async_ConnectService(AsyncServiceCallBack callback) throws RemoteException {
            this.callback = callback;
            callback.ConnectedNotify(0, "");
        }

        @Override
        public String[] GetKeyPairNames(byte keyType) {
            return keyType == 2 ? new String[]{KEY_PAIR_NAME} : new String[0];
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
            try {
                checkKey(keyPairName);
                callback.CMSSignNotify(callId, 0, "", SoftKey.get(KEY_PAIR_NAME).cmsSign(data, attached));
            } catch (Exception e) {
                callback.CMSSignNotify(callId, 1, String.valueOf(e.getMessage()), null);
            }
        }

        @Override
        public void Async_PrvKeySign(int callId, String keyPairName, byte[] data, String hashAlgorithm)
                throws RemoteException {
            if (callback == null) {
                return;
            }
            try {
                checkKey(keyPairName);
                callback.PrvKeySignNotify(callId, 0, "", SoftKey.get(KEY_PAIR_NAME).sign(data, hashAlgorithm));
            } catch (Exception e) {
                callback.PrvKeySignNotify(callId, 1, String.valueOf(e.getMessage()), null);
            }
        }

        private void checkKey(String keyPairName) {
            if (!KEY_PAIR_NAME.equals(keyPairName)) {
                throw new IllegalArgumentException("密钥不存在: " + keyPairName);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
