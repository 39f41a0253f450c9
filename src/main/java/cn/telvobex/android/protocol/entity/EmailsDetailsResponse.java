/*
 * Response body for a message's details: sender, date, subject, body, the three recipient lists, a
 * type code, the sender's user id and a list of attachments. The type is stored as its numeric
 * string and mapped to a collaboration type on read. When it doesn't parse, the plain
 * collaboration value is used instead. handle rewrites the raw JSON before returning it as text,
 * turning an empty-string flow field into an empty object.
 */
package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.shared.utility.FEEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailsDetailsResponse extends ResponseContent {

    private String sa01;
    private String Addresser;
    private String SentDate;
    private String Subject;
    private String Context;
    private String tto;
    private String CCTo;
    private String BCCTo;
    private String type;
    private String sendUserId;

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public FEEnum.CollaborationType getType() {
        // Fallback when parsing fails: for "abc", or for null, parseInt throws
        // NumberFormatException and this value is returned.
        FEEnum.CollaborationType t = FEEnum.CollaborationType.CollaborationTypeCollaboration;
        try {
            t = FEEnum.findCollaborationType(Integer.parseInt(type));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return t;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Starts as an empty ArrayList, so addAttachments can append without a null check;
     * setAttachments swaps in whatever list it is given.
     */
    private List<Attachment> attachments = new ArrayList<>();

    public String getAddresser() {
        return Addresser;
    }

    public void setAddresser(String addresser) {
        Addresser = addresser;
    }

    public String getSentDate() {
        return SentDate;
    }

    public void setSentDate(String sentDate) {
        SentDate = sentDate;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getTto() {
        return tto;
    }

    public void setTto(String tto) {
        this.tto = tto;
    }

    public String getCCTo() {
        return CCTo;
    }

    public void setCCTo(String CCTo) {
        this.CCTo = CCTo;
    }

    public String getBCCTo() {
        return BCCTo;
    }

    public void setBCCTo(String BCCTo) {
        this.BCCTo = BCCTo;
    }

    public String getContext() {
        return Context;
    }

    public void setContext(String context) {
        Context = context;
    }

    public String getSa01() {
        return sa01;
    }

    public void setSa01(String sa01) {
        this.sa01 = sa01;
    }

    @Override
    public String handle(JSONObject iq) {

        try {
            // Needs a query object inside iq. If query or its flow key is missing, a JSONException
            // is caught and iq is returned unchanged.
            JSONObject jso = iq.getJSONObject("query");
            // Only an empty string is replaced, so "flow":"" becomes "flow":{}; any other flow
            // value is left as it is.
            if ("".equals(jso.getString("flow")))
                jso.put("flow", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jso is the object held inside iq, so the put above shows up in this output.
        return iq.toString();
    }

    public void addAttachments(List<Attachment> as) {
        // Appends to the current list rather than replacing it; a null argument makes addAll
        // throw.
        attachments.addAll(as);
    }
}
