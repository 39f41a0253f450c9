package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Meetings and work plans.
 * <p>
 * The data file's "meetings" key maps a meeting id to {title, content (HTML), sendUser,
 * sendUserID, sendTime, master, attachmentGUID, attendees, replies}; attendees are {joinId,
 * userID, name, status} with status "0" untreated, "1" attend, "2" not attend, "3" pending, and
 * "meetingStatusNames" names the answers. A user's meeting list (list type 7) has rows of cells
 * id, title, sender, status, time.
 * <p>
 * "workPlans" maps a plan id to {title, content (HTML), sendUser, sendUserID, sendTime,
 * startTime, endTime, section, receiveUsers, CCUsers, noticeUsers ({id, name}),
 * attachmentGUID, replies}. The work plans of others (list type 14) and one's own (15) have rows
 * of cells id, title, sender, send time, section, status ("1" replied), sender's user id.
 * "relatedUsers" maps a user id to the users ({id, name}) whose plans that user may filter by.
 * Replies are {id, sendUser, sendTime, content, attitude, attachmentGUID, subReplies}.
 * Namespaces:
 * <ul>
 * <li>MeetingRequest (requestType "9"): one meeting as this user sees it;</li>
 * <li>MeetingReplyRequest (requestType "10"): this user's answer to an invitation, by join id;</li>
 * <li>SendReplyRequest of a meeting (replyType 1) or a work plan (2): a reply, or a sub-reply of
 * replyID; a reply to a plan marks the plan replied in the user's list;</li>
 * <li>WorkPlanRequest: one plan, with the ids of its neighbours in the user's list;</li>
 * <li>RelatedUserRequest: the users of this user's circle;</li>
 * <li>ListRequest of the plans of others with an id: the plans sent by that user (other list
 * requests go on to ListPart).</li>
 * </ul>
 * A meeting's content is a page of its own, served at CONTENT_PATH?id=ID.
 */
