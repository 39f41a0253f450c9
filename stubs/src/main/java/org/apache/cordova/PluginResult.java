/*
 * Stand-in for Apache Cordova's Android framework (org.apache.cordova, 3.x form): the result a
 * plugin sends back to the page's callback.
 */
package org.apache.cordova;

import org.json.JSONObject;

/**
 * A status and a message; the message is kept JSON-encoded, ready for the page.
 */
public class PluginResult {

    /** Status codes; the page receives the ordinal. */
    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        ILLEGAL_ACCESS_EXCEPTION,
        INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION,
        IO_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR
    }

    private final Status status;
    private final String encodedMessage;

    public PluginResult(Status status) {
        this(status, status.name());
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public Status getStatus() {
        return status;
    }

    /** The message as a JSON value. */
    public String getMessage() {
        return encodedMessage;
    }
}
