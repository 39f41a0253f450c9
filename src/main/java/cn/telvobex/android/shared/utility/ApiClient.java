/*
 * Sends the app's JSON requests through one shared asynchronous HTTP client, kept in static state
 * along with the base URL and session token. sendRequest wraps a content object in a Request, adds
 * device details for logins, and posts it as a form field to the servlet path under the base URL;
 * postToUrl posts caller-built parameters instead. initSsl and setInterceptor change the shared
 * client, so they affect every later request, and setServerUrl has to run before any request built
 * from the base URL. syncCookies copies the client's cookies into the WebView cookie store.
 */
package cn.telvobex.android.shared.utility;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.protocol.entity.LoginRequest;
import cn.telvobex.android.protocol.entity.base.Request;
import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class ApiClient {
    /**
     * Empty until setServerUrl runs, so earlier requests post to the bare servlet path with no
     * host.
     */
    private static String serverUrl = "";
    private static String sessionToken = "";
    /**
     * A single client, so its cookie store, SSL factory and interceptors are shared by all
     * requests.
     */
    private static com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
    private static Gson gson = new Gson();

    static {
        // loopj 1.4.4 reaches a response handler from the main thread only through a weak
        // reference, so a garbage collection before the main thread took up an answer lost it.
        // Each request, which holds its handler, is kept by a message queued behind its answers.
        httpClient.setThreadPool(new java.util.concurrent.ThreadPoolExecutor(10, 10, 0L,
                java.util.concurrent.TimeUnit.MILLISECONDS, new java.util.concurrent.LinkedBlockingQueue<Runnable>()) {
            // Ten fixed threads and an unbounded queue, so requests beyond ten wait instead of
            // being rejected.
            @Override
            public java.util.concurrent.Future<?> submit(final Runnable request) {
                return super.submit(new Runnable() {
                    @Override
                    public void run() {
                        request.run();
                        // The Handler has no callback and does nothing with the message; the
                        // message only keeps the finished request reachable until the main thread
                        // handles it.
                        new android.os.Handler(android.os.Looper.getMainLooper()).obtainMessage(0, request).sendToTarget();
                    }
                });
            }
        });
    }

    /**
     * For a LoginRequest the envelope also carries the model string resource, the OS release, the
     * screen size as "width,height" (such as "1080,1920") and the app's versionName.
     */
    public static <K extends RequestContent, T extends ResponseContent> void sendRequest(K content, ModelResponseHandler<T> httpResponseHandler) {
        Request<K> request = new Request<K>();
        try {

            if (content instanceof LoginRequest) {
                request.setModel(FEApplication.getAppContext().getResources().getString(R.string.model));
                request.setMobileVersion(Build.VERSION.RELEASE);
                request.setResolution(FEApplication.getScreenWidth() + "," + FEApplication.getScreenHeight());
                PackageInfo packageInfo = FEApplication.getAppContext().getPackageManager().getPackageInfo(FEApplication.getAppContext().getPackageName(), 0);
                request.setVersion(packageInfo.versionName);
            }

        } catch (Exception e) {
            // A failed lookup, such as the package query, is only printed; the request is still
            // sent with the fields set so far.
            e.printStackTrace();
        }
        request.setReqContent(content);

        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        StringBuffer str = new StringBuffer("{\"iq\":");
        str.append(gson.toJson(request)).append("}");
        FELog.infoTag("FEClient", "请求内容--->>>> length " + str.length());
        params.put("json", str.toString());
        httpClient.post(serverUrl + "/servlet/mobileServlet?", params, httpResponseHandler);
    }

    /**
     * Loads a BKS trust store and installs a TrustAllSSLSocketFactory built on it, so later HTTPS
     * requests use it; any failure is only logged, and the client keeps its earlier SSL setup.
     */
    public static void initSsl(String path) {
        try {
            FELog.infoTag("dd--path:", path);
            AssetManager am = FEApplication.getAppContext().getResources().getAssets();
            KeyStore trusted = KeyStore.getInstance("BKS");
            InputStream in = null;
            // A downloaded trust store (a file path) is used when it exists; else the bundled one.
            in = new java.io.File(path).isFile() ? new java.io.FileInputStream(path) : am.open("fekey.keystore");
            try {
                trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                in.close();
            }
            TrustAllSSLSocketFactory factory = new TrustAllSSLSocketFactory(trusted);
            httpClient.setSSLSocketFactory(factory);

        } catch (Exception e) {
            Log.i("Test", "-->>>>exception:" + e.getMessage());
        }
    }

    /**
     * Each call adds another interceptor to the underlying DefaultHttpClient; earlier ones keep
     * running on every request.
     */
    public static void setInterceptor(org.apache.http.HttpRequestInterceptor interceptor) {
        ((org.apache.http.impl.client.DefaultHttpClient) httpClient.getHttpClient()).addRequestInterceptor(interceptor);
    }

    public static void postToUrl(String url, com.loopj.android.http.RequestParams params, com.loopj.android.http.AsyncHttpResponseHandler httpResponseHandler) {
        url = resolveUrl(url);
        httpClient.post(url, params, httpResponseHandler);
    }

    public static String resolveUrl(String url) {
        return "".equals(url) ? serverUrl + url + "/servlet/mobileServlet?" : url;
    }

    /**
     * 设置cookie
     *
     * @param context
     */
    public static List<Cookie> syncCookies(Activity context) {
        // Each cookie of the shared client goes into the WebView CookieManager under the user's
        // URL as "name=value; domain=d" (e.g. "sid=abc; domain=host"), with a sync after each one.
        // The returned list is null when the client has no store, and it may be empty.
        FEApplication application = (FEApplication) context.getApplication();
        UserInfo userInfo = application.getUserInfo();

        List<Cookie> cookies = null;
        CookieStore store = ((org.apache.http.impl.client.DefaultHttpClient) httpClient.getHttpClient()).getCookieStore();
        if (store != null) {
            cookies = store.getCookies();
            if (!cookies.isEmpty()) {
                for (int index = 0; index < cookies.size(); index++) {
                    CookieSyncManager.createInstance(context);
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookieString = cookies.get(index).getName() + "="
                            + cookies.get(index).getValue() + "; domain="
                            + cookies.get(index).getDomain();
                    cookieManager.setCookie(userInfo.getUrl(), cookieString);
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
        return cookies;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        ApiClient.serverUrl = serverUrl;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setSessionToken(String sessionToken) {
        ApiClient.sessionToken = sessionToken;
    }

    public static boolean isNetworkAvailable() {
        String target = "www.baidu.com";
        String result = null;
        try {
            // -c 1 :表示发送一次ping包  -w 8表示设置8秒超时 单位为秒
            String command = "/system/bin/ping -c 1 -w " + 8 + " " + target;
            // waitFor blocks the caller until ping exits, up to about 8 seconds. Exit status 0
            // means reachable; any other status, an exec failure or an interruption gives false,
            // and result only feeds the final log line.
            Process pingProcess = Runtime.getRuntime().exec(command);
            int status = pingProcess.waitFor();
            FELog.debugTag("dddd", "status---->" + status);
            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
            return false;
        } catch (InterruptedException e) {
            result = "InterruptedException";
            return false;
        } finally {
            Log.d("----result---", "result = " + result);
        }
        return false;
    }
}
