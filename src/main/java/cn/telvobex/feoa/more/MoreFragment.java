/*
 * Builds the More screen, with entries for downloads, downloaded attachments, cache clearing,
 * about, notification settings and the usage guide, plus a change-user entry that logs out.
 * onCreateView finds the views, then takes the application and creates a LogoutHelper. Only after
 * that does it fill the user label and bind listeners, because both read those fields. Logout goes
 * from a confirm dialog to confirmLogout, which either asks the server first through LogoutHelper
 * or goes straight to performLogout. performLogout then resets auto-login, broadcasts the exit
 * action, returns to the login screen and stops location and VPN.
 */
package cn.telvobex.feoa.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.DeviceUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.collaboration.activity.AddAttachmentsActivity;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;
import cn.telvobex.feoa.notification.NotificationSettingsActivity;

import java.util.List;

public class MoreFragment extends Fragment implements View.OnClickListener {

    private TextView cancelLogin, downloadManager, fileManager, settingsClear, feedback, settingsAbout, settingsNotice,
            settingsHelper;
    private LinearLayout fileLayout;

    private FEToolbar toolbar;
    private FEApplication app;
    private boolean resumed;

    //注销登录
    private LogoutHelper logoutController;
    /**
     * Id passed to createLogoutDialog; it is also the only case that method builds a dialog for.
     */
    private final int logoutDialogId = 101;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.more_fragment, container, false);

        initViews(rootView);

        app = (FEApplication) getActivity().getApplication();
        logoutController = new LogoutHelper(getActivity());

        updateUserName();
        bindListeners();

        StatusBarUtils.applyStatusBarPadding(getActivity(), toolbar);

        return rootView;
    }

    private void initViews(View rootView) {
        toolbar = (FEToolbar) rootView.findViewById(R.id.toolBar);
        toolbar.setTitleAndBack(getString(R.string.title_more), false);

        cancelLogin = (TextView) rootView.findViewById(R.id.cancel_loging);
        downloadManager = (TextView) rootView.findViewById(R.id.download_manager);
        fileManager = (TextView) rootView.findViewById(R.id.file_manager);
        settingsClear = (TextView) rootView.findViewById(R.id.settings_clear);
        feedback = (TextView) rootView.findViewById(R.id.UMFeedbackUmengTitle);
        settingsAbout = (TextView) rootView.findViewById(R.id.settings_about);
        settingsNotice = (TextView) rootView.findViewById(R.id.settings_notice);
        settingsHelper = (TextView) rootView.findViewById(R.id.settings_helper);
        fileLayout = (LinearLayout) rootView.findViewById(R.id.file_layout);
    }

    private void updateUserName() {

        StringBuilder builder = new StringBuilder();
        // For a user name of admin, the label becomes the change-user text followed by (admin).
        builder.append(getString(R.string.settings_change_user)).append("(").append(((FEApplication) getActivity().getApplication()).getUserInfo().getUserName()).append(")");
        String userStr = builder.toString();
        cancelLogin.setText(userStr);

        // When app.debugEnabled is set, only the download manager entry is made visible; otherwise
        // the downloaded-files layout is shown instead, so this method makes only one of the two
        // visible.
        if (app.debugEnabled) {
            downloadManager.setVisibility(View.VISIBLE);
        } else {
            fileLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        cancelLogin.setOnClickListener(this); //注销
        downloadManager.setOnClickListener(this); // 下载管理
        fileManager.setOnClickListener(this); // 已下载附件
        settingsClear.setOnClickListener(this); // 清除缓存
        feedback.setOnClickListener(this);
        settingsAbout.setOnClickListener(this); // 关于我们
        settingsNotice.setOnClickListener(this); // 通知设置
        settingsHelper.setOnClickListener(this); // 使用帮助

        // The callback needs logoutController, so onCreateView creates it before calling
        // bindListeners.
        logoutController.setCallback(new LogoutHelper.LogoutCallback() {
            public void onResult(ResponseContent rsp) {
                // Codes 0, -1 and -96 all lead to the local logout; any other code keeps the user
                // signed in and shows the server's message. The loading dialog opened in
                // confirmLogout is dismissed in both cases.
                if ("0".equals(rsp.getErrorCode()) || "-1".equals(rsp.getErrorCode())
                        || "-96".equals(rsp.getErrorCode())) {
                    performLogout();
                } else {
                    ToastUtils.show(rsp.getErrorMessage());
                }
                LoadingDialog.dismiss();
            }

            public boolean shouldIntercept() {
                return false;
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_loging: //注销登陆
                // createLogoutDialog returns null for unknown ids, so only logoutDialogId may be
                // passed here before calling show.
                createLogoutDialog(logoutDialogId).show();
                break;
            case R.id.download_manager: // 下载管理
                startActivity(new Intent(getActivity(), DownLoadManagerTabActivity.class));
                break;
            case R.id.file_manager:     // 已下载
                Intent d = new Intent(getActivity(), AddAttachmentsActivity.class);
                d.putExtra("FromMoreAcitivity", true);
                startActivity(d);
                break;
            case R.id.settings_clear:
                new ClearCacheDialog().show(getActivity().getSupportFragmentManager(), "100");
                break;
            case R.id.settings_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.settings_notice: //通知设置
                startActivity(new Intent(getActivity(), NotificationSettingsActivity.class));
                break;
            case R.id.settings_helper:
                Intent guideIntent = new Intent(getActivity(), GuideActivity.class);
                guideIntent.putExtra("isMore", true);
                startActivity(guideIntent);
                break;
        }
    }

    /**
     * Builds the confirm-logout dialog for logoutDialogId and returns null for any other id. OK
     * runs confirmLogout; Cancel only dismisses the dialog.
     */
    protected AlertDialog createLogoutDialog(int dialogId) {
        AlertDialog dialog = null;

        switch (dialogId) {
            case logoutDialogId:
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.cancellation_dialog_title))
                        .setMessage(R.string.cancellation_dialog_context)
                        .setPositiveButton(getString(R.string.dialog_button_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        confirmLogout();
                                    }
                                })
                        .setNegativeButton(
                                getString(R.string.dialog_default_cancel_button_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
            default:
                break;
        }

        return dialog;
    }

    private void confirmLogout() {
        // A menu list with more than one entry sends the server logout behind a loading dialog and
        // waits for the callback. A null list, or one with zero or one entry, logs out locally at
        // once without a request. For example, two menu entries go to the server, while one entry
        // goes straight to performLogout.
        List<MenuInfo> menuInfoes = app.getMenuList();
        if (menuInfoes != null && menuInfoes.size() > 1) {
            LoadingDialog.showDefault(getActivity());
            // With both flags true, credentials are cleared, the request is sent and push is
            // marked off.
            logoutController.logout(true, true);
        } else {
            performLogout();
        }
    }

    private void performLogout() {
        UserBean bean = UserTableUtils.find();
        // Auto-login is switched off, and the row is saved back before leaving whether or not it
        // was on.
        if (bean.isAutoLogin()) {
            bean.setAutoLogin(false);
        }
        UserTableUtils.insert(bean);

        // Screens listening for FEActivity.exitAction receive it with LOGINOUT_KEY_NAME set to
        // false.
        Intent logoutActionIntent = new Intent(FEActivity.exitAction);
        logoutActionIntent.putExtra("LOGINOUT_KEY_NAME", false);
        getActivity().sendBroadcast(logoutActionIntent);

        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing LoginActivity in the task and
        // removes the activities above it, rather than stacking a new one.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);

        // Broadcast to the location service action, so location tracking ends together with the
        // session.
        Intent intent = new Intent("cn.telvobex.feoa.location.service.action.LOCATION_STOP_SERVICE");
        getActivity().sendBroadcast(intent);

        // The VPN session is ended last, after the local state is reset and the broadcasts are
        // sent.
        DeviceUtils.logoutVpn();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

}
