package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.MenuNums;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, the token the location upload sends back, the badge counts of the main
 * menu and the server's switches for the user.
 */
public class LoginResponse extends ResponseContent {
    private String userID;
    private String userName;
    private String accessToken;
    private List<MenuNums> menuNums = new ArrayList<>();
    /** The server's switches for this user, named as the application's fields they set. */
    private boolean supportModify;
    private boolean encryptDownloads;
    private boolean fileEncryptEnabled;
    private boolean flagF;
    private boolean isEncrypt;
    private boolean clearCacheOnExit;
    private boolean flagE;
    private boolean useCommonDirectory;
    private boolean useAlternateDirectory;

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

    public boolean isSupportModify() {
        return supportModify;
    }

    public void setSupportModify(boolean supportModify) {
        this.supportModify = supportModify;
    }

    public boolean isEncryptDownloads() {
        return encryptDownloads;
    }

    public void setEncryptDownloads(boolean encryptDownloads) {
        this.encryptDownloads = encryptDownloads;
    }

    public boolean isFileEncryptEnabled() {
        return fileEncryptEnabled;
    }

    public void setFileEncryptEnabled(boolean fileEncryptEnabled) {
        this.fileEncryptEnabled = fileEncryptEnabled;
    }

    public boolean isFlagF() {
        return flagF;
    }

    public void setFlagF(boolean flagF) {
        this.flagF = flagF;
    }

    public boolean getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public boolean isClearCacheOnExit() {
        return clearCacheOnExit;
    }

    public void setClearCacheOnExit(boolean clearCacheOnExit) {
        this.clearCacheOnExit = clearCacheOnExit;
    }

    public boolean isFlagE() {
        return flagE;
    }

    public void setFlagE(boolean flagE) {
        this.flagE = flagE;
    }

    public boolean isUseCommonDirectory() {
        return useCommonDirectory;
    }

    public void setUseCommonDirectory(boolean useCommonDirectory) {
        this.useCommonDirectory = useCommonDirectory;
    }

    public boolean isUseAlternateDirectory() {
        return useAlternateDirectory;
    }

    public void setUseAlternateDirectory(boolean useAlternateDirectory) {
        this.useAlternateDirectory = useAlternateDirectory;
    }
}
