package cn.telvobex.feoa.location.model;

/**
 * One person whose track the user may see (Gson). isChar is filled in on the client: the upper-case pinyin initial of the name, used for sorting and section letters.
 */
public class LocusPersonLists {
    /**
     * Display name.
     */
    private String userName;
    /**
     * Id sent back when asking for this person's track.
     */
    private String userId;
    /**
     * Section letter, set by the screen; "#" for names without a pinyin initial.
     */
    private String isChar;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsChar() {
        return isChar;
    }

    public void setIsChar(String isChar) {
        this.isChar = isChar;
    }
}
