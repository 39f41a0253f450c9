package oaserver;

import com.google.gson.JsonObject;

/**
 * One part of the OA server stand-in: the namespaces of one area of the app. Parts share the
 * server's state (the data file, changed by the requests) and the signed-in user.
 */
public interface Part {
    /**
     * Answers a request: the reply's query object (errorCode, errorMessage and the content's
     * fields), or null when the namespace is not this part's.
     */
    JsonObject answer(String namespace, JsonObject query, Exchange exchange);
}
