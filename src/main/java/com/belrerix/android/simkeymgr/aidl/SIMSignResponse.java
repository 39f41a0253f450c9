/*
 * Holds a signing result as data, error code and message.
 */
package com.belrerix.android.simkeymgr.aidl;

public class SIMSignResponse {
	
	public String data;
	public Integer errorcode;
	public String msg;
}
