package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The OA server stand-in over https: a TLS front on its own loopback port that passes every
 * request on to the plain server and its answer back. Its key and self-made certificate are in
 * tls.p12 beside this class (CN=localhost, also valid for the loopback address); the trust store
 * the server hands out (keyTool=1) and the app's bundled fekey.keystore hold that certificate.
 */
public class TlsFront {
    private static final char[] PASSWORD = "oaserver".toCharArray();
    private static final List<String> PASSED_HEADERS = Arrays.asList("Cookie", "Content-Type", "Range");
    private static final List<String> RETURNED_HEADERS = Arrays.asList("Set-Cookie", "Content-Type",
            "Content-Range", "Content-Disposition", "Accept-Ranges");

    private final HttpsServer server;
    private final OaServer target;

    public TlsFront(OaServer target) throws Exception {
        this.target = target;
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::forward);
    }

    public TlsFront start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = TlsFront.class.getResourceAsStream("tls.p12");
        try {
            store.load(in, PASSWORD);
        } finally {
            in.close();
        }
        return store;
    }

    /** The server's certificate, the one its TLS front presents. */
    static X509Certificate certificate() {
        try {
            return (X509Certificate) keyStore().getCertificate("oaserver");
        } catch (Exception e) {
            throw new IllegalStateException("no server certificate", e);
        }
    }

    private void forward(HttpExchange http) throws IOException {
        URL url = new URL("http://" + target.getAddress() + ":" + target.getPort() + http.getRequestURI());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(http.getRequestMethod());
        for (String name : PASSED_HEADERS) {
            String value = http.getRequestHeaders().getFirst(name);
            if (value != null) {
                connection.setRequestProperty(name, value);
            }
        }
        byte[] body = OaServer.readAll(http.getRequestBody());
        if (body.length > 0) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        byte[] answer = in == null ? new byte[0] : OaServer.readAll(in);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && RETURNED_HEADERS.contains(header.getKey())) {
                for (String value : header.getValue()) {
                    http.getResponseHeaders().add(header.getKey(), value);
                }
            }
        }
        http.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = http.getResponseBody();
        out.write(answer);
        out.close();
    }
}
