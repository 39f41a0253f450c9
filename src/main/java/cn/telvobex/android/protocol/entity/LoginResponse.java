package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.MenuNums;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, the token the location upload sends back, and the badge counts of the
 * main menu.
 */
public class LoginResponse extends ResponseContent {
    private String userID;
    private String userName;
    private String accessToken;
    private List<MenuNums> menuNums = new ArrayList<>();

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

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<MenuNums> getMenuNums() {
        return menuNums;
    }

    public void setMenuNums(List<MenuNums> menuNums) {
        this.menuNums = menuNums;
    }
}
