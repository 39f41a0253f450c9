/*
 * Binds to an external certificate-manager service over AIDL, reads the signing certificate and
 * requests CMS signatures, reporting each stage to one CertStatusListener. bind stores the context
 * and listener and starts binding. onServiceConnected keeps the stub and calls connect, which asks
 * the service to connect with serviceCallback. The service answers on binder threads, and
 * serviceCallback forwards each answer as a Message to handler, so listener methods run on the
 * handler's looper. A successful connection goes through loadKeyPairs and loadCertificate to
 * onCertificateVerified. keyPairName is set only on that path, so signData should follow it, and
 * its outcome returns through CMSSignNotify.
 */
package cn.telvobex.feoa.auth.login.support;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.feoa.commonality.util.StringUtils;

import com.belrerix.android.ctpasscertmgr.aidl.AsyncService;
import com.belrerix.android.ctpasscertmgr.aidl.AsyncServiceCallBack;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CtPassManager {

    private static CtPassManager instance;
    /**
     * Set to true when the service reports a successful connection. It is static, so it is shared
     * across the whole process.
     */
    static boolean connected = false;

    /**
     * Stub received in onServiceConnected. It is null until then, and in that case connect reports
     * error 1.
     */
    private AsyncService service;
    /**
     * First name returned by GetKeyPairNames. It is used both to read the certificate and to sign.
     */
    private String keyPairName;

    /**
     * Stays 1 in this class, so every signing request carries the same id, and CMSSignNotify
     * ignores a result tagged with any other id.
     */
    private int requestId = 1;

    private Context context;
    private CertStatusListener listener;

    public static CtPassManager getInstance() {
        if (instance == null) {
            instance = new CtPassManager();
        }
        return instance;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            FELog.infoTag("MainCTPass", "-->>>>ctp:11122");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FELog.infoTag("MainCTPass", "-->>>>ctp:111");
            CtPassManager.this.service = AsyncService.Stub.asInterface(service);
            connect();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String errmsg;
                switch (msg.what) {
                    // Sent by ConnectedNotify when the result is 0. It continues the chain by
                    // reading key pairs and then the certificate.
                    case 32769:
                        connected = true;
                        FELog.infoTag("LoginActivity", "-->>>>CTPass:连接服务耗时");
                        loadKeyPairs();
                        break;
                    case 32774:
                        listener.onError(4);
                        errmsg = msg.getData().getString("errmsg");
                        FELog.infoTag("MainCTPass", "-->>>>ctp--444cmss--P7签名证书获取失败"
                                + msg.getData().getInt("resultCode") + "\n" + errmsg);
                        break;
                    case 32773:
                        String signedData = (String) msg.obj;
                        FELog.infoTag("MainCTPass", "-->>>>ctp--444cmss--P7签名证书获取成功");
                        // An empty result or the literal text null is reported as an empty
                        // signature, error 3.
                        if (StringUtils.isNotEmpty(signedData) && !"null".equals(signedData)) {
                            listener.onCertificate(signedData);
                        } else {
                            listener.onError(3);
                        }
                        break;
                    case 32770:
                        errmsg = (String) msg.obj;
                        listener.onError(2);
                        FELog.infoTag("MainCTPass", "-->>>>ctp:333连接CTPass服务失败：" + errmsg);
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    private AsyncServiceCallBack.Stub serviceCallback = new AsyncServiceCallBack.Stub() {

        @Override
        public void PrvKeySignNotify(int arg0, int arg1, String msg, byte[] arg3) {
        }

        @Override
        public void ConnectedNotify(int result, String msg) {
            Message messageCallback = Message.obtain(CtPassManager.this.handler);
            if (result == 0) {
                messageCallback.what = 32769;
            } else {
                messageCallback.obj = msg;
                messageCallback.what = 32770;
            }
            handler.sendMessage(messageCallback);
        }

        @Override
        public void GetKeyPairNamesNotify(int arg0, int arg1, String arg2, String[] arg3) {
        }

        @Override
        public void CMSSignNotify(int requestID, int resultCode, String errmsg,
                                  byte[] P7CMSignedData) {
            // Only results for the current requestId are handled. On success the signed bytes go
            // through CertParser and are passed as obj. On failure the result code and the error
            // text travel in the Bundle, which handler reads only for that case.
            if (requestId == requestID) {
                Message messageCallback = Message.obtain(handler);
                Bundle messageData = new Bundle();
                messageData.putInt("resultCode", resultCode);
                if (resultCode == 0) {
                    messageCallback.what = 32773;
                    try {
                        messageCallback.obj = CertParser.parse(P7CMSignedData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    messageCallback.what = 32774;
                    messageData.putString("errmsg", errmsg);
                    messageCallback.setData(messageData);
                }
                handler.sendMessage(messageCallback);
            }
        }

        @Override
        public void UpdatePINNotify(int requestId, int resultCode, String errmsg) {
        }

    };


    /**
     * Keeps the context and listener, then binds the certificate service; once bound it
     * connects and reads the certificate, reporting to listener.
     */
    public void bind(Context context, CertStatusListener listener) {
        this.context = context;
        this.listener = listener;
        bindCertService();
    }

    private void bindCertService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.belrerix.android.ctpasscertmgr",
                "com.belrerix.android.ctpasscertmgr.aidl.impl.CTPassCertMgrService"));
        intent.setAction("com.belrerix.android.ctpasscertmgr.aidl.CTPASSCERTMGR_SERVICE");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Calls onConnecting first, then either reports error 1 or asks the service to connect. If
     * that call throws, a fresh bind starts, and its onServiceConnected calls connect again.
     */
    public void connect() {
        listener.onConnecting();

        if (service == null) {
            listener.onError(1);
        } else {
            // 启动连接证书管理服务
            try {
                FELog.infoTag("MainCTPass", "-->>>>ctp:222");
                service.Async_ConnectService(serviceCallback);
            } catch (Exception e) {
                bindCertService();
                e.printStackTrace();
            }
        }

    }

    private void loadKeyPairs() {
        String[] pairNames;
        try {
            // Only the first returned name is used. A null or empty list is error 5, and any
            // exception here is error 6.
            pairNames = service.GetKeyPairNames(2);
            if (pairNames != null && pairNames.length > 0) {
                StringBuffer sbBuffer = new StringBuffer();
                for (int i = 0; i < pairNames.length; i++) {
                    sbBuffer.append(pairNames[i] + "\n");
                }
                keyPairName = pairNames[0];
                loadCertificate();
            } else {
                listener.onError(5);
            }
        } catch (Exception e) {
            listener.onError(6);
            e.printStackTrace();
        }
    }

    private void loadCertificate() {
        byte[] certBytes;
        try {
            certBytes = service.GetCertificate(keyPairName);
            if (certBytes == null) {
                listener.onError(7);
                FELog.infoTag("MainCTPass", "-->>>>ctp:aaa证书:" + "没有读取证书权限或证书不存在");
            } else {
                // Parses the raw bytes as X.509 through the BC provider. Null bytes are error 7, a
                // certificate with no subject is error 8, and any service or parse failure is
                // error 9.
                X509Certificate x509Certificate = (X509Certificate) CertificateFactory
                        .getInstance("X.509", "BC")
                        .generateCertificate(new ByteArrayInputStream(certBytes));
                if (x509Certificate.getSubjectDN() != null) {
                    String subject = x509Certificate.getSubjectDN().getName();
                    listener.onCertificateVerified();
                    FELog.infoTag("MainCTPass", "-->>>>ctp:aaa证书2:" + subject);
                } else {
                    listener.onError(8);
                    FELog.infoTag("MainCTPass", "-->>>>ctp:aaa证书为空:");
                }
            }
        } catch (Exception e) {
            listener.onError(9);
            e.printStackTrace();
        }
    }

    /**
     * data must be non-null, and keyPairName must already come from a finished loadCertificate
     * chain. Empty text is error 10. Otherwise the text is sent as UTF-8 bytes and the result
     * arrives in CMSSignNotify; if sending throws, the error is 11.
     */
    public void signData(String data) {
        if (data.length() == 0) {
            listener.onError(10);
            FELog.infoTag("MainCTPass", "-->>>>ctp:999:签名原文不为空");
        } else {
            try {
                FELog.infoTag("MainCTPass", "-->>>>ctp:999:签名原文:" + data + "--key:" + keyPairName);
                service.Async_PrvKeyCMSSign(requestId, keyPairName, data.getBytes("utf-8"), true, null);
            } catch (Exception e) {
                listener.onError(11);
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears context, so a second call does nothing and bind must run again before the service is
     * bound anew.
     */
    public void unbind() {
        if (connection != null && context != null) {
            context.unbindService(connection);
            context = null;
            Log.i("CTPassCertMgr_Service", "-->>>>unBind Success!");
        }
    }

}
