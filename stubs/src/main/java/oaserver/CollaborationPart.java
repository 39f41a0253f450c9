package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Matters (collaborations). The data file's "collaborations" key maps an id to {title, content,
 * sendUser, sendUserID, sendTime, type, importanceValue, attachmentGUID, flow, isAddsign,
 * isReturn, replies, supplyContents, trailContents}; replies are {id, sendUser, sendTime,
 * content, attitude, attachmentGUID, subReplies}. Which lists of whom an item is in is kept by
 * ListPart's rows (list types 0 to-do, 1 done, 2 traced, 3 drafts, 4 sent, 23/24/25 to-do
 * dispatch/normal/read), rows of cells id, title, sender, send time, message id, list type.
 * Attachments are the files FilePart filed under a GUID. Namespaces:
 * <ul>
 * <li>CollaborationDetailsRequest: one item as this user sees it (its list, trace state, node);</li>
 * <li>CollaborationSendDoRequest: send or save (0), deal with (1), forward (2), add-sign (3),
 * return (4), toggle trace (6), add-sign on a sent item (7);</li>
 * <li>SendReplyRequest of a collaboration (replyType 0): a reply, or a sub-reply of replyID;</li>
 * <li>ReferenceItemsRequest: the data file's "referenceItems" list of the requestType ("0"
 * importance levels, "1" common words).</li>
 * </ul>
 * An item's "associates" (associated matters: {id, name, type 7 or 8, href}) are listed with its
 * attachments; an href names the matter's page, served at PAGE_PATH.
 */
