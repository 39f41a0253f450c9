package cn.telvobex.feoa.auth.login;

import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.android.shared.model.user.UserInfo;

/**
 * 登录界面与登录逻辑之间的约定
 */
public interface LoginContract {

    /**
     * 登录界面
     */
    interface LoginView {

        /**
         * Shows the user name and password form.
         */
        void showLoginForm();

        /**
         * A certificate login failed with errorCode (see CertStatusListener.onError): the form is
         * shown instead.
         */
        void onCertLoginFailed(int errorCode);

        /**
         * Shows the downloaded background file when backgroundUrl is set and the file exists,
         * else the default picture.
         */
        void loadBackground(String backgroundUrl, String backgroundFile);

        /**
         * After a login: opens the screen of a pushed message carried in the intent, when it
         * belongs to the user who signed in, and finishes. True when it did.
         */
        boolean openPushedMessage();

        /**
         * While loading the login button cancels and the animation runs.
         */
        void setLoadingState(boolean isLoginLoading);

        /**
         * The user name and password typed in the form.
         */
        UserBean readLoginForm();

        /**
         * True when the form has an error (an empty field); the error has been shown.
         */
        boolean hasFormError();

        /**
         * Opens the server address settings (request 1001).
         */
        void openServerSettings();

        /**
         * Closes the login screen.
         */
        void finishLogin();

        String getLoginNameInput();

        /**
         * Puts the stored login name into the user name field.
         */
        void setLoginNameInput(String loginName);

        void setPassword(String password);

        /**
         * Starts the VPN client when isVpnMode is true.
         */
        void setVpnMode(boolean isVpnMode);
    }

    /**
     * 登录逻辑
     */
    interface LoginPresenter {

        /**
         * Fills the form from the stored login record, starts the VPN or certificate client when
         * set up, and signs in by itself when auto login is on.
         */
        void init();

        /**
         * The login button: starts a login, or cancels the one under way.
         */
        void attemptLogin();

        /**
         * True when the certificate (CTPass) login is used instead of the password.
         */
        boolean isQuickLogin();

        /**
         * Checks the form and signs in.
         */
        void verifyAndLogin();

        /**
         * Signs in with the CMS/P7 signature of the server's random number.
         */
        void login(String signedData);

        void reportError(int errorCode);

        void setLoading(boolean loading);

        void checkUpdate();

        /**
         * For an https server: checks it answers, and fetches its trust store when not.
         */
        void checkHttps();

        /**
         * The signed-in user; null before a login succeeded.
         */
        UserInfo getUserInfo();

        /**
         * Drops the login under way; its answer is ignored.
         */
        void cancelLogin();

        void setVpnReady(boolean vpnReady);

        /**
         * Reads the stored login record again, e.g. after the server settings changed.
         */
        void reloadUser();

        UserBean getCurrentUser();

        /**
         * The VPN is ready: sends the login that waited for it.
         */
        void retryLogin();
    }
}