public class MeetingPart implements Part {
    /** Where the content pages of meetings are served. */
    public static final String CONTENT_PATH = "/servlet/meetingContent";
    private static final String MEETINGS = "7";
    private static final String OTHERS_PLANS = "14";
    private static final String MY_PLANS = "15";

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        if ("MeetingRequest".equals(namespace)) {
            return meeting(query, exchange);
        }
        if ("MeetingReplyRequest".equals(namespace)) {
            return answerInvitation(query, exchange);
        }
        if ("SendReplyRequest".equals(namespace)) {
            String type = Exchange.string(query, "replyType");
            if ("1".equals(type)) {
                return reply(entry(exchange.data(), "meetings", Exchange.string(query, "id")), query, exchange);
            }
            if ("2".equals(type)) {
                return planReply(query, exchange);
            }
            return null;
        }
        if ("WorkPlanRequest".equals(namespace)) {
            return workPlan(query, exchange);
        }
        if ("RelatedUserRequest".equals(namespace)) {
            JsonObject all = object(exchange.data(), "relatedUsers");
            JsonObject reply = Exchange.ok();
            reply.add("users", all.has(exchange.userId()) ? all.get(exchange.userId()).deepCopy() : new JsonArray());
            return reply;
        }
        if ("ListRequest".equals(namespace) && OTHERS_PLANS.equals(Exchange.string(query, "requestType"))
                && !Exchange.string(query, "id").isEmpty()) {
            return plansOf(query, exchange);
        }
        return null;
    }

    /**
     * The content page of a meeting, CONTENT_PATH?id=ID, for a signed-in session: the HTML the
     * detail screen shows.
     */
    static void content(OaServer server, HttpExchange http) throws IOException {
        http.getRequestBody().close();
        String query = http.getRequestURI().getRawQuery();
        String id = query != null && query.startsWith("id=") ? URLDecoder.decode(query.substring(3), "UTF-8") : "";
        String html = null;
        synchronized (server) {
            JsonObject meeting = entry(server.data(), "meetings", id);
            if (server.signedIn(server.sessionId(http)) && meeting != null) {
                html = "<html><body>" + Exchange.string(meeting, "content") + "</body></html>";
            }
        }
        if (html == null) {
            http.sendResponseHeaders(404, -1);
            http.close();
            return;
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        http.sendResponseHeaders(200, bytes.length);
        OutputStream out = http.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject meeting(JsonObject query, Exchange exchange) {
        String id = Exchange.string(query, "meetingId");
        JsonObject meeting = entry(exchange.data(), "meetings", id);
        JsonObject mine = meeting == null ? null : attendee(meeting, "userID", exchange.userId());
        if (meeting == null || mine == null && row(ListPart.rows(exchange, MEETINGS), id) == null) {
            return Exchange.error("-95", "该会议不存在或已被删除");
        }
        JsonObject reply = Exchange.ok();
        reply.addProperty("id", id);
        reply.addProperty("meeting_join_id", mine == null ? "" : Exchange.string(mine, "joinId"));
        for (String field : new String[] {"title", "sendUser", "sendUserID", "sendTime", "master"}) {
            reply.addProperty(field, Exchange.string(meeting, field));
        }
        reply.addProperty("content", CONTENT_PATH + "?id=" + id);
        // Someone who is not invited has nothing to answer.
        reply.addProperty("meetingStatus", mine == null ? "" : Exchange.string(mine, "status"));
        int[] counts = new int[4];
        JsonArray users = new JsonArray();
        for (JsonElement element : meeting.getAsJsonArray("attendees")) {
            JsonObject attendee = element.getAsJsonObject();
            String status = Exchange.string(attendee, "status");
            int kind = "0123".indexOf(status);
            if (status.length() == 1 && kind >= 0) {
                counts[kind]++;
            }
            JsonObject user = new JsonObject();
            user.addProperty("meetingAttendUser", Exchange.string(attendee, "name"));
            user.addProperty("meetingAttendStatus", status);
            users.add(user);
        }
        reply.addProperty("meetingNotDealNumber", String.valueOf(counts[0]));
        reply.addProperty("meetingAttendNumber", String.valueOf(counts[1]));
        reply.addProperty("meetingNotAttendNumber", String.valueOf(counts[2]));
        reply.addProperty("meetingConsiderNumber", String.valueOf(counts[3]));
        reply.add("meetingAttendUsers", users);
        reply.add("attachments", FilePart.attachments(exchange.data(), Exchange.string(meeting, "attachmentGUID")));
        reply.add("replies", replies(exchange.data(), array(meeting, "replies")));
        return reply;
    }

    /** The signed-in user answers the invitation of the join id: the answer and its words. */
    private JsonObject answerInvitation(JsonObject query, Exchange exchange) {
        String joinId = Exchange.string(query, "meetingId");
        String status = Exchange.string(query, "meetingStatus");
        JsonObject names = object(exchange.data(), "meetingStatusNames");
        if (!names.has(status)) {
            return Exchange.error("1", "无效的回执状态");
        }
        for (Map.Entry<String, JsonElement> entry : object(exchange.data(), "meetings").entrySet()) {
            JsonObject meeting = entry.getValue().getAsJsonObject();
            JsonObject mine = attendee(meeting, "joinId", joinId);
            if (mine == null) {
                continue;
            }
            if (!Exchange.string(mine, "userID").equals(exchange.userId())) {
                return Exchange.error("1", "不能代他人回执");
            }
            mine.addProperty("status", status);
            JsonObject reply = newReply(exchange, Exchange.string(query, "meetingContent"),
                    Exchange.string(query, "meetingAnnex"));
            reply.addProperty("attitude", Exchange.string(names, status));
            array(meeting, "replies").add(reply);
            JsonArray row = row(ListPart.rows(exchange, MEETINGS), entry.getKey());
            if (row != null) {
                row.set(3, new JsonPrimitive(status));
            }
            return Exchange.ok();
        }
        return Exchange.error("-95", "该会议不存在或已被删除");
    }

    private JsonObject workPlan(JsonObject query, Exchange exchange) {
        String id = Exchange.string(query, "id");
        JsonObject plan = entry(exchange.data(), "workPlans", id);
        JsonArray rows = ListPart.rows(exchange, OTHERS_PLANS);
        if (row(rows, id) == null) {
            rows = ListPart.rows(exchange, MY_PLANS);
        }
        if (plan == null || row(rows, id) == null) {
            return Exchange.error("-95", "该工作计划不存在或已被删除");
        }
        // The neighbours within the list the plan was opened from (one sender's, when filtered).
        String related = Exchange.string(query, "relatedUserID");
        JsonArray list = new JsonArray();
        for (JsonElement element : rows) {
            JsonArray cells = element.getAsJsonArray();
            if (related.isEmpty() || cells.size() > 6 && related.equals(cells.get(6).getAsString())) {
                list.add(cells);
            }
        }
        int at = -1;
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getAsJsonArray().get(0).getAsString())) {
                at = i;
            }
        }
        JsonObject reply = Exchange.ok();
        reply.addProperty("id", id);
        reply.addProperty("upid", at > 0 ? list.get(at - 1).getAsJsonArray().get(0).getAsString() : "");
        reply.addProperty("nextid", at >= 0 && at + 1 < list.size()
                ? list.get(at + 1).getAsJsonArray().get(0).getAsString() : "");
        for (String field : new String[] {"title", "content", "sendUser", "sendUserID", "sendTime", "startTime", "endTime"}) {
            reply.addProperty(field, Exchange.string(plan, field));
        }
        for (String field : new String[] {"receiveUsers", "CCUsers", "noticeUsers"}) {
            reply.add(field, array(plan, field).deepCopy());
        }
        reply.add("attachments", FilePart.attachments(exchange.data(), Exchange.string(plan, "attachmentGUID")));
        reply.add("replies", replies(exchange.data(), array(plan, "replies")));
        return reply;
    }

    /** A reply to a work plan, which then shows as replied in the user's list. */
    private JsonObject planReply(JsonObject query, Exchange exchange) {
        String id = Exchange.string(query, "id");
        JsonObject answer = reply(entry(exchange.data(), "workPlans", id), query, exchange);
        JsonArray row = row(ListPart.rows(exchange, OTHERS_PLANS), id);
        if ("0".equals(Exchange.string(answer, "errorCode")) && row != null) {
            row.set(5, new JsonPrimitive("1"));
        }
        return answer;
    }

    /** A reply to the meeting or plan, or a sub-reply of the query's replyID. */
    private static JsonObject reply(JsonObject item, JsonObject query, Exchange exchange) {
        if (item == null) {
            return Exchange.error("-95", "回复的内容不存在或已被删除");
        }
        JsonObject reply = newReply(exchange, Exchange.string(query, "content"),
                Exchange.string(query, "attachmentGUID"));
        String to = Exchange.string(query, "replyID");
        if (to.isEmpty()) {
            array(item, "replies").add(reply);
            return Exchange.ok();
        }
        for (JsonElement element : array(item, "replies")) {
            if (to.equals(Exchange.string(element.getAsJsonObject(), "id"))) {
                array(element.getAsJsonObject(), "subReplies").add(reply);
                return Exchange.ok();
            }
        }
        return Exchange.error("1", "回复的意见不存在");
    }

    /** One page of the plans of others that the related user sent. */
    private JsonObject plansOf(JsonObject query, Exchange exchange) {
        String sender = Exchange.string(query, "id");
        String key = Exchange.string(query, "searchKey");
        JsonArray matching = new JsonArray();
        for (JsonElement element : ListPart.rows(exchange, OTHERS_PLANS)) {
            JsonArray cells = element.getAsJsonArray();
            if (cells.size() > 6 && sender.equals(cells.get(6).getAsString())
                    && (key.isEmpty() || cells.toString().contains(key))) {
                matching.add(cells);
            }
        }
        return ListPart.table(query, matching);
    }

    /** The stored replies as the app's Reply reads them, their files resolved. */
    private static JsonArray replies(JsonObject data, JsonArray stored) {
        JsonArray out = new JsonArray();
        for (JsonElement element : stored) {
            JsonObject reply = element.getAsJsonObject().deepCopy();
            reply.remove("attachmentGUID");
            reply.add("attachments", FilePart.attachments(data, Exchange.string(element.getAsJsonObject(), "attachmentGUID")));
            reply.add("subReplies", replies(data, array(element.getAsJsonObject(), "subReplies")));
            out.add(reply);
        }
        return out;
    }

    private static JsonObject newReply(Exchange exchange, String content, String guid) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", "r" + Long.toString(System.nanoTime(), 36));
        reply.addProperty("sendUser", Exchange.string(exchange.user().getAsJsonObject("reply"), "userName"));
        reply.addProperty("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        reply.addProperty("content", content);
        reply.addProperty("attachmentGUID", guid);
        reply.add("subReplies", new JsonArray());
        return reply;
    }

    private static JsonObject attendee(JsonObject meeting, String field, String value) {
        for (JsonElement element : array(meeting, "attendees")) {
            if (value != null && value.equals(Exchange.string(element.getAsJsonObject(), field))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The row whose first cell is the id, or null. */
    private static JsonArray row(JsonArray rows, String id) {
        for (JsonElement element : rows) {
            JsonArray cells = element.getAsJsonArray();
            if (cells.size() > 0 && id.equals(cells.get(0).getAsString())) {
                return cells;
            }
        }
        return null;
    }

    private static JsonObject entry(JsonObject data, String key, String id) {
        JsonObject all = object(data, key);
        return all.has(id) ? all.getAsJsonObject(id) : null;
    }

    private static JsonObject object(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonObject());
        }
        return parent.getAsJsonObject(key);
    }

    private static JsonArray array(JsonObject parent, String key) {
        if (!parent.has(key)) {
            parent.add(key, new JsonArray());
        }
        return parent.getAsJsonArray(key);
    }
}
