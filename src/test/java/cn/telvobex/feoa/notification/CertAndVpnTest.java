package cn.telvobex.feoa.notification;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.feoa.AppFlow;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.NetIPSettingActivity;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;

import com.belrerix.android.ctpasscertmgr.aidl.impl.CTPassCertMgrService;
import com.belrerix.android.simkeymgr.aidl.ChinaMobileSimAuth;
import com.belrerix.android.simkeymgr.aidl.impl.SIMKeyMgrService;
import com.midadex.ukeyesurfing.aidl.GetCertOprResult;
import com.midadex.ukeyesurfing.aidl.KeyServiceProxy;
import com.midadex.ukeyesurfing.service.UkeyService;
import com.sangfor.ssl.SangforAuth;

import cn.telvobex.feoa.auth.login.support.HttpCertClient;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import oaserver.TlsFront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Certificate quick login through the cert-manager app, the SSL VPN before login (account or
 * SIM), the VPN parameters dialog, and the SIM-key and USB-key service proxies, each against its
 * stand-in service bound through the host.
 */
@RunWith(RobolectricTestRunner.class)
public class CertAndVpnTest extends AppFlow {

    private Application app;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        SangforAuth.getInstance().vpnQuit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Makes the host bind this intent to the stand-in service of the given class. */
    private void serve(Intent intent, Class<? extends android.app.Service> type) {
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        ComponentName name = intent.getComponent() != null ? intent.getComponent()
                : new ComponentName(intent.getPackage(), type.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
    }

    private static void store(String loginName, String password, boolean vpn, String vpnLogin, String vpnPassword) {
        UserBean user = UserTableUtils.find();
        user.setLoginName(loginName);
        user.setPassword(password);
        user.setSavePassword(password != null);
        user.setVpn(vpn);
        user.setVpnLogin(vpnLogin);
        user.setVpnPassword(vpnPassword);
        UserTableUtils.insert(user);
    }

    private static boolean isMain(Intent next) {
        String name = next.getComponent().getClassName();
        return name.endsWith("FEMainActivity") || name.endsWith("GuideActivity");
    }

    @Test
    public void certificateAppSignsTheServersRandomAndLogsIn() throws Exception {
        String pkg = "com.belrerix.android.ctpasscertmgr";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        store("zhangsan", null, false, null, null);
        // The cert manager's service does not answer: the login falls back to the password.
        LoginActivity fallback = open(LoginActivity.class, new Intent());
        settle(100);
        ((EditText) fallback.findViewById(R.id.txt_password)).setText("123456");
        fallback.findViewById(R.id.btn_login).performClick();
        assertTrue(isMain(waitForStart(fallback)));
        store("zhangsan", null, false, null, null);

        Intent bind = new Intent("com.belrerix.android.ctpasscertmgr.aidl.CTPASSCERTMGR_SERVICE");
        bind.setComponent(new ComponentName(pkg, "com.belrerix.android.ctpasscertmgr.aidl.impl.CTPassCertMgrService"));
        serve(bind, CTPassCertMgrService.class);

        LoginActivity login = open(LoginActivity.class, new Intent());
        assertTrue(isMain(waitForStart(login)));
        assertEquals("1001", ((FEApplication) app).getUserInfo().getUserID());
    }

    @Test
    public void vpnAccountConnectsBeforeTheLogin() throws Exception {
        store("zhangsan", "123456", true, "vpnuser", "vpnpass");
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(isMain(waitForStart(login)));
    }

    @Test
    public void vpnWithoutAccountSignsWithTheSimAndWaitsForIt() throws Exception {
        store("zhangsan", "123456", true, "", "");
        LoginActivity login = open(LoginActivity.class, new Intent());
        settle(200);
        assertEquals("请检查sim卡是否正确安装", ShadowToast.getTextOfLatestToast());
        // No VPN: the login waits for it and nothing follows.
        login.findViewById(R.id.btn_login).performClick();
        settle(1000);
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860012345678901234");
        login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(isMain(waitForStart(login)));
    }

    @Test
    public void vpnDialogKeepsTheParametersOrTurnsTheVpnOff() throws Exception {
        NetIPSettingActivity settings = open(NetIPSettingActivity.class, new Intent());
        CheckBox vpn = (CheckBox) settings.findViewById(R.id.setting_vpn);
        vpn.setChecked(true);
        settle(300);
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("vpn");
        // Confirm with every field empty: the VPN is turned off again.
        dialog.getDialog().findViewById(R.id.tvConfirm).performClick();
        settle(300);
        assertFalse(vpn.isChecked());

        vpn.setChecked(true);
        settle(300);
        dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("vpn");
        ((EditText) dialog.getDialog().findViewById(R.id.etVPNHost)).setText(" vpn.example.com ");
        ((EditText) dialog.getDialog().findViewById(R.id.etVPNPort)).setText("443");
        ((EditText) dialog.getDialog().findViewById(R.id.etVPNAccount)).setText("vpnuser");
        ((EditText) dialog.getDialog().findViewById(R.id.etVPNPassword)).setText("vpnpass");
        dialog.getDialog().findViewById(R.id.tvConfirm).performClick();
        settle(300);
        settings.findViewById(R.id.toolBarRightTextView).performClick();
        UserBean stored = UserTableUtils.find();
        assertTrue(stored.isVpn());
        assertEquals("vpn.example.com", stored.getVpnAddress());
        assertEquals("vpnuser", stored.getVpnLogin());
    }

    @Test
    public void simKeyAndUsbKeyProxiesTalkToTheirServices() throws Exception {
        Intent sim = new Intent("com.belrerix.android.simkeymgr.aidl.SIMKEYMGR_SERVICE");
        sim.setPackage("com.belrerix.android.ctpasscertmgr");
        serve(sim, SIMKeyMgrService.class);
        final List<Message> results = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(Message.obtain(msg));
            }
        };
        ChinaMobileSimAuth auth = ChinaMobileSimAuth.getInstance();
        auth.register(app);
        auth.registerHandle(handler);
        auth.commitHandleForConnectionCallback(handler);
        assertTrue(auth.bindservice());
        settle(100);
        auth.connectservice();
        settle(100);
        auth.getKeyPairName();
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(auth.getCert()));
        assertEquals("CN=SIM-sign", cert.getSubjectX500Principal().getName());
        auth.getP7Sign("123456".getBytes("UTF-8"));
        settle(100);
        List<Integer> codes = new ArrayList<>();
        for (Message m : results) {
            codes.add(m.what);
        }
        assertTrue(codes.toString(), codes.contains(ChinaMobileSimAuth.MSG_BINDSERVER_CONNECTED));
        assertTrue(codes.toString(), codes.contains(ChinaMobileSimAuth.MSG_CONNECTED));
        assertTrue(codes.toString(), codes.contains(ChinaMobileSimAuth.MSG_CMSSIGN_OK));

        Intent ukey = new Intent("com.midadex.ukeyesurfing.service.UkeyService");
        ukey.setPackage("com.midadex.ukeyesurfing");
        serve(ukey, UkeyService.class);
        KeyServiceProxy proxy = KeyServiceProxy.getInstance();
        proxy.bindKeyService(app);
        settle(100);
        assertEquals(UkeyService.VERSION, proxy.getVersion());
        assertEquals(100, proxy.getCertificate("0000").getResultCode());
        GetCertOprResult result = proxy.getCertificate(UkeyService.DEFAULT_PIN);
        assertEquals(0, result.getResultCode());
        assertNotNull(result.getCertificate());
    }

    @Test
    public void httpsServerIsCheckedAndItsTrustStoreDownloaded() throws Exception {
        TlsFront front = new TlsFront(server).start();
        try {
            UserBean user = UserTableUtils.find();
            user.setServerAddress("localhost");
            user.setServerPort(String.valueOf(front.getPort()));
            user.setHttps(true);
            UserTableUtils.insert(user);
            int probes = server.probes();
            // The login screen first reaches the server over https with the bundled trust store.
            LoginActivity login = fillLogin("zhangsan", "123456");
            for (int i = 0; i < 40 && server.probes() == probes; i++) {
                settle(50);
            }
            assertTrue(server.probes() > probes);
            login.findViewById(R.id.btn_login).performClick();
            assertTrue(isMain(waitForStart(login)));

            // The server's trust store is fetched, kept and used for the next https request.
            final List<String> answers = new ArrayList<>();
            HttpCertClient client = new HttpCertClient();
            client.setCallback(new HttpCertClient.RequestCallback() {
                @Override
                public void onRequestSucceeded(String result) {
                    answers.add("ok");
                }

                @Override
                public void onRequestFailed() {
                    answers.add("failed");
                }
            });
            client.downloadKeystore("localhost", String.valueOf(front.getPort()));
            for (int i = 0; i < 150 && answers.isEmpty(); i++) {
                settle(50);
            }
            assertEquals("[ok]", answers.toString());
            assertTrue(new java.io.File(AppInfo.getStoragePath(), "FEkey.keystore").length() > 0);
        } finally {
            front.stop();
        }
    }
}
