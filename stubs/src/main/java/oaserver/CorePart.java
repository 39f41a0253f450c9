package oaserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The start path: login against the data file's users, the module list, logout.
 */
class CorePart implements Part {

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        if ("LoginRequest".equals(namespace)) {
            return login(query, exchange);
        }
        if ("FunctionModuleRequest".equals(namespace)) {
            JsonObject reply = Exchange.ok();
            reply.add("modules", exchange.data().get("modules").deepCopy());
            return reply;
        }
        if ("LogoutRequest".equals(namespace)) {
            exchange.server().signOut(exchange.sessionId());
            return Exchange.ok();
        }
        return null;
    }

    private JsonObject login(JsonObject query, Exchange exchange) {
        String name = Exchange.string(query, "loginName");
        String password = Exchange.string(query, "password");
        for (JsonElement element : exchange.data().getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("loginName").getAsString().equals(name)) {
                // A certificate login (p7) carries the signed random instead of the password.
                String p7 = Exchange.string(query, "p7");
                if (!p7.isEmpty() && !PushPart.verifySigned(exchange.data(), p7)) {
                    return Exchange.error("1", "证书签名无效");
                }
                if (p7.isEmpty() && !user.get("password").getAsString().equals(password)) {
                    return Exchange.error("1", "密码错误");
                }
                JsonObject reply = Exchange.ok();
                for (Map.Entry<String, JsonElement> field : user.getAsJsonObject("reply").entrySet()) {
                    reply.add(field.getKey(), field.getValue().deepCopy());
                }
                // Taken off the reply by the server, which sets it as the session cookie.
                reply.addProperty("session", exchange.server().signIn(user));
                return reply;
            }
        }
        return Exchange.error("1", "用户不存在");
    }
}
