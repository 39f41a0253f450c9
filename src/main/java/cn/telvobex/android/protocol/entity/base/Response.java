package cn.telvobex.android.protocol.entity.base;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of one protocol answer, read by Gson from the "iq" object:
 * {"namespace":"...","query":{"errorCode":"0","errorMessage":"",...}}.
 */
public class Response<T extends ResponseContent> {
    private String namespace;
    @SerializedName("query")
    private T rspContent;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public T getRspContent() {
        return rspContent;
    }

    public void setRspContent(T rspContent) {
        this.rspContent = rspContent;
    }
}
