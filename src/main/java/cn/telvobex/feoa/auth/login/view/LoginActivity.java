/*
 * Login screen that reads the name and password form, hands it to a LoginContract presenter, and
 * shows the presenter's loading, error and certificate state. Certificate callbacks drive a
 * quick-login path, and a failed certificate login swaps the certificate panel for the password
 * form. When the current user is set to use VPN, the Sangfor SDK is initialised once per activity
 * with this activity as its delegate, and its callbacks either start a VPN login (name and
 * password, or SIM) or mark the VPN ready and retry the app login. The delegate is rebound on
 * every resume and cleared on destroy; the server settings screen's result reloads the user and
 * reapplies VPN mode.
 */
package cn.telvobex.feoa.auth.login.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.DeviceUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.LoginContract;
import cn.telvobex.feoa.auth.login.NetIPSettingActivity;
import cn.telvobex.feoa.auth.login.presenter.LoginPresenterImpl;
import cn.telvobex.feoa.auth.login.support.CertStatusListener;
import cn.telvobex.feoa.auth.login.support.CtPassManager;
import cn.telvobex.feoa.auth.login.support.ViewAnimator;
import cn.telvobex.feoa.auth.view.LoginAnimation;
import cn.telvobex.feoa.commonality.view.ChoiceDialog;
import cn.telvobex.feoa.detail.ImageLoader;
import cn.telvobex.feoa.notification.NotificationIntentBuilder;

import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.service.auth.SimAuth;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 登录界面
 */
public class LoginActivity extends FEActivity implements LoginContract.LoginView,CertStatusListener, IVpnDelegate {

    private RelativeLayout certLoginLayout;

    private RelativeLayout defaultLoginLayout;

    private ImageView loginBg;

    EditText usernameEdit;

    EditText passwordEdit;

    Button loginButton;

    View settingLayout;

    private TextView settingText;

    private TextView certLoadingText;

    private LoginContract.LoginPresenter presenter;
    /**
     * Set only after SangforAuth.init succeeds, so a failed init is attempted again on the next
     * setVpnMode(true), while later calls only rebind the delegate.
     */
    private boolean vpnInitialized = false;

