/*
 * Logout request body with a single flag, pushOff, held as a string that defaults to "0";
 * setPushOff stores any value without checking it.
 */
package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

public class LogoutRequest extends RequestContent {
    public final static String NAMESPACE = "LogoutRequest";
    private String pushOff = "0";

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }


    public String getPushOff() {
        return pushOff;
    }

    public void setPushOff(String pushOff) {
        this.pushOff = pushOff;
    }
}
