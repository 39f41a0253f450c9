package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Notices, news and reports. The notice lists (18 new, 19 history) and the news lists (5 news,
 * 6 announcements) are ListPart's rows of cells id, title, sender, send time, message id, the
 * item's own list type (e.g. "35" for a knowledge notice), message type text. The data file's
 * "news" key maps a news id to {title, sendUser, sendUserID, sendTime, content (HTML),
 * attachmentGUID (FilePart's files), related (news ids)}; "reports" is a list of {reportName,
 * searchPageUrl, html}: the report's query page, served at its searchPageUrl. Namespaces:
 * <ul>
 * <li>NoticesManageRequest: the notices with the listed message ids leave the user's new
 * notices (18) for the history (19);</li>
 * <li>NewsDetailsRequest: one news item with its attachments and related news;</li>
 * <li>ReportListRequest: one page of the reports.</li>
 * </ul>
 */
public class NewsPart implements Part {
    /** Where the report pages are served (a report's searchPageUrl starts with it). */
    public static final String REPORT_PATH = "/report/";

    private final OaServer server;

    NewsPart(OaServer server) {
        this.server = server;
    }

    @Override
    public JsonObject answer(String namespace, JsonObject query, Exchange exchange) {
        if ("NoticesManageRequest".equals(namespace)) {
            return manageNotices(query, exchange);
        }
        if ("NewsDetailsRequest".equals(namespace)) {
            return newsDetails(query, exchange);
        }
        if ("ReportListRequest".equals(namespace)) {
            return reports(query, exchange);
        }
        return null;
    }

    private JsonObject manageNotices(JsonObject query, Exchange exchange) {
        JsonArray fresh = ListPart.rows(exchange, "18");
        JsonArray history = ListPart.rows(exchange, "19");
        JsonArray msgIds = query.has("msgIds") && query.get("msgIds").isJsonArray()
                ? query.getAsJsonArray("msgIds") : new JsonArray();
        for (JsonElement msgId : msgIds) {
            for (int i = fresh.size() - 1; i >= 0; i--) {
                JsonArray row = fresh.get(i).getAsJsonArray();
                if (row.size() > 4 && msgId.getAsString().equals(row.get(4).getAsString())) {
                    fresh.remove(i);
                    history.add(row);
                }
            }
        }
        return Exchange.ok();
    }

    private JsonObject newsDetails(JsonObject query, Exchange exchange) {
        JsonObject news = object(exchange.data(), "news");
        String id = Exchange.string(query, "id");
        if (!news.has(id)) {
            return Exchange.error("-95", "该新闻不存在或已被删除");
        }
        JsonObject item = news.getAsJsonObject(id);
        JsonObject reply = Exchange.ok();
        for (String field : new String[] {"title", "sendUser", "sendUserID", "sendTime", "content"}) {
            reply.addProperty(field, Exchange.string(item, field));
        }
        reply.add("attachments", FilePart.attachments(exchange.data(), Exchange.string(item, "attachmentGUID")));
        JsonArray related = new JsonArray();
        if (item.has("related")) {
            for (JsonElement relatedId : item.getAsJsonArray("related")) {
                String other = relatedId.getAsString();
                if (!news.has(other)) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("id", other);
                entry.addProperty("msgId", msgId(exchange, other));
                for (String field : new String[] {"title", "sendUser", "sendTime"}) {
                    entry.addProperty(field, Exchange.string(news.getAsJsonObject(other), field));
                }
                related.add(entry);
            }
        }
        reply.add("relatedNews", related);
        return reply;
    }

    /** The message id of the news item in the user's news or announcement list, or "". */
    private static String msgId(Exchange exchange, String newsId) {
        for (String type : new String[] {"5", "6"}) {
            for (JsonElement row : ListPart.rows(exchange, type)) {
                JsonArray cells = row.getAsJsonArray();
                if (cells.size() > 4 && newsId.equals(cells.get(0).getAsString())) {
                    return cells.get(4).getAsString();
                }
            }
        }
        return "";
    }

    private JsonObject reports(JsonObject query, Exchange exchange) {
        JsonArray all = exchange.data().has("reports") ? exchange.data().getAsJsonArray("reports") : new JsonArray();
        int page = Math.max(1, Exchange.number(Exchange.string(query, "page"), 1));
        int perPage = Math.max(1, Exchange.number(Exchange.string(query, "perPageNums"), 10));
        String key = Exchange.string(query, "searchKey");
        JsonArray matching = new JsonArray();
        for (JsonElement report : all) {
            if (key.isEmpty() || Exchange.string(report.getAsJsonObject(), "reportName").contains(key)) {
                matching.add(report);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < matching.size() && i < page * perPage; i++) {
            JsonObject report = matching.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("reportName", Exchange.string(report, "reportName"));
            item.addProperty("searchPageUrl", Exchange.string(report, "searchPageUrl"));
            list.add(item);
        }
        JsonObject reply = Exchange.ok();
        reply.addProperty("totalNums", matching.size());
        reply.add("reportList", list);
        return reply;
    }

    /** A report's query page by its searchPageUrl, for a signed-in session (the web view's cookies). */
    void reportPage(HttpExchange http) throws IOException {
        // The page is asked for with GET: the body is empty.
        http.getRequestBody().close();
        String path = http.getRequestURI().getPath();
        String html = null;
        boolean signedIn = server.signedIn(server.sessionId(http));
        synchronized (server) {
            JsonArray all = server.data().has("reports") ? server.data().getAsJsonArray("reports") : new JsonArray();
            for (JsonElement report : all) {
                if (path.equals(Exchange.string(report.getAsJsonObject(), "searchPageUrl"))) {
                    html = Exchange.string(report.getAsJsonObject(), "html");
                }
            }
        }
        int status = !signedIn ? 401 : html == null ? 404 : 200;
        byte[] body = (status == 200 ? html : status == 401 ? "会话过期" : "报表不存在").getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().add("Content-Type", (status == 200 ? "text/html" : "text/plain") + "; charset=UTF-8");
        http.sendResponseHeaders(status, body.length);
        OutputStream out = http.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JsonObject object(JsonObject data, String key) {
        if (!data.has(key)) {
            data.add(key, new JsonObject());
        }
        return data.getAsJsonObject(key);
    }
}
