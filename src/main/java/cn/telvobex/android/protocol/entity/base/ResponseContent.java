package cn.telvobex.android.protocol.entity.base;

import org.json.JSONObject;

/**
 * Body of one protocol answer (the "query" object). "0" in errorCode means success; "-1" and "-96"
 * mean the session is no longer valid. Concrete, with a public no-argument constructor, because
 * ModelResponseHandler instantiates the response type by reflection to call handle.
 */
public class ResponseContent {
    private String errorCode;
    private String errorMessage;

    public ResponseContent() {
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Lets a response rewrite the raw "iq" object before it is parsed as a Response; by default it
     * is returned unchanged, as text.
     */
    public String handle(JSONObject iq) {
        return iq.toString();
    }
}
