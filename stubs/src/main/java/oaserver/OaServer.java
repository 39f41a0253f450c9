package oaserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the OA server, which can't be had here: a small working server on 127.0.0.1 that
 * speaks the app's protocol. A POST to /servlet/mobileServlet carries one form field "json" =
 * {"iq":{"namespace":..., "query":{...}}}; the answer is {"iq":{"namespace":...,"query":{"errorCode":..,
 * "errorMessage":.., ...}}}. A POST without "json" (heartbeat, reachability probe) gets 200.
 * Its state starts from the data file data.json beside this class (users with passwords, the module
 * list, list items per list type) and follows the requests that change it. Sessions are cookies.
 * Each area of the app has its own Part, which answers that area's namespaces.
 * Run alone: java oaserver.OaServer [port]
 */
public class OaServer {

    private final HttpServer server;
    private final JsonObject data;
    /** session id -> user entry of the data file */
    private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
    private int probes;
    /** Namespaces answered without a session. */
    private static final List<String> OPEN = Arrays.asList("LoginRequest", "TCPassRequest");
    private final List<Part> parts = Arrays.<Part>asList(new CorePart(), new MeetingPart(), new LocationPart(), new ListPart(), new AddressBookPart(), new CollaborationPart(), new EmailPart(), new NewsPart(this), new CommonWordsPart(), new FormPart(), new PushPart());

    public OaServer(int port) throws IOException {
        InputStream in = OaServer.class.getResourceAsStream("data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/servlet/mobileServlet", this::handleMobile);
        FilePart files = new FilePart(this);
        server.createContext(FilePart.UPLOAD_PATH, files::upload);
        server.createContext(FilePart.FILE_PATH, files::download);
        server.createContext(CollaborationPart.PAGE_PATH, http -> CollaborationPart.page(this, http));
        server.createContext(NewsPart.REPORT_PATH, new NewsPart(this)::reportPage);
        server.createContext(FormPart.PAGE_PATH, http -> FormPart.page(this, http));
        server.createContext(AddressBookPart.BOOK_PATH, http -> AddressBookPart.book(this, http));
        server.createContext(MeetingPart.CONTENT_PATH, http -> MeetingPart.content(this, http));
    }

    /** POSTs without "json" (heartbeats, reachability probes) answered so far. */
    public synchronized int probes() {
        return probes;
    }

    public OaServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the app's settings take: host and port. */
    public String getAddress() {
        return server.getAddress().getAddress().getHostAddress();
    }

    JsonObject data() {
        return data;
    }

    /** Starts a session for the user; the answer carries its cookie. */
    String signIn(JsonObject user) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        return session;
    }

    void signOut(String session) {
        sessions.remove(session);
    }

    private void handleMobile(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String json = form.get("json");
        if (json == null) {
            synchronized (this) { probes++; }
            send(exchange, 200, "");
            return;
        }
        JsonObject iq = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("iq");
        String namespace = iq.has("namespace") ? iq.get("namespace").getAsString() : "";
        JsonObject query = iq.has("query") && iq.get("query").isJsonObject()
                ? iq.getAsJsonObject("query") : new JsonObject();
        JsonObject reply;
        String session = sessionId(exchange);
        synchronized (this) {
            JsonObject user = session == null ? null : sessions.get(session);
            reply = dispatch(namespace, query, new Exchange(this, user, session));
        }
        if (reply.has("session")) {
            exchange.getResponseHeaders().add("Set-Cookie",
                    "JSESSIONID=" + reply.remove("session").getAsString() + "; Path=/");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("namespace", namespace);
        answer.add("query", reply);
        JsonObject envelope = new JsonObject();
        envelope.add("iq", answer);
        send(exchange, 200, envelope.toString());
    }

    private JsonObject dispatch(String namespace, JsonObject query, Exchange exchange) {
        if (exchange.user() == null && !OPEN.contains(namespace)) {
            return Exchange.error("-1", "会话过期");
        }
        for (Part part : parts) {
            JsonObject reply = part.answer(namespace, query, exchange);
            if (reply != null) {
                return reply;
            }
        }
        return Exchange.error("1", "不支持的请求: " + namespace);
    }

    /** Answers one request for the session's user, as on /servlet/mobileServlet (the upload servlet's "json"). */
    synchronized JsonObject answer(String namespace, JsonObject query, String session) {
        JsonObject user = session == null ? null : sessions.get(session);
        return dispatch(namespace, query, new Exchange(this, user, session));
    }

    /** The data file's entry of the session's user, or null. */
    synchronized JsonObject user(String session) {
        return session == null ? null : sessions.get(session);
    }

    synchronized boolean signedIn(String session) {
        return session != null && sessions.containsKey(session);
    }

    String sessionId(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && "JSESSIONID".equals(pair[0])) {
                return pair[1];
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The whole stream, which is then closed. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        OaServer server = new OaServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("OA server stand-in on http://" + server.getAddress() + ":" + server.getPort());
    }
}
