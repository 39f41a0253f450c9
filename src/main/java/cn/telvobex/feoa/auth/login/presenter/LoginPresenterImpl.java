package cn.telvobex.feoa.auth.login.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.protocol.entity.LoginRequest;
import cn.telvobex.android.protocol.entity.LoginResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.DeviceUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.HeartbeatTimer;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.LoginContract;
import cn.telvobex.feoa.auth.login.model.TCPassRequest;
import cn.telvobex.feoa.auth.login.model.TCPassResponse;
import cn.telvobex.feoa.auth.login.support.CertStatusListener;
import cn.telvobex.feoa.auth.login.support.CtPassManager;
import cn.telvobex.feoa.auth.login.support.HttpCertClient;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;
import cn.telvobex.feoa.more.GuideActivity;
import cn.telvobex.feoa.notification.service.BoostStartService;

/**
 * 登录逻辑: signs in against the server set on the settings screen and, on success, sets up the
 * session (application user and flags, server URL, stored login record, preferences) and opens
 * the guide on first run, else the main screen.
 */
public class LoginPresenterImpl implements LoginContract.LoginPresenter {
    /**
     * Package of the CTPass certificate manager app; certificate login is used when it is
     * installed.
     */
    private static final String CERT_APP_PACKAGE = "com.belrerix.android.ctpasscertmgr";

    private final LoginContract.LoginView view;
    private final Context context;
    private final FEApplication app;

    /**
     * The stored login record; never null.
     */
    private UserBean currentUser;
    private UserInfo userInfo;

    private boolean loading = false;
    private boolean vpnReady = false;
    private boolean quickLogin = false;
    /**
     * A login asked for while the VPN was not ready; retryLogin sends it.
     */
    private boolean loginPending = false;
    private String pendingSignedData;
    private boolean keystoreRequested = false;
    /**
     * Counts the logins sent; an answer whose number is no longer current was cancelled.
     */
    private int loginSerial = 0;

    /**
     * The screen size travels with the login request (ApiClient adds it), so displayMetrics is
     * not kept.
     */
    public LoginPresenterImpl(LoginContract.LoginView view, DisplayMetrics displayMetrics) {
        this.view = view;
        this.context = view instanceof Context ? (Context) view : FEApplication.getAppContext();
        this.app = (FEApplication) context.getApplicationContext();
        this.currentUser = UserTableUtils.find();
    }

    @Override
    public void init() {
        currentUser = UserTableUtils.find();
        view.setLoginNameInput(currentUser.getLoginName());
        view.setPassword(currentUser.isSavePassword() ? currentUser.getPassword() : "");
        view.loadBackground("", "");
        DeviceUtils.setVpnEnabled(currentUser.isVpn());
        view.setVpnMode(currentUser.isVpn());

        quickLogin = isCertAppInstalled() && view instanceof CertStatusListener;
        if (quickLogin) {
            CtPassManager.getInstance().bind(context, (CertStatusListener) view);
            return;
        }
        view.showLoginForm();
        if (currentUser.isAutoLogin() && currentUser.isSavePassword()
                && StringUtils.isNotEmpty(currentUser.getLoginName())
                && StringUtils.isNotEmpty(currentUser.getPassword())) {
            attemptLogin();
        }
    }

    @Override
    public void attemptLogin() {
        if (loading) {
            setLoading(false);
        } else {
            verifyAndLogin();
        }
    }

    @Override
    public boolean isQuickLogin() {
        return quickLogin;
    }

    @Override
    public void verifyAndLogin() {
        if (loading) {
            return;
        }
        if (quickLogin) {
            // The server's random number is signed with the certificate; login(p7) follows.
            setLoading(true);
            requestRandom();
            return;
        }
        if (view.hasFormError()) {
            return;
        }
        UserBean form = view.readLoginForm();
        currentUser.setLoginName(form.getLoginName());
        currentUser.setPassword(form.getPassword());
        setLoading(true);
        sendLogin(null);
    }

