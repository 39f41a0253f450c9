/*
 * Stand-in for the USB-key app's service (package com.midadex.ukeyesurfing, action
 * com.midadex.ukeyesurfing.service.UkeyService): no USB key here. It answers IUkeyService with
 * its version and, for the key's PIN, the key's certificate (a key made here, SoftKey). A wrong
 * PIN gives the key's error code and no certificate.
 */
package com.midadex.ukeyesurfing.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belrerix.android.ctpasscertmgr.aidl.impl.SoftKey;
import com.midadex.ukeyesurfing.aidl.GetCertOprResult;
import com.midadex.ukeyesurfing.aidl.IUkeyService;
import com.midadex.ukeyesurfing.aidl.KeyConstants;

public class UkeyService extends Service {

    public static final String VERSION = "1.0.0";
    /** The PIN of a new key, until the user changes it. */
    public static final String DEFAULT_PIN = "12345678";

    private final IUkeyService.Stub binder = new IUkeyService.Stub() {
        @Override
        public String getVersion() {
            return VERSION;
        }

        @Override
        public GetCertOprResult getCertificate(String pin) {
            GetCertOprResult result = new GetCertOprResult();
            if (!DEFAULT_PIN.equals(pin)) {
                result.setResultCode(KeyConstants.DEFAULT_ERR_RET);
                result.setErrMsg("PIN码错误");
                return result;
            }
            result.setResultCode(KeyConstants.INVOKE_RET_SUC);
            result.setErrMsg("");
            result.setCertificate(SoftKey.get("UKey-sign").certificateBytes());
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
