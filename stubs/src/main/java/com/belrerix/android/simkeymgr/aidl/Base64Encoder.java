/*
 * Stand-in for the Base64 helper shipped with the SIM-key manager app's AIDL package
 * (com.belrerix.android.simkeymgr.aidl.Base64Encoder), which this build does not contain.
 * ChinaMobileSimAuth uses it to pass signatures on as text.
 */
package com.belrerix.android.simkeymgr.aidl;

import android.util.Base64;

public class Base64Encoder {

    private Base64Encoder() {
    }

    /**
     * Standard Base64 (RFC 4648 alphabet, with padding) of data on one line.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
