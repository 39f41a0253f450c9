package oaserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What a part sees of one request: the server's state, the signed-in user (null before login)
 * and the means to answer.
 */
public class Exchange {
    private final OaServer server;
    private final JsonObject user;
    private final String sessionId;

    Exchange(OaServer server, JsonObject user, String sessionId) {
        this.server = server;
        this.user = user;
        this.sessionId = sessionId;
    }

    /** The server's state, loaded from data.json; parts change it in place. */
    public JsonObject data() {
        return server.data();
    }

    /** The data file's entry of the signed-in user, or null. */
    public JsonObject user() {
        return user;
    }

    /** The signed-in user's id (the "userID" of the user's login reply), or null. */
    public String userId() {
        return user == null ? null : user.getAsJsonObject("reply").get("userID").getAsString();
    }

    public String sessionId() {
        return sessionId;
    }

    public OaServer server() {
        return server;
    }

    public static JsonObject ok() {
        return error("0", "");
    }

    public static JsonObject error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        reply.addProperty("errorMessage", message);
        return reply;
    }

    /** The text as a whole number, the fallback when it is none. */
    public static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The field as a string, "" when missing or null. */
    public static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