    @Override
    public void login(String signedData) {
        currentUser.setLoginName(view.getLoginNameInput());
        setLoading(true);
        sendLogin(signedData);
    }

    @Override
    public void reportError(int errorCode) {
        FELog.infoTag("LoginPresenter", "certificate error " + errorCode);
        quickLogin = false;
        view.onCertLoginFailed(errorCode);
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        view.setLoadingState(loading);
    }

    /**
     * Keeps the running version in the preferences; after an upgrade the guide is shown again
     * on the next login.
     */
    @Override
    public void checkUpdate() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String lastVersion = PreferenceHelper.getInstance().get("VERSION_NAME", "");
            if (!String.valueOf(info.versionName).equals(lastVersion)) {
                if (StringUtils.isNotEmpty(lastVersion)) {
                    PreferenceHelper.getInstance().put("GUIDE_STATE", 0);
                }
                PreferenceHelper.getInstance().put("VERSION_NAME", String.valueOf(info.versionName));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkHttps() {
        final UserBean user = currentUser;
        if (!user.isHttps() || StringUtils.isBlank(user.getServerAddress())) {
            return;
        }
        final HttpCertClient client = new HttpCertClient();
        client.setCallback(new HttpCertClient.RequestCallback() {
            @Override
            public void onRequestSucceeded(String result) {
                FELog.infoTag("LoginPresenter", "https server reached");
            }

            @Override
            public void onRequestFailed() {
                // The server's trust store is fetched once; the request is then posted again.
                if (!keystoreRequested) {
                    keystoreRequested = true;
                    client.downloadKeystore(user.getServerAddress(), user.getServerPort());
                }
            }
        });
        client.startRequest(user);
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void cancelLogin() {
        loading = false;
        loginPending = false;
        loginSerial++;
    }

    @Override
    public void setVpnReady(boolean vpnReady) {
        this.vpnReady = vpnReady;
    }

    @Override
    public void reloadUser() {
        currentUser = UserTableUtils.find();
        keystoreRequested = false;
        checkHttps();
    }

    @Override
    public UserBean getCurrentUser() {
        return currentUser;
    }

    @Override
    public void retryLogin() {
        if (loginPending && vpnReady) {
            loginPending = false;
            sendLogin(pendingSignedData);
        }
    }

    private boolean isCertAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(CERT_APP_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "http(s)://address:port", or without ":port" when no port is set.
     */
    private String buildServerUrl(UserBean user) {
        String url = (user.isHttps() ? "https" : "http") + "://" + user.getServerAddress().trim();
        if (!StringUtils.isBlank(user.getServerPort())) {
            url += ":" + user.getServerPort().trim();
        }
        return url;
    }

    private void requestRandom() {
        if (!prepareServer()) {
            return;
        }
        final int serial = ++loginSerial;
        ApiClient.sendRequest(new TCPassRequest(), new ModelResponseHandler<TCPassResponse>() {
            @Override
            public void onSuccess(Response<TCPassResponse> response) {
                if (serial != loginSerial) {
                    return;
                }
                TCPassResponse content = response.getRspContent();
                if ("0".equals(content.getErrorCode()) && StringUtils.isNotEmpty(content.getRandomNUms())) {
                    CtPassManager.getInstance().signData(content.getRandomNUms());
                } else {
                    showFailure(content.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (serial == loginSerial) {
                    setLoading(false);
                }
            }

            @Override
            protected boolean intercept() {
                return false;
            }

            @Override
            protected boolean isShowPrompt() {
                return false;
            }
        });
    }

    /**
     * Points the client at the stored server. Without a server address the settings screen is
     * opened and false returned.
     */
    private boolean prepareServer() {
        if (StringUtils.isBlank(currentUser.getServerAddress())) {
            ToastUtils.show(context.getString(R.string.login_server_empty));
            setLoading(false);
            view.openServerSettings();
            return false;
        }
        ApiClient.setServerUrl(buildServerUrl(currentUser));
        return true;
    }

    private void sendLogin(String signedData) {
        if (!prepareServer()) {
            return;
        }
        if (currentUser.isVpn() && !vpnReady) {
            // The VPN client calls retryLogin once its tunnel is up.
            loginPending = true;
            pendingSignedData = signedData;
            return;
        }
        LoginRequest request = new LoginRequest();
        request.setLoginName(currentUser.getLoginName());
        request.setPassword(signedData == null ? currentUser.getPassword() : null);
        request.setP7(signedData);
        request.setPushId(FEApplication.deviceToken);
        final int serial = ++loginSerial;
        ApiClient.sendRequest(request, new ModelResponseHandler<LoginResponse>() {
            @Override
            public void onSuccess(Response<LoginResponse> response) {
                if (serial != loginSerial) {
                    return;
                }
                LoginResponse content = response.getRspContent();
                if ("0".equals(content.getErrorCode())) {
                    onLoginSuccess(content);
                } else {
                    showFailure(content.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (serial == loginSerial) {
                    setLoading(false);
                }
            }

            @Override
            protected boolean intercept() {
                return false;
            }

            @Override
            protected boolean isShowPrompt() {
                return false;
            }
        });
    }

    private void showFailure(String message) {
        setLoading(false);
        ToastUtils.show(StringUtils.isBlank(message) ? context.getString(R.string.login_failed) : message);
    }

    private void onLoginSuccess(LoginResponse content) {
        UserInfo user = new UserInfo();
        user.setUserID(content.getUserID());
        user.setUserName(content.getUserName());
        user.setServerAddress(currentUser.getServerAddress());
        user.setServerPort(currentUser.getServerPort());
        user.setHttps(currentUser.isHttps());
        userInfo = user;

        app.setUserInfo(user);
        app.setMenuNums(content.getMenuNums());
        // Menus and common words belong to the user who signed in; they are loaded again.
        app.setMenuList(null);
        app.setCommonWords(null);
        app.loggedIn = true;
        app.initialized = true;
        app.flagH = true;
        // The server's switches for this user, set again at every login.
        app.supportModify = content.isSupportModify();
        app.encryptDownloads = content.isEncryptDownloads();
        app.fileEncryptEnabled = content.isFileEncryptEnabled();
        app.flagF = content.isFlagF();
        app.isEncrypt = content.getIsEncrypt();
        app.clearCacheOnExit = content.isClearCacheOnExit();
        app.flagE = content.isFlagE();
        app.useCommonDirectory = content.isUseCommonDirectory();
        app.useAlternateDirectory = content.isUseAlternateDirectory();
        ApiClient.setServerUrl(user.getUrl());
        ApiClient.setSessionToken(content.getAccessToken());

        // Download records of another user are dropped before the new record is stored.
        UserTableUtils.switchUser(content.getUserID());
        currentUser.setUserID(content.getUserID());
        currentUser.setUserName(content.getUserName());
        currentUser.setSavePassword(true);
        currentUser.setAutoLogin(true);
        UserTableUtils.insert(currentUser);

        PreferenceHelper preferences = PreferenceHelper.getInstance();
        preferences.put("USER_ID", content.getUserID());
        preferences.put("USER_ACCESSTOKEN", content.getAccessToken());
        preferences.put("USER_IP", user.getUrl());

        // Keeps the push alias registered and the location service running.
        context.startService(new Intent(context, BoostStartService.class));
        HeartbeatTimer.start();

        setLoading(false);
        if (!view.openPushedMessage()) {
            Intent intent = new Intent();
            if (1 != preferences.get("GUIDE_STATE", 0)) {
                intent.setClass(context, GuideActivity.class);
                intent.putExtra("Category", 1);
            } else {
                intent.setClass(context, FEMainActivity.class);
            }
            context.startActivity(intent);
        }
        view.finishLogin();
    }
}