    /**
     * The same listener stays attached while the button shows the cancel label during loading;
     * attemptLogin decides what a press means.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            presenter.attemptLogin();
        }
    };


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutContent(R.layout.login, true);
        // presenter is assigned only in initData, so this call relies on initData having already
        // run during setLayoutContent or the base class setup.
        this.presenter.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this activity as the SangforAuth delegate each time it comes to the front,
        // because the SDK is a shared instance and onDestroy clears its delegate.
        bindVpnDelegate();
    }

    @Override
    public void showLoginForm() {

    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onCertificateVerified() {
        // Certificate events are ignored unless the presenter is in quick-login mode, so an
        // ordinary password login is not disturbed by the certificate service.
        if (presenter.isQuickLogin()) {
            presenter.verifyAndLogin();
        }
    }

    @Override
    public void onCertificate(String signedData) {
        if (presenter.isQuickLogin()) {
            // The signed data from the certificate service is the credential for this login; the
            // loading label is switched to the certificate-login text only if that view was found.
            presenter.login(signedData);
            if (certLoadingText != null) {
                certLoadingText.setText(getResources().getString(R.string.cert_login));
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        presenter.reportError(errorCode);
    }

    @Override
    public void onCertLoginFailed(int errorCode) {
        // Stops the loading state first, then hides the certificate panel and reveals the name and
        // password form so the user can log in by hand.
        presenter.setLoading(false);
        certLoginLayout.setVisibility(View.GONE);
        defaultLoginLayout.setVisibility(View.VISIBLE);
        ViewAnimator.hideWithAnimation(certLoginLayout);
        ViewAnimator.showWithAnimation(defaultLoginLayout);
    }

    @Override
    public void initViews() {
        certLoginLayout = (RelativeLayout) findViewById(R.id.cert_login_layout);
        defaultLoginLayout = (RelativeLayout) findViewById(R.id.defult_login_layout);
        loginBg = (ImageView) findViewById(R.id.login_bg);
        usernameEdit = (EditText) findViewById(R.id.txt_username);
        passwordEdit = (EditText) findViewById(R.id.txt_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        settingLayout = findViewById(R.id.login_setting_layout);
        settingText = (TextView) findViewById(R.id.login_setting_txt);
        certLoadingText = (TextView) findViewById(R.id.cert_loading_tv);
    }

    @Override
    public void initData() {
        // The screen's display metrics are measured here and given to the presenter, which is
        // created before any other presenter call in this class.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        presenter = new LoginPresenterImpl(this, dm);
        presenter.checkUpdate();
    }

    @Override
    public void loadBackground(String backgroundUrl, String backgroundFile) {
        // Uses the default drawable when no background URL is set, and also when a URL is set but
        // the cached file at backgroundFile does not exist yet; the file path is only examined
        // when the URL is non-empty.
        if (TextUtils.isEmpty(backgroundUrl)) {
            ImageLoader.loadByResId(this, loginBg, R.drawable.login_default);
        } else {
            File picFile = new File(backgroundFile);
            if (picFile.exists()) {
                ImageLoader.loadFromFile(this, loginBg, picFile);
            } else {
                ImageLoader.loadByResId(this, loginBg, R.drawable.login_default);
            }
        }
    }

    @Override
    public void bindListeners() {
        loginButton.setOnClickListener(loginClickListener);
        settingLayout.setOnClickListener(this::openNetIpSetting);
        settingLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Gives press feedback only: ACTION_DOWN applies the highlight colours and
                // ACTION_UP restores the transparent background, and a cancelled gesture keeps the
                // highlight.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        settingLayout.setBackgroundColor(getResources().getColor(R.color.login_setnetwork_layout_on_color));
                        settingText.setTextColor(getResources().getColor(R.color.login_setnetwork_text_on_color));
                        break;
                    case MotionEvent.ACTION_UP:
                        settingLayout.setBackgroundColor(Color.TRANSPARENT);
                        settingText.setTextColor(getResources().getColor(R.color.login_setnetwork_text_color));
                        break;
                }
                // Returning false leaves the touch unconsumed, so the view still delivers the
                // click that opens the network settings screen.
                return false;
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the soft keyboard before starting validation and login, so toasts and the
                // loading animation are not covered by it.
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive())
                    inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                LoginActivity.this.presenter.verifyAndLogin();
                // Returning false means the editor action is not marked handled, so the default
                // IME behaviour still runs after the login attempt.
                return false;
            }
        });
        // Called after every listener is attached, at the end of setup.
        presenter.checkHttps();
    }

    void openNetIpSetting(final View v) {
        try {
            Intent intent = new Intent(LoginActivity.this, NetIPSettingActivity.class);
            // The RESULT_SETTING_SAVED constant is used as the request code as well, while
            // onActivityResult matches it against the result code.
            startActivityForResult(intent, NetIPSettingActivity.RESULT_SETTING_SAVED);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean openPushedMessage() {
        boolean opened = false;
        NotificationMessage notificationMessage = (NotificationMessage)getIntent().getSerializableExtra("notificationMessage");
        // A push message opens only when it has a user id and a stored user exists; for example, a
        // message for user "u1" while the stored user is "u2" leaves opened false and the login
        // screen stays.
        if (notificationMessage == null || notificationMessage.getUserId() == null || presenter.getUserInfo() == null) {
            opened = false;
        }else if (notificationMessage.getUserId().equals(presenter.getUserInfo().getUserID())) {
           // The builder may give no intent for a message type, in which case the activity is not
           // finished and false is returned.
           Intent intent = NotificationIntentBuilder.buildIntent(this, notificationMessage);
           if(intent != null){
               startActivity(intent);
               finish();
               opened = true;
           }
        }
        return opened;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setLoadingState(boolean isLoginLoading) {
        // The loading animation view is looked up on each call rather than cached in initViews.
        LoginAnimation loginAmination = (LoginAnimation) findViewById(R.id.login_animation_logining);
        if (isLoginLoading) {
            if (settingLayout != null) {
                settingLayout.setEnabled(false);
            }
            loginButton.setText(getResources().getString(R.string.login_btn_text_cancal));
            loginAmination.setVisibility(View.VISIBLE);
        } else {
            // Turning loading off also tells the presenter to cancel any login in flight, so every
            // path that clears loading, such as a form error, stops the current attempt.
            presenter.cancelLogin();
            if (settingLayout != null) {
                settingLayout.setEnabled(true);
            }
            loginButton.setText(getResources().getString(R.string.login_btn_text_submit));
            loginAmination.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public UserBean readLoginForm() {
        // Text is taken exactly as typed, without trimming, so surrounding spaces are sent as part
        // of the name or password.
        UserBean userBean = new UserBean();
        userBean.setLoginName(usernameEdit.getText().toString());
        userBean.setPassword(passwordEdit.getText().toString());
        return userBean;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first back press is caught (repeat count 0); it shows an exit confirmation and
        // returns true so the default back handling does not close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            new ChoiceDialog.AlertDialogBuilder(this)
                            .setMessage(getResources().getString(R.string.login_exit))
                            .setPositiveButton(getResources().getString(R.string.collaboration_recorder_ok), new ChoiceDialog.OnDialogClickListener() {
                                @Override
                                public void onClick(AlertDialog dialog) {
                                    // On confirmation the analytics session is closed, the user is
                                    // logged out, the VPN is marked not ready and the device VPN
                                    // session is ended, in that order.
                                    MobclickAgent.onKillProcess(LoginActivity.this);
                                    logout(false);
                                    presenter.setVpnReady(false);
                                    DeviceUtils.logoutVpn();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.dialog_default_cancel_button_text), null)
                            .create()
                            .show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时解除证书服务的绑定
        CtPassManager.getInstance().unbind();
        SangforAuth instance = SangforAuth.getInstance();
        if (null != instance) {
            instance.setDelegate(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("login");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean hasFormError() {
        boolean isError = false;
        // Only exact empty strings are errors, so a name of spaces passes; the name is checked
        // first, giving at most one toast and focus move per call.
        if (usernameEdit.getText().toString().equals("")) {
            isError = true;
            ToastUtils.show(getResources().getString(R.string.login_username_empty));
            usernameEdit.requestFocus();
            // Loading is cleared on a form error, which also makes setLoadingState(false) cancel
            // the pending login.
            presenter.setLoading(false);
        } else if (passwordEdit.getText().toString().equals("")) {
            isError = true;
            ToastUtils.show(getResources().getString(R.string.login_password_empty));
            passwordEdit.requestFocus();
            presenter.setLoading(false);
        }
        return isError;
    }

    @Override
    public void openServerSettings() {
        Intent intent = new Intent(LoginActivity.this, NetIPSettingActivity.class);
        startActivityForResult(intent, NetIPSettingActivity.RESULT_SETTING_SAVED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved server setting may change the user's VPN flag, so the VPN ready state is reset
        // and VPN mode is reapplied from the reloaded user.
        if (resultCode == NetIPSettingActivity.RESULT_SETTING_SAVED) {
            presenter.reloadUser();

            if (presenter.getCurrentUser() !=null) {
                presenter.setVpnReady(false);
                DeviceUtils.setVpnEnabled(presenter.getCurrentUser().isVpn());
                setVpnMode(presenter.getCurrentUser().isVpn());
            }

        } else { // VPN 返回处理
            // Any other result is forwarded to the VPN SDK, but only when the current user is in
            // VPN mode.
            if (presenter.getCurrentUser() != null && presenter.getCurrentUser().isVpn()) {
                SangforAuth.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void finishLogin() {
        finish();
    }

    @Override
    public String getLoginNameInput() {
        // Returns an empty string before the view has been found, so the presenter may call this
        // before initViews.
        return usernameEdit == null ? "" : usernameEdit.getText().toString();
    }

    @Override
    public void setLoginNameInput(String loginName) {
        this.usernameEdit.setText(loginName);
    }

    @Override
    public void setPassword(String password) {
        this.passwordEdit.setText(password);
    }

    @Override
    public void setVpnMode(boolean isVpnMode) {
        // Passing false does nothing here: an SDK that is already initialised is not torn down and
        // the delegate is left bound.
        if (isVpnMode) {
            if (!vpnInitialized) {
                SimAuth.getInstance().register(this);
                SangforAuth instance = SangforAuth.getInstance();
                try {
                    // This activity is passed as both the context and the IVpnDelegate, so the
                    // SDK's results arrive in vpnCallback; the connect timeout login parameter is
                    // then set to the string "5".
                    instance.init(this, this, 1);
                    instance.setLoginParam("Auth.Connect.timeout", String.valueOf(5));
                    vpnInitialized = true;
                } catch (SFException e) {
                    e.printStackTrace();
                }
            } else {
                bindVpnDelegate();
            }
        }
    }

    public void bindVpnDelegate() {
        // The null check guards the case where the SDK has no shared instance to bind to.
        SangforAuth instance = SangforAuth.getInstance();
        if (null != instance) {
            instance.setDelegate(this);
        }
    }

    @Override
    public void vpnCallback(int msgId, int param) {
        // 根据 VPN 回调结果更新状态或继续认证
        switch (msgId) {
            case 2:
                // msgId 2 always marks the VPN ready; the app login is retried when param is 100,
                // or when param is 17 and the SDK reports that module 1 was used.
                presenter.setVpnReady(true);

                if(param == 17){
                    if (SangforAuth.getInstance().getModuleUsed() == 1) {
                        presenter.retryLogin();
                    }

                }else if (param == 100) {
                    presenter.retryLogin();
                }
                break;
            case 1:
                // Chooses the VPN login type from the current user: an empty VPN login name gives
                // type 19 (SIM), otherwise type 1 (name and password).
                vpnLogin(TextUtils.isEmpty(presenter.getCurrentUser().getVpnLogin()) ? 19 : 1);
                break;

            case -2:
                // msgId -2 clears the ready flag, and every other msgId is ignored.
                presenter.setVpnReady(false);
                break;
            default:

        }
    }

    @Override
    public void reloginCallback(int msgId, int param) {

    }

    @Override
    public void vpnRndCodeCallback(byte[] imgdata) {

    }

    private void vpnLogin(int moduleType) {
        SangforAuth instance = SangforAuth.getInstance();
        switch (moduleType) {
            case 1: { // 本地认证登录
                // 填充本地认证参数
                instance.setLoginParam("NamePasswordAuth.name",presenter.getCurrentUser().getVpnLogin());
                // The VPN credentials come from the current user's VPN fields, separate from the
                // app name and password typed into the form.
                instance.setLoginParam("NamePasswordAuth.password", presenter.getCurrentUser().getVpnPassword());
                // 本地认证登录
                instance.vpnLogin(1);
                break;
            }
            case 19: {// SIM卡认证登录
                // 首先应该校验sim卡是不是可以正常使用
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // A null SIM serial number stops the SIM login with a toast; no VPN login is
                // started and the ready flag is not changed.
                String spid = tm.getSimSerialNumber();
                if (null == spid) {
                    Toast.makeText(this, "请检查sim卡是否正确安装", Toast.LENGTH_SHORT).show();
                } else {
                    // 调用设置spid接口
                    SimAuth.getInstance().setSpid(spid);
                    // 调用登录接口
                    SimAuth.getInstance().simKeysignData();
                }
                break;
            }
            // Module types other than 1 and 19 start no login.
            default:
        }
    }
}
