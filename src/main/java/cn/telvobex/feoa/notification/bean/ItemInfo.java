package cn.telvobex.feoa.notification.bean;

/**
 * One row of the push settings list: a title, a description and whether the setting is on.
 */
public class ItemInfo {

    private String title;
    private String message;
    private boolean enable;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
