/*
 * An Apache SSLSocketFactory that makes its sockets from its own TLS context instead of the
 * parent's. Server chains are accepted when the given trust store trusts them, and otherwise when
 * the platform's default store does; client chains are checked against the platform store only.
 * ApiClient.initSsl builds one from a loaded BKS store and installs it on the shared client.
 */
package cn.telvobex.android.shared.utility;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSSLSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run after super(truststore) and before the constructor body, so the
     * context exists when init is called below.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSSLSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory storeFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        storeFactory.init(truststore);
        TrustManagerFactory systemFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted CAs.
        systemFactory.init((KeyStore) null);
        final X509TrustManager storeTrustManager = findX509TrustManager(storeFactory);
        final X509TrustManager systemTrustManager = findX509TrustManager(systemFactory);

        TrustManager tm = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                systemTrustManager.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    // A chain signed by a certificate in the given store passes here. A chain from
                    // a public CA throws, and the platform check then decides; if that also fails,
                    // its exception reaches the caller.
                    storeTrustManager.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    systemTrustManager.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                X509Certificate[] storeIssuers = storeTrustManager.getAcceptedIssuers();
                X509Certificate[] systemIssuers = systemTrustManager.getAcceptedIssuers();
                // Both lists are joined with the store's issuers first: 2 store certificates plus
                // 150 system ones give an array of 152.
                X509Certificate[] issuers = new X509Certificate[storeIssuers.length + systemIssuers.length];
                System.arraycopy(storeIssuers, 0, issuers, 0, storeIssuers.length);
                System.arraycopy(systemIssuers, 0, issuers, storeIssuers.length, systemIssuers.length);
                return issuers;
            }

        };

        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {
        // Both socket methods go through the custom context, so the combined trust manager applies
        // to every connection this factory opens.
        return sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Takes the first X509TrustManager the factory offers; if there is none, the KeyStoreException
     * passes up through the constructor.
     */
    private static X509TrustManager findX509TrustManager(TrustManagerFactory factory) throws KeyStoreException {
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

}
