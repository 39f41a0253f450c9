package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

/**
 * Signs in with a login name and password, or with a certificate signature (p7, a CMS/P7
 * signature of the server's random number from TCPassRequest). pushId is the push registration
 * id, so the server can address this device. ApiClient adds the device fields to the envelope.
 */
public class LoginRequest extends RequestContent {
    public static final String NAMESPACE = "LoginRequest";

    private String loginName;
    private String password;
    private String p7;
    private String pushId;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getP7() {
        return p7;
    }

    public void setP7(String p7) {
        this.p7 = p7;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
