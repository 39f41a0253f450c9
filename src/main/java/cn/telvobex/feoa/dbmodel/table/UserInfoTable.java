package cn.telvobex.feoa.dbmodel.table;

import org.litepal.crud.DataSupport;

/**
 * The stored login record: one row, written by UserTableUtils. The password column holds the
 * AES-encrypted, Base64-encoded password.
 */
public class UserInfoTable extends DataSupport {
    private String userID;
    private String loginname;
    private String username;
    private String password;
    private boolean isSavePassword;
    private boolean isAutoLogin;
    private boolean isHttps;
    private String serverAddress;
    private String serverPort;
    private boolean vpn;
    private String vpnAddress;
    private String vpnPort;
    private String vpnLogin;
    private String vpnPassword;
    private String time;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getIsSavePassword() {
        return isSavePassword;
    }

    public void setIsSavePassword(boolean isSavePassword) {
        this.isSavePassword = isSavePassword;
    }

    public boolean getIsAutoLogin() {
        return isAutoLogin;
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public boolean getIsHttps() {
        return isHttps;
    }

    public void setIsHttps(boolean isHttps) {
        this.isHttps = isHttps;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isVpn() {
        return vpn;
    }

    public void setVpn(boolean vpn) {
        this.vpn = vpn;
    }

    public String getVpnAddress() {
        return vpnAddress;
    }

    public void setVpnAddress(String vpnAddress) {
        this.vpnAddress = vpnAddress;
    }

    public String getVpnPort() {
        return vpnPort;
    }

    public void setVpnPort(String vpnPort) {
        this.vpnPort = vpnPort;
    }

    public String getVpnLogin() {
        return vpnLogin;
    }

    public void setVpnLogin(String vpnLogin) {
        this.vpnLogin = vpnLogin;
    }

    public String getVpnPassword() {
        return vpnPassword;
    }

    public void setVpnPassword(String vpnPassword) {
        this.vpnPassword = vpnPassword;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
