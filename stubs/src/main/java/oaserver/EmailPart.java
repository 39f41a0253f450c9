package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Mail: the data file's "emails" key holds "items", the mails {id, title, sendUser (user id),
 * sendTime, content (HTML), receiveUsers, CCUsers, BCCUsers (user ids, comma-joined),
 * attachmentGUID (the GUID its files are filed under, see FilePart)}. Each user's boxes are
 * lists of ListPart: 16 inbox, 17 outbox, 26 drafts, rows of id, title, sender name, time and
 * status ("1" read). A sent mail goes into the sender's outbox and into the inbox of each
 * receiver (to, cc and bcc); a draft into the sender's drafts; a deleted mail leaves the box.
 * The app names a box by its code "0" inbox, "1" outbox, "2" drafts.
 */
public class EmailPart implements Part {
    static final String INBOX = "16";
    static final String OUTBOX = "17";
    static final String DRAFTS = "26";

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        if ("EmailNumberRequest".equals(namespace)) {
            return numbers(exchange);
        }
        if ("EmailDetailRequest".equals(namespace)) {
            return detail(query, exchange);
        }
        if ("EmailCheckeRequest".equals(namespace)) {
            return check(query, exchange);
        }
        if ("EmailDeleteRequest".equals(namespace)) {
            return delete(query, exchange);
        }
        if ("EmailReplyRequest".equals(namespace)) {
            return reply(query, exchange);
        }
        if ("EmailSendDoRequest".equals(namespace)) {
            return send(query, exchange);
        }
        return null;
    }

    /** Unread mails of the inbox, and all of the outbox and the drafts. */
    private JsonObject numbers(Exchange exchange) {
        int unread = 0;
        for (JsonElement row : ListPart.rows(exchange, INBOX)) {
            JsonArray cells = row.getAsJsonArray();
            if (cells.size() < 5 || !"1".equals(cells.get(4).getAsString())) {
                unread++;
            }
        }
        JsonObject reply = Exchange.ok();
        reply.addProperty("inboxNums", String.valueOf(unread));
        reply.addProperty("outboxNums", String.valueOf(ListPart.rows(exchange, OUTBOX).size()));
        reply.addProperty("draftNums", String.valueOf(ListPart.rows(exchange, DRAFTS).size()));
        return reply;
    }

    /** EmailDetailRequest {id, requestType = box code}: the mail of that box, marked read. */
    private JsonObject detail(JsonObject query, Exchange exchange) {
        String id = Exchange.string(query, "id");
        String box = box(Exchange.string(query, "requestType"));
        JsonObject mail = box == null ? null : mail(exchange.data(), id);
        if (mail == null || row(ListPart.rows(exchange, box), id) == null) {
            return Exchange.error("1", "邮件不存在");
        }
        markRead(exchange, box, id);
        JsonObject data = exchange.data();
        boolean mine = exchange.userId().equals(Exchange.string(mail, "sendUser"));
        JsonObject reply = Exchange.ok();
        reply.addProperty("id", id);
        reply.addProperty("title", Exchange.string(mail, "title"));
        reply.addProperty("sendUser", name(data, Exchange.string(mail, "sendUser")));
        reply.addProperty("sendTime", Exchange.string(mail, "sendTime"));
        reply.addProperty("content", Exchange.string(mail, "content"));
        reply.add("receiveUsers", users(data, Exchange.string(mail, "receiveUsers")));
        reply.add("CCUsers", users(data, Exchange.string(mail, "CCUsers")));
        // Blind copies are shown to the sender only.
        reply.add("BCCUsers", users(data, mine ? Exchange.string(mail, "BCCUsers") : ""));
        reply.add("attachments", FilePart.attachments(data, Exchange.string(mail, "attachmentGUID")));
        return reply;
    }

    /**
     * EmailCheckeRequest {id, requestType = list type, msgId}: the mail in the fields of the
     * second detail screen (Subject, Addresser, SentDate, Context, tto, CCTo, BCCTo, sendUserId,
     * type, attachments), looked up in the user's boxes, the list type's box first.
     */
    private JsonObject check(JsonObject query, Exchange exchange) {
        String id = Exchange.string(query, "id");
        String type = Exchange.string(query, "requestType");
        String found = null;
        for (String box : new String[] {type, INBOX, OUTBOX, DRAFTS}) {
            if (found == null && (INBOX.equals(box) || OUTBOX.equals(box) || DRAFTS.equals(box))
                    && row(ListPart.rows(exchange, box), id) != null) {
                found = box;
            }
        }
        JsonObject data = exchange.data();
        JsonObject mail = mail(data, id);
        if (found == null || mail == null) {
            return Exchange.error("1", "邮件不存在");
        }
        markRead(exchange, found, id);
        String sender = Exchange.string(mail, "sendUser");
        JsonObject reply = Exchange.ok();
        reply.addProperty("Subject", Exchange.string(mail, "title"));
        reply.addProperty("Addresser", name(data, sender));
        reply.addProperty("SentDate", Exchange.string(mail, "sendTime"));
        reply.addProperty("Context", Exchange.string(mail, "content"));
        reply.addProperty("tto", names(data, Exchange.string(mail, "receiveUsers")));
        reply.addProperty("CCTo", names(data, Exchange.string(mail, "CCUsers")));
        reply.addProperty("BCCTo", exchange.userId().equals(sender) ? names(data, Exchange.string(mail, "BCCUsers")) : "");
        reply.addProperty("sendUserId", sender);
        reply.addProperty("type", "0");
        // A mail runs no workflow.
        reply.addProperty("flow", "");
        reply.add("attachments", FilePart.attachments(data, Exchange.string(mail, "attachmentGUID")));
        return reply;
    }

    /** EmailDeleteRequest {id, requestType = box code}: the mail leaves that box of the user. */
    private JsonObject delete(JsonObject query, Exchange exchange) {
        String box = box(Exchange.string(query, "requestType"));
        if (box == null || ListPart.take(ListPart.rows(exchange, box), Exchange.string(query, "id")) == null) {
            return Exchange.error("1", "邮件不存在");
        }
        return Exchange.ok();
    }

    /**
     * EmailReplyRequest {id, content, guidSave}: a mail "Re:" + title from the user to the sender
     * of the mail, with the files uploaded under guidSave.
     */
    private JsonObject reply(JsonObject query, Exchange exchange) {
        JsonObject original = mail(exchange.data(), Exchange.string(query, "id"));
        if (original == null) {
            return Exchange.error("1", "邮件不存在");
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("title", "Re:" + Exchange.string(original, "title"));
        mail.addProperty("content", Exchange.string(query, "content"));
        mail.addProperty("receiveUsers", Exchange.string(original, "sendUser"));
        mail.addProperty("CCUsers", "");
        mail.addProperty("BCCUsers", "");
        mail.addProperty("attachmentGUID", Exchange.string(query, "guidSave"));
        deliver(exchange, mail);
        return Exchange.ok();
    }

    /**
     * EmailSendDoRequest {id, requestType, title, content, attachmentGUID, receiveUsers, CCUsers,
     * BCCUsers}: requestType "0" a new mail and "1" a forward are sent as a new mail; "2" saves a
     * draft (the user's draft of that id is replaced); "3" sends the user's draft of that id and
     * takes it out of the drafts.
     */
    private JsonObject send(JsonObject query, Exchange exchange) {
        String type = Exchange.string(query, "requestType");
        String id = Exchange.string(query, "id");
        JsonArray drafts = ListPart.rows(exchange, DRAFTS);
        if (Exchange.string(query, "receiveUsers").isEmpty()) {
            return Exchange.error("1", "请选择收件人");
        }
        JsonObject mail = new JsonObject();
        if ("2".equals(type) || "3".equals(type)) {
            // A draft edited again keeps its id; it leaves the drafts and comes back or goes out.
            if (!id.isEmpty() && ListPart.take(drafts, id) != null && mail(exchange.data(), id) != null) {
                mail = mail(exchange.data(), id);
            }
        }
        for (String field : new String[] {"title", "content", "receiveUsers", "CCUsers", "BCCUsers", "attachmentGUID"}) {
            mail.addProperty(field, Exchange.string(query, field));
        }
        if ("2".equals(type)) {
            stamp(exchange, mail);
            prepend(drafts, row(exchange.data(), mail, "1"));
        } else {
            deliver(exchange, mail);
        }
        return Exchange.ok();
    }

    /** Sends the mail from the user: into the outbox and each receiver's inbox, unread. */
    private void deliver(Exchange exchange, JsonObject mail) {
        stamp(exchange, mail);
        JsonObject data = exchange.data();
        prepend(ListPart.rows(exchange, OUTBOX), row(data, mail, "1"));
        Set<String> receivers = new LinkedHashSet<String>();
        for (String field : new String[] {"receiveUsers", "CCUsers", "BCCUsers"}) {
            receivers.addAll(ids(Exchange.string(mail, field)));
        }
        for (String receiver : receivers) {
            prepend(ListPart.rows(data, receiver, INBOX), row(data, mail, "0"));
        }
    }

    /** Puts the row first: the boxes list the newest mail first. */
    private static void prepend(JsonArray rows, JsonArray row) {
        rows.add(row);
        for (int i = rows.size() - 1; i > 0; i--) {
            rows.set(i, rows.get(i - 1));
        }
        rows.set(0, row);
    }

    /** Gives the mail the user as sender, the time, and an id when it is new. */
    private void stamp(Exchange exchange, JsonObject mail) {
        JsonObject data = exchange.data();
        mail.addProperty("sendUser", exchange.userId());
        mail.addProperty("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        if (!mail.has("id")) {
            int next = 1;
            for (JsonElement item : items(data)) {
                try {
                    next = Math.max(next, Integer.parseInt(Exchange.string(item.getAsJsonObject(), "id")) + 1);
                } catch (NumberFormatException e) {
                    // ids of other forms do not count
                }
            }
            mail.addProperty("id", String.valueOf(next));
            items(data).add(mail);
        }
    }

    /**
     * The mail upload (/servlet/uploadAttachmentServlet?type=mail): files the attachments the
     * json names ({"iq":{"query":{emailID, attachments:[{attachmentName}]}}}: the files of the
     * forwarded or resent mail emailID that go with it) under the upload's GUID too.
     */
    static void carryOver(JsonObject data, String json, String guid) {
        if (json == null || json.isEmpty()) {
            return;
        }
        JsonObject iq = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("iq");
        JsonObject query = iq == null || !iq.has("query") ? null : iq.getAsJsonObject("query");
        JsonObject mail = query == null ? null : mail(data, Exchange.string(query, "emailID"));
        if (mail == null || !query.has("attachments") || !query.get("attachments").isJsonArray()) {
            return;
        }
        String from = Exchange.string(mail, "attachmentGUID");
        for (JsonElement named : query.getAsJsonArray("attachments")) {
            String name = Exchange.string(named.getAsJsonObject(), "attachmentName");
            for (java.util.Map.Entry<String, JsonElement> file : new ArrayList<>(FilePart.files(data).entrySet())) {
                JsonObject stored = file.getValue().getAsJsonObject();
                if (!from.isEmpty() && from.equals(Exchange.string(stored, "guid"))
                        && name.equals(Exchange.string(stored, "name"))) {
                    JsonObject copy = stored.deepCopy();
                    copy.addProperty("guid", guid);
                    FilePart.files(data).add(file.getKey() + "-" + guid.substring(0, Math.min(8, guid.length())), copy);
                    break;
                }
            }
        }
    }

    /** A list row: id, title, sender name, time, status. */
    private static JsonArray row(JsonObject data, JsonObject mail, String status) {
        JsonArray row = new JsonArray();
        row.add(Exchange.string(mail, "id"));
        row.add(Exchange.string(mail, "title"));
        row.add(name(data, Exchange.string(mail, "sendUser")));
        row.add(Exchange.string(mail, "sendTime"));
        row.add(status);
        return row;
    }

    private static JsonArray row(JsonArray rows, String id) {
        for (JsonElement row : rows) {
            JsonArray cells = row.getAsJsonArray();
            if (cells.size() > 0 && id.equals(cells.get(0).getAsString())) {
                return cells;
            }
        }
        return null;
    }

    private static void markRead(Exchange exchange, String box, String id) {
        JsonArray row = row(ListPart.rows(exchange, box), id);
        if (INBOX.equals(box) && row != null && row.size() > 4) {
            row.set(4, new com.google.gson.JsonPrimitive("1"));
        }
    }

    /** The list type of a box code "0", "1", "2", or null. */
    private static String box(String code) {
        if ("0".equals(code)) {
            return INBOX;
        }
        if ("1".equals(code)) {
            return OUTBOX;
        }
        return "2".equals(code) ? DRAFTS : null;
    }

    private static JsonArray items(JsonObject data) {
        if (!data.has("emails")) {
            data.add("emails", new JsonObject());
        }
        JsonObject emails = data.getAsJsonObject("emails");
        if (!emails.has("items")) {
            emails.add("items", new JsonArray());
        }
        return emails.getAsJsonArray("items");
    }

    private static JsonObject mail(JsonObject data, String id) {
        for (JsonElement item : items(data)) {
            if (id.equals(Exchange.string(item.getAsJsonObject(), "id"))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<String> ids(String joined) {
        List<String> ids = new ArrayList<String>();
        for (String id : joined.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /** Users as the app's User reads them: id and name. */
    private static JsonArray users(JsonObject data, String joined) {
        JsonArray users = new JsonArray();
        for (String id : ids(joined)) {
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("name", name(data, id));
            users.add(user);
        }
        return users;
    }

    private static String names(JsonObject data, String joined) {
        StringBuilder names = new StringBuilder();
        for (String id : ids(joined)) {
            names.append(names.length() > 0 ? "," : "").append(name(data, id));
        }
        return names.toString();
    }

    /** The user's name: from the login users, else the address book, else the id. */
    static String name(JsonObject data, String id) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject reply = element.getAsJsonObject().getAsJsonObject("reply");
            if (id.equals(Exchange.string(reply, "userID"))) {
                return Exchange.string(reply, "userName");
            }
        }
        JsonObject person = AddressBookPart.find(data, id);
        return person == null ? id : Exchange.string(person, "name");
    }
}
