package cn.telvobex.feoa.commonality.bean;

import cn.telvobex.android.shared.utility.FEEnum;

import java.io.Serializable;

/**
 * One row of a server list (matters, notices, news, location history...). It travels in intents
 * ("NEWSDATA"), so it is Serializable.
 */
public class FEListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String msgId;
    private String title;
    private String sendUser;
    private String sendTime;
    /**
     * Message type code as text, e.g. "5"; lists without a sender show it in the sender's place.
     */
    private String msgType;
    /**
     * FEEnum.ListRequestType value as text, e.g. "0" for a matter to do.
     */
    private String requestType;
    /**
     * Location history: the day ("yyyy-MM-dd"), its weekday and picture.
     */
    private String date;
    private String whatDay;
    private String imageHerf;
    /**
     * True for a day header row inserted before the items of one day.
     */
    private boolean oneDay;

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

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * Null when no type was set or the text is not a known list type value.
     */
    public FEEnum.ListRequestType getRequestType() {
        try {
            return FEEnum.findListRequestType(Integer.parseInt(requestType.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the type's numeric value as text, e.g. String.valueOf(type.getValue()).
     */
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWhatDay() {
        return whatDay;
    }

    public void setWhatDay(String whatDay) {
        this.whatDay = whatDay;
    }

    public String getImageHerf() {
        return imageHerf;
    }

    public void setImageHerf(String imageHerf) {
        this.imageHerf = imageHerf;
    }

    public boolean isOneDay() {
        return oneDay;
    }

    /**
     * Marks this item as a day header row.
     */
    public void setOneDay() {
        this.oneDay = true;
    }
}
