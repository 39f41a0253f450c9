/*
 * Stand-in for the Sangfor SSL VPN Android SDK (com.sangfor.ssl): no VPN gateway stands behind
 * it. This is the SDK's callback interface with the result codes and authentication types it
 * reports (values as in the SDK).
 */
package com.sangfor.ssl;

/**
 * Receives the VPN's states from SangforAuth.
 */
public interface IVpnDelegate {

    /** Starting the VPN failed. */
    int RESULT_VPN_INIT_FAIL = -2;
    /** An authentication step failed. */
    int RESULT_VPN_AUTH_FAIL = -1;
    int RESULT_VPN_NONE = 0;
    /** The VPN is started; authentication can begin. */
    int RESULT_VPN_INIT_SUCCESS = 1;
    /** An authentication step passed; the param is the next step, AUTH_TYPE_NONE when done. */
    int RESULT_VPN_AUTH_SUCCESS = 2;
    /** The VPN session has been logged out. */
    int RESULT_VPN_AUTH_LOGOUT = 3;
    int RESULT_VPN_AUTH_CANCEL = 4;
    /** The L3VPN tunnel is up. */
    int RESULT_VPN_L3VPN_SUCCESS = 5;
    /** The L3VPN tunnel could not be opened. */
    int RESULT_VPN_L3VPN_FAIL = -3;

    int AUTH_TYPE_CERTIFICATE = 0;
    int AUTH_TYPE_PASSWORD = 1;
    /** No further authentication step is needed. */
    int AUTH_TYPE_NONE = 17;

    void vpnCallback(int vpnResult, int authType);

    void reloginCallback(int status, int result);

    void vpnRndCodeCallback(byte[] data);
}