public class CollaborationPart implements Part {
    /** The list types of matters, in the order an item's own list is looked up. */
    private static final String[] LISTS = {"0", "23", "24", "25", "3", "4", "1", "2"};
    private static final String[] TODO = {"0", "23", "24", "25"};
    /** Where the pages of associated matters are served. */
    public static final String PAGE_PATH = "/servlet/associatePage";

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        if ("CollaborationDetailsRequest".equals(namespace)) {
            return details(query, exchange);
        }
        if ("CollaborationSendDoRequest".equals(namespace)) {
            return sendDo(query, exchange);
        }
        if ("SendReplyRequest".equals(namespace)) {
            String type = Exchange.string(query, "replyType");
            return type.isEmpty() || "0".equals(type) ? reply(query, exchange) : null;
        }
        if ("ReferenceItemsRequest".equals(namespace)) {
            JsonObject all = exchange.data().has("referenceItems")
                    ? exchange.data().getAsJsonObject("referenceItems") : new JsonObject();
            String type = Exchange.string(query, "requestType");
            JsonObject reply = Exchange.ok();
            reply.add("items", all.has(type) ? all.get(type).deepCopy() : new JsonArray());
            return reply;
        }
        return null;
    }

    /**
     * The page of an associated matter, PAGE_PATH?id=ID: its title, sender, time and content as
     * HTML, for a signed-in session.
     */
    static void page(OaServer server, HttpExchange http) throws IOException {
        http.getRequestBody().close();
        String query = http.getRequestURI().getRawQuery();
        String id = query != null && query.startsWith("id=") ? URLDecoder.decode(query.substring(3), "UTF-8") : "";
        JsonObject item;
        synchronized (server) {
            boolean signedIn = server.signedIn(server.sessionId(http));
            JsonObject all = collaborations(server.data());
            item = signedIn && all.has(id) ? all.getAsJsonObject(id).deepCopy() : null;
        }
        if (item == null) {
            http.sendResponseHeaders(404, -1);
            http.close();
            return;
        }
        String html = "<html><body><h3>" + Exchange.string(item, "title") + "</h3><p>"
                + Exchange.string(item, "sendUser") + " " + Exchange.string(item, "sendTime") + "</p>"
                + Exchange.string(item, "content") + "</body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        http.sendResponseHeaders(200, bytes.length);
        OutputStream out = http.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static JsonObject collaborations(JsonObject data) {
        if (!data.has("collaborations")) {
            data.add("collaborations", new JsonObject());
        }
        return data.getAsJsonObject("collaborations");
    }

    private JsonObject details(JsonObject query, Exchange exchange) {
        String id = Exchange.string(query, "id");
        JsonObject item = collaborations(exchange.data()).has(id)
                ? collaborations(exchange.data()).getAsJsonObject(id) : null;
        if (item == null) {
            return Exchange.error("-95", "该事项不存在或已被删除");
        }
        JsonObject data = exchange.data();
        String user = exchange.userId();
        JsonObject reply = Exchange.ok();
        for (String field : new String[] {"title", "content", "sendUser", "sendUserID", "sendTime",
                "importanceValue", "attachmentGUID", "formFlowUrl", "formHandleViewURL", "nodeType",
                "supplyContents", "trailContents", "isCanReturnCurrentNode", "isHasSubReplyAttachment"}) {
            if (item.has(field)) {
                reply.add(field, item.get(field).deepCopy());
            }
        }
        reply.addProperty("id", id);
        reply.addProperty("type", item.has("type") ? Exchange.string(item, "type") : "0");
        // The list the item is in for this user: the one asked about when it is there.
        String asked = Exchange.string(query, "requestType");
        String list = asked.isEmpty() || !inList(data, user, asked, id) ? null : asked;
        for (int i = 0; list == null && i < LISTS.length; i++) {
            if (inList(data, user, LISTS[i], id)) {
                list = LISTS[i];
            }
        }
        reply.addProperty("requestType", list == null ? "1" : list);
        boolean todo = list != null && isTodo(list);
        reply.addProperty("isTrace", inList(data, user, "2", id));
        reply.addProperty("isAddsign", todo && item.has("isAddsign") && item.get("isAddsign").getAsBoolean()
                || "4".equals(list) && user.equals(Exchange.string(item, "sendUserID")));
        reply.addProperty("isReturn", todo && item.has("isReturn") && item.get("isReturn").getAsBoolean());
        JsonObject flow = item.has("flow") ? item.getAsJsonObject("flow") : null;
        if (flow != null) {
            reply.add("flow", flow.deepCopy());
            JsonObject node = nodeOf(flow, user);
            reply.addProperty("currentFlowNodeGUID", node == null ? "" : Exchange.string(node, "GUID"));
        }
        JsonArray attachments = FilePart.attachments(data, Exchange.string(item, "attachmentGUID"));
        // Associated matters travel as attachments of type 7 (a collaboration) or 8 (a meeting).
        if (item.has("associates")) {
            attachments.addAll(item.getAsJsonArray("associates").deepCopy());
        }
        reply.add("attachments", attachments);
        JsonArray replies = new JsonArray();
        if (item.has("replies")) {
            for (JsonElement element : item.getAsJsonArray("replies")) {
                replies.add(replyOut(data, element.getAsJsonObject(), Exchange.string(reply, "type"), id));
            }
        }
        reply.add("replies", replies);
        return reply;
    }

    /** A stored reply as the app's Reply reads it, its files resolved. */
    private static JsonObject replyOut(JsonObject data, JsonObject stored, String type, String id) {
        JsonObject out = stored.deepCopy();
        out.remove("attachmentGUID");
        out.add("attachments", FilePart.attachments(data, Exchange.string(stored, "attachmentGUID")));
        out.addProperty("collaborationType", type);
        out.addProperty("collaborationID", id);
        JsonArray subs = new JsonArray();
        if (stored.has("subReplies")) {
            for (JsonElement sub : stored.getAsJsonArray("subReplies")) {
                subs.add(replyOut(data, sub.getAsJsonObject(), type, id));
            }
        }
        out.add("subReplies", subs);
        return out;
    }

    private JsonObject sendDo(JsonObject query, Exchange exchange) {
        String type = Exchange.string(query, "requestType");
        JsonObject data = exchange.data();
        String user = exchange.userId();
        String id = Exchange.string(query, "id");
        JsonObject item = collaborations(data).has(id) ? collaborations(data).getAsJsonObject(id) : null;
        if ("0".equals(type)) {
            return send(query, exchange, item);
        }
        if (item == null) {
            return Exchange.error("-95", "该事项不存在或已被删除");
        }
        if ("6".equals(type)) {
            // The app sends the state shown now; the answer flips it.
            boolean traced = query.has("isTrace") && query.get("isTrace").getAsBoolean();
            JsonArray trace = ListPart.rows(exchange, "2");
            ListPart.take(trace, id);
            if (!traced) {
                trace.add(row(item, id, "2"));
            }
            return Exchange.ok();
        }
        if ("7".equals(type)) {
            if (!user.equals(Exchange.string(item, "sendUserID"))) {
                return Exchange.error("1", "只有发起人可以加签");
            }
            dispatchNew(data, item, id, query);
            return Exchange.ok();
        }
        boolean todo = false;
        for (String list : TODO) {
            todo |= ListPart.take(ListPart.rows(exchange, list), id) != null;
        }
        if (!todo) {
            return Exchange.error("1", "该事项已处理");
        }
        String attitude = Exchange.string(query, "attitude");
        if ("2".equals(type)) {
            attitude = "转发";
        } else if ("3".equals(type)) {
            attitude = "加签";
            dispatchNew(data, item, id, query);
        } else if ("4".equals(type)) {
            attitude = "回退";
            // Back to the sender, who deals with it again.
            String sender = Exchange.string(item, "sendUserID");
            JsonArray senderTodo = ListPart.rows(data, sender, "0");
            ListPart.take(senderTodo, id);
            senderTodo.add(row(item, id, "0"));
        }
        JsonObject opinion = newReply(exchange, Exchange.string(query, "content"),
                Exchange.string(query, "attachmentGUID"));
        opinion.addProperty("attitude", attitude);
        if (!item.has("replies")) {
            item.add("replies", new JsonArray());
        }
        item.getAsJsonArray("replies").add(opinion);
        JsonArray done = ListPart.rows(exchange, "1");
        ListPart.take(done, id);
        done.add(row(item, id, "1"));
        JsonArray trace = ListPart.rows(exchange, "2");
        ListPart.take(trace, id);
        if (query.has("isTrace") && query.get("isTrace").getAsBoolean()) {
            trace.add(row(item, id, "2"));
        }
        return Exchange.ok();
    }

    /** Sends a new matter or a draft: the sender's sent list, and the to-do of each person of the flow. */
    private JsonObject send(JsonObject query, Exchange exchange, JsonObject draft) {
        JsonObject data = exchange.data();
        String user = exchange.userId();
        String id = draft == null ? newId(data) : Exchange.string(query, "id");
        JsonObject item = draft == null ? new JsonObject() : draft;
        item.addProperty("title", Exchange.string(query, "title"));
        item.addProperty("content", Exchange.string(query, "content"));
        item.addProperty("sendUser", Exchange.string(exchange.user().getAsJsonObject("reply"), "userName"));
        item.addProperty("sendUserID", user);
        item.addProperty("sendTime", now());
        item.addProperty("type", "0");
        item.addProperty("importanceValue", Exchange.string(query, "importanceValue"));
        item.addProperty("attachmentGUID", Exchange.string(query, "attachmentGUID"));
        item.addProperty("isAddsign", true);
        item.addProperty("isReturn", true);
        if (query.has("flow") && query.get("flow").isJsonObject()) {
            item.add("flow", query.get("flow").deepCopy());
        }
        if (!item.has("replies")) {
            item.add("replies", new JsonArray());
        }
        collaborations(data).add(id, item);
        ListPart.take(ListPart.rows(exchange, "3"), id);
        JsonArray sent = ListPart.rows(exchange, "4");
        ListPart.take(sent, id);
        sent.add(row(item, id, "4"));
        if (query.has("isTrace") && query.get("isTrace").getAsBoolean()) {
            JsonArray trace = ListPart.rows(exchange, "2");
            ListPart.take(trace, id);
            trace.add(row(item, id, "2"));
        }
        dispatchNew(data, item, id, null);
        return Exchange.ok();
    }

    /**
     * Takes the flow of the request (when given) and puts the item in the to-do list of each person
     * of the flow who has it in none of their lists yet.
     */
    private static void dispatchNew(JsonObject data, JsonObject item, String id, JsonObject query) {
        if (query != null && query.has("flow") && query.get("flow").isJsonObject()) {
            item.add("flow", query.get("flow").deepCopy());
        }
        if (!item.has("flow")) {
            return;
        }
        JsonArray people = new JsonArray();
        collect(item.getAsJsonObject("flow").get("nodes"), people);
        String sender = Exchange.string(item, "sendUserID");
        for (JsonElement person : people) {
            String userId = person.getAsString();
            if (userId.equals(sender)) {
                continue;
            }
            boolean known = false;
            for (String list : LISTS) {
                known |= inList(data, userId, list, id);
            }
            if (!known) {
                ListPart.rows(data, userId, "0").add(row(item, id, "0"));
            }
        }
    }

    /** The values of the person nodes (type 1) below the root nodes of a flow, in order. */
    private static void collect(JsonElement nodes, JsonArray people) {
        if (nodes == null || !nodes.isJsonArray()) {
            return;
        }
        for (JsonElement element : nodes.getAsJsonArray()) {
            JsonObject node = element.getAsJsonObject();
            String value = Exchange.string(node, "value");
            if ("1".equals(Exchange.string(node, "type")) && !value.isEmpty()) {
                people.add(value.startsWith("X") ? value.substring(1) : value);
            }
            collect(node.get("subnode"), people);
        }
    }

    /** The first node of the flow for the user, or null. */
    private static JsonObject nodeOf(JsonObject flow, String user) {
        return find(flow.get("nodes"), user);
    }

    private static JsonObject find(JsonElement nodes, String user) {
        if (nodes == null || !nodes.isJsonArray()) {
            return null;
        }
        for (JsonElement element : nodes.getAsJsonArray()) {
            JsonObject node = element.getAsJsonObject();
            if (user.equals(Exchange.string(node, "value"))) {
                return node;
            }
            JsonObject below = find(node.get("subnode"), user);
            if (below != null) {
                return below;
            }
        }
        return null;
    }

    private JsonObject reply(JsonObject query, Exchange exchange) {
        JsonObject item = collaborations(exchange.data()).has(Exchange.string(query, "id"))
                ? collaborations(exchange.data()).getAsJsonObject(Exchange.string(query, "id")) : null;
        if (item == null) {
            return Exchange.error("-95", "该事项不存在或已被删除");
        }
        if (!item.has("replies")) {
            item.add("replies", new JsonArray());
        }
        JsonObject reply = newReply(exchange, Exchange.string(query, "content"),
                Exchange.string(query, "attachmentGUID"));
        String to = Exchange.string(query, "replyID");
        if (to.isEmpty()) {
            item.getAsJsonArray("replies").add(reply);
            return Exchange.ok();
        }
        for (JsonElement element : item.getAsJsonArray("replies")) {
            JsonObject parent = element.getAsJsonObject();
            if (to.equals(Exchange.string(parent, "id"))) {
                if (!parent.has("subReplies")) {
                    parent.add("subReplies", new JsonArray());
                }
                parent.getAsJsonArray("subReplies").add(reply);
                return Exchange.ok();
            }
        }
        return Exchange.error("1", "回复的意见不存在");
    }

    private static JsonObject newReply(Exchange exchange, String content, String guid) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "r" + Long.toString(System.nanoTime(), 36));
        reply.addProperty("sendUser", Exchange.string(exchange.user().getAsJsonObject("reply"), "userName"));
        reply.addProperty("sendTime", now());
        reply.addProperty("content", content);
        reply.addProperty("attachmentGUID", guid);
        reply.add("subReplies", new JsonArray());
        return reply;
    }

    /** A list row of the item: id, title, sender, send time, message id, list type. */
    static JsonArray row(JsonObject item, String id, String list) {
        JsonArray row = new JsonArray();
        row.add(id);
        row.add(Exchange.string(item, "title"));
        row.add(Exchange.string(item, "sendUser"));
        row.add(Exchange.string(item, "sendTime"));
        row.add("");
        row.add(list);
        return row;
    }

    private static boolean inList(JsonObject data, String user, String list, String id) {
        for (JsonElement row : ListPart.rows(data, user, list)) {
            if (id.equals(row.getAsJsonArray().get(0).getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTodo(String list) {
        for (String type : TODO) {
            if (type.equals(list)) {
                return true;
            }
        }
        return false;
    }

    private static String newId(JsonObject data) {
        int n = collaborations(data).size() + 1;
        while (collaborations(data).has("c" + n)) {
            n++;
        }
        return "c" + n;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
