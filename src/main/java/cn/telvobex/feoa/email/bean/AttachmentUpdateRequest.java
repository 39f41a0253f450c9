package cn.telvobex.feoa.email.bean;

/**
 * 邮件附件上传协议。<br>
 * The "json" field of a mail attachment upload: serialized with Gson and wrapped as
 * {"iq": ...}, it gives {"iq":{"query":{...}}}.
 */
public class AttachmentUpdateRequest {

    private Query query;

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }
}
