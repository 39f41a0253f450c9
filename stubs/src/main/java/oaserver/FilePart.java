package oaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Files of the OA server stand-in. The data file's "files" key maps a file id to {name, guid,
 * text | base64}: guid is the attachment GUID the file is filed under (a matter's, a reply's, a
 * mail's). Two endpoints:
 * <ul>
 * <li>/servlet/uploadAttachmentServlet: a multipart POST with the files "file[0]", "file[1]", ...,
 * "attachmentGUID" (the GUID to file them under; a new one when missing), "deleteFileIds" (ids to
 * remove, comma-joined) and "json", a request envelope {"iq":{"namespace":..,"query":{..}}}
 * answered by the parts as on /servlet/mobileServlet once the files are stored. The answer's
 * query carries "guidSave", the GUID the files went under. With ?type=mail the json is the
 * mail's and is left to the mail request that follows: the answer is errorCode and guidSave
 * (the files of a forwarded mail that it names go along, see EmailPart.carryOver).</li>
 * <li>/servlet/mobileAttachmentServlet?id=ID: the file, with Content-Length, and a part of it for
 * a Range header (206).</li>
 * </ul>
 */
public class FilePart {
    public static final String UPLOAD_PATH = "/servlet/uploadAttachmentServlet";
    public static final String FILE_PATH = "/servlet/mobileAttachmentServlet";

    private final OaServer server;

    FilePart(OaServer server) {
        this.server = server;
    }

    /** The attachments filed under the GUID, as the app's Attachment reads them. */
    public static JsonArray attachments(JsonObject data, String guid) {
        JsonArray list = new JsonArray();
        if (guid == null || guid.isEmpty()) {
            return list;
        }
        for (Map.Entry<String, JsonElement> file : files(data).entrySet()) {
            if (guid.equals(Exchange.string(file.getValue().getAsJsonObject(), "guid"))) {
                list.add(attachment(data, file.getKey()));
            }
        }
        return list;
    }

    /** One file as the app's Attachment reads it (id, name, type, href, size), or null. */
    public static JsonObject attachment(JsonObject data, String id) {
        JsonObject file = files(data).has(id) ? files(data).getAsJsonObject(id) : null;
        if (file == null) {
            return null;
        }
        String name = Exchange.string(file, "name");
        JsonObject attachment = new JsonObject();
        attachment.addProperty("id", id);
        attachment.addProperty("name", name);
        attachment.addProperty("type", String.valueOf(fileType(name)));
        attachment.addProperty("href", FILE_PATH + "?id=" + id);
        attachment.addProperty("size", sizeText(content(file).length));
        return attachment;
    }

    /** Files the attachments of one GUID again under another (a forwarded or resent matter). */
    public static void copy(JsonObject data, String fromGuid, String toGuid) {
        for (Map.Entry<String, JsonElement> file : new ArrayList<>(files(data).entrySet())) {
            if (fromGuid.equals(Exchange.string(file.getValue().getAsJsonObject(), "guid"))) {
                JsonObject copy = file.getValue().getAsJsonObject().deepCopy();
                copy.addProperty("guid", toGuid);
                files(data).add(newId(), copy);
            }
        }
    }

    static JsonObject files(JsonObject data) {
        if (!data.has("files")) {
            data.add("files", new JsonObject());
        }
        return data.getAsJsonObject("files");
    }

    void upload(HttpExchange http) throws IOException {
        byte[] body = OaServer.readAll(http.getRequestBody());
        String contentType = http.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<String, String>();
        List<Object[]> uploads = new ArrayList<Object[]>();
        parseMultipart(body, contentType, fields, uploads);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            // A post with no file (a forward that only carries the mail's files) is a plain form.
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
        }
        String query = http.getRequestURI().getRawQuery();
        boolean mail = query != null && query.contains("type=mail");
        String session = server.sessionId(http);
        JsonObject reply;
        synchronized (server) {
            if (!server.signedIn(session)) {
                reply = Exchange.error("-1", "会话过期");
            } else {
                String guid = fields.get("attachmentGUID");
                if (guid == null || guid.isEmpty()) {
                    guid = UUID.randomUUID().toString();
                }
                JsonObject files = files(server.data());
                String deleted = fields.get("deleteFileIds");
                if (deleted != null) {
                    for (String id : deleted.split(",")) {
                        files.remove(id.trim());
                    }
                }
                for (Object[] upload : uploads) {
                    JsonObject file = new JsonObject();
                    file.addProperty("name", (String) upload[0]);
                    file.addProperty("guid", guid);
                    file.addProperty("base64", Base64.getEncoder().encodeToString((byte[]) upload[1]));
                    files.add(newId(), file);
                }
                String json = fields.get("json");
                if (mail || json == null || json.isEmpty()) {
                    if (mail) {
                        // The forwarded mail's files named in the json go along (EmailPart).
                        EmailPart.carryOver(server.data(), json, guid);
                    }
                    reply = Exchange.ok();
                } else {
                    JsonObject iq = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("iq");
                    String namespace = Exchange.string(iq, "namespace");
                    JsonObject request = iq.has("query") && iq.get("query").isJsonObject()
                            ? iq.getAsJsonObject("query") : new JsonObject();
                    reply = server.answer(namespace, request, session);
                }
                reply.addProperty("guidSave", guid);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("query", reply);
        JsonObject envelope = new JsonObject();
        envelope.add("iq", answer);
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        http.sendResponseHeaders(200, bytes.length);
        OutputStream out = http.getResponseBody();
        out.write(bytes);
        out.close();
    }

    void download(HttpExchange http) throws IOException {
        OaServer.readAll(http.getRequestBody());
        String id = parameter(http.getRequestURI().getRawQuery(), "id");
        JsonObject file;
        synchronized (server) {
            JsonObject files = files(server.data());
            file = id != null && files.has(id) ? files.getAsJsonObject(id).deepCopy() : null;
            // keyTool=1: the server's trust store, which the app fetches before its https requests.
            file = file == null && "1".equals(parameter(http.getRequestURI().getRawQuery(), "keyTool")) ? PushPart.keystoreFile() : file;
        }
        if (file == null) {
            http.sendResponseHeaders(404, -1);
            http.close();
            return;
        }
        byte[] content = content(file);
        int from = 0;
        int to = content.length - 1;
        int status = 200;
        String range = http.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            try {
                from = Integer.parseInt(bounds[0].trim());
                if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                    to = Math.min(to, Integer.parseInt(bounds[1].trim()));
                }
            } catch (NumberFormatException e) {
                from = 0;
            }
            if (from > to && content.length > 0) {
                http.getResponseHeaders().add("Content-Range", "bytes */" + content.length);
                http.sendResponseHeaders(416, -1);
                http.close();
                return;
            }
            status = 206;
            http.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }
        int length = Math.max(0, to - from + 1);
        http.getResponseHeaders().add("Content-Type", "application/octet-stream");
        http.getResponseHeaders().add("Accept-Ranges", "bytes");
        http.getResponseHeaders().add("Content-Disposition", "attachment; filename=\""
                + URLEncoder.encode(Exchange.string(file, "name"), "UTF-8") + "\"");
        http.sendResponseHeaders(status, length == 0 ? -1 : length);
        OutputStream out = http.getResponseBody();
        out.write(content, from, length);
        out.close();
    }

    private static byte[] content(JsonObject file) {
        if (file.has("base64")) {
            return Base64.getDecoder().decode(Exchange.string(file, "base64"));
        }
        return Exchange.string(file, "text").getBytes(StandardCharsets.UTF_8);
    }

    private static String newId() {
        return "f" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** The app's FileType code by the name's extension. */
    static int fileType(String name) {
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.matches("jpg|jpeg|png|gif|bmp")) {
            return 1;
        }
        if (ext.matches("amr|mp3|wav|aac|m4a")) {
            return 2;
        }
        if (ext.matches("mp4|3gp|avi")) {
            return 3;
        }
        if (ext.matches("doc|docx|txt|wps")) {
            return 4;
        }
        if (ext.matches("xls|xlsx")) {
            return 5;
        }
        return "pdf".equals(ext) ? 6 : 0;
    }

    private static String sizeText(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        return String.format(java.util.Locale.ROOT, "%.1fKB", bytes / 1024.0);
    }

    private static String parameter(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && name.equals(kv[0])) {
                return URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        return null;
    }

    /** Splits a multipart/form-data body into text fields and files {name, bytes}. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
            List<Object[]> uploads) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2);
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            if (filename != null) {
                uploads.add(new Object[] {filename, content});
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String piece : headers.split(";|\r\n")) {
            String[] kv = piece.trim().split("=", 2);
            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(key)) {
                String value = kv[1].trim();
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
