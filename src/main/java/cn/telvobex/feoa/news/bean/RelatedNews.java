package cn.telvobex.feoa.news.bean;

import java.io.Serializable;

/**
 * One entry of the "related news" list that comes with a news detail (Gson element of
 * NewsDetailsResponse.relatedNews). id and msgId are what a new NewsDetailsRequest needs; title,
 * sendUser and sendTime are shown in the list.
 */
public class RelatedNews implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String msgId;
    private String title;
    private String sendUser;
    private String sendTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
