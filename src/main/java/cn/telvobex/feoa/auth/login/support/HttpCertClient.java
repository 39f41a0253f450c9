/*
 * Posts a request to a server's mobile servlet and prepares the TLS trust material it needs.
 * startRequest and onKeystoreDownloaded both call postMobileRequest, which posts through
 * ApiClient, and responseHandler passes the outcome to the optional RequestCallback.
 * downloadKeystore fetches a server keystore into the storage folder. Whether or not that download
 * works, it then calls onKeystoreDownloaded, which loads the file into ApiClient when the file
 * exists and then posts. applyTrustedSsl configures an HTTPS connection from the same file, or
 * from a bundled asset when the file is absent.
 */
package cn.telvobex.feoa.auth.login.support;

import android.util.Log;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.download.DownLoadService;
import cn.telvobex.android.library.utility.download.DownloadListener;
import cn.telvobex.android.library.utility.download.model.DownloadTaskInfo;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ServerResponseHandler;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.collaboration.utility.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class HttpCertClient {

    private com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams();
    /**
     * Optional. When it is null, the outcome is dropped after the handler's own superclass
     * handling.
     */
    private RequestCallback callback;

    public interface RequestCallback {
        void onRequestSucceeded(String result);

        void onRequestFailed();
    }

    public HttpCertClient() {

    }

    public void startRequest(UserBean userBean) {
        ApiClient.initSsl("assets");
        postMobileRequest(true, userBean.getServerAddress(), userBean.getServerPort());
    }

    public void postMobileRequest(boolean https, String address, String port) {
        String httpsUrl = (https ? "https" : "http") + "://" + address + ":" + port + "/servlet/mobileServlet";
        FELog.infoTag("dd---正式请求地址", httpsUrl);

        ApiClient.postToUrl(httpsUrl, requestParams, this.responseHandler);
    }

    /**
     * Builds a TLS context that trusts only the certificates in the BKS store, preferring the
     * downloaded FEkey.keystore over the bundled fekey.keystore asset, and keeps the platform's
     * default hostname check. conn must be an HttpsURLConnection. A plain HTTP connection, a
     * missing asset or an unreadable store throws inside the try, and the exception is only
     * logged.
     */
    public static void applyTrustedSsl(HttpURLConnection conn) {
        try {
            KeyStore trustStore = KeyStore.getInstance("BKS");
            File file = new File(AppInfo.getStoragePath() + File.separator + "FEkey.keystore");
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    trustStore.load(fis, "KEYSTORE_PASSWORD".toCharArray());
                } finally {
                    fis.close();
                }
            } else {
                InputStream in = FEApplication.getAppContext().getResources().getAssets().open("fekey.keystore");
                trustStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
                in.close();
            }
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(trustStore);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, trustFactory.getTrustManagers(), null);
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };
            ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
            ((HttpsURLConnection) conn).setSSLSocketFactory(ctx.getSocketFactory());
        } catch (Exception e) {
            Log.i("Test", "-->>>>exception:" + e.getMessage());
        }

    }

    ServerResponseHandler responseHandler = new ServerResponseHandler() {
        @Override
        public void onFailure(Throwable throwable, String s) {
            super.onFailure(throwable, s);
            if (HttpCertClient.this.callback != null) {
                HttpCertClient.this.callback.onRequestFailed();
            }

        }

        @Override
        public void onSuccess(String result) {
            FELog.infoTag("httpUtils", "-->>>>success-1-:");
            if (HttpCertClient.this.callback != null) {
                HttpCertClient.this.callback.onRequestSucceeded(result);
            }
        }
    };

    /**
     * Deletes any earlier copy so a stale keystore is not picked up. It also removes task 1 before
     * adding the new task under the same id, so only one keystore download is tracked.
     */
    public void downloadKeystore(final String address, final String port) {
        String httpsUrl = "https://" + address + ":" + port + "/servlet/mobileAttachmentServlet?keyTool=1";
        FELog.infoTag("dd--httpsurl", httpsUrl);
        final File file = new File(AppInfo.getStoragePath() + File.separator + "FEkey.keystore");
        if (file.exists()) {
            file.delete();
        }
        DownLoadService.getInstance().removeTask("1");
        DownLoadService.getInstance().addTaskWithPath("1", httpsUrl, "FEkey.keystore", file.getAbsolutePath());
        DownLoadService.getInstance().setTaskListener("1", new DownloadListener() {
            @Override
            public void onStart(DownloadTaskInfo downloadTask) {
            }

            @Override
            public void onProgress(DownloadTaskInfo downloadTask, boolean isShowProgress) {
            }

            @Override
            public void onSuccess(DownloadTaskInfo downloadTask) {
                onKeystoreDownloaded(address, port);
                FELog.infoTag("dd-https", "请求成功！");
            }

            // A failed download may leave a partial file. Deleting it makes onKeystoreDownloaded
            // skip initSsl and post with whatever SSL setup ApiClient already has.
            @Override
            public void onError(DownloadTaskInfo downloadTask) {
                if (file.exists()) {
                    file.delete();
                }
                onKeystoreDownloaded(address, port);
            }

            @Override
            public void onStop(DownloadTaskInfo downloadTask, boolean isDeleteFile) {
            }
        });
    }

    /**
     * Posts over HTTPS in every case. Only when the keystore file exists is ApiClient first
     * initialised with it.
     */
    public void onKeystoreDownloaded(String address, String port) {
        File file = new File(AppInfo.getStoragePath() + File.separator + "FEkey.keystore");
        if (file.exists()) {
            ApiClient.initSsl(file.getAbsolutePath());
            FELog.infoTag("dd---下载后", "证书加载成功！" + file.toString());
        }

        postMobileRequest(true, address, port);
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
