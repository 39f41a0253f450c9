package cn.telvobex.android.shared.model.user;

import java.io.Serializable;

/**
 * The signed-in user and the server of the session. FEApplication holds one; the login fills it
 * in and logout clears the user.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userID;
    private String userName;
    private String serverAddress;
    private String serverPort;
    private boolean https;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    /**
     * Base URL of the server, e.g. "http://host:8080", to which server paths such as an
     * attachment's href are appended. Without a port it is "http://host".
     */
    public String getUrl() {
        String url = (https ? "https" : "http") + "://" + serverAddress;
        if (serverPort != null && serverPort.length() > 0) {
            url = url + ":" + serverPort;
        }
        return url;
    }
}
