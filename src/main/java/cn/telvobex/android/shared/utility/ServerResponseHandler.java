/*
 * A base loopj response handler that records the activity current when a reply arrives, and
 * handles failures by dismissing the loading dialog and toasting a short message. Subclasses call
 * showReloginDialog on session errors; its confirm button clears auto-login, logs out the current
 * activity and opens the login screen. Both the dialog and relogin use the context field that
 * onSuccess or onFailure filled in.
 */
package cn.telvobex.android.shared.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.model.NotificationMessage;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;

public class ServerResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    private Context context;
    protected NotificationMessage message;

    @Override
    public void onFailure(Throwable e, String content) {
        super.onFailure(e, content);
        this.context = FEActivity.currentContext;
        LoadingDialog.dismiss();
        FELog.debug("onFailure: " + content);
        // Falls back to the application context for reading strings when no activity is current.
        Context context = this.context;
        if (context == null) {
            context = FEApplication.getAppContext();
        }

        String errorMsg = null;

        // An exception with no message counts as a timeout. Otherwise a null content gives the
        // generic failure text with the exception message in parentheses, and any other content is
        // shown as it is.
        if (e != null && (e.getMessage() == null)) {
            errorMsg = context.getString(R.string.message_http_timeout);
        } else {
            if (content == null) {
                errorMsg = context.getString(R.string.message_http_failure) + "("
                        + e.getMessage() + ")";
            } else {
                errorMsg = content;
            }
        }

        // The exact text "会话过期" and any message of 26 characters or more are not toasted, so a
        // 30-character body stays silent.
        if (!"会话过期".equals(errorMsg) && errorMsg != null && errorMsg.length() < 26) {
            ToastUtils.show(errorMsg);
        }
    }

    @Override
    public void onSuccess(String content) {
        super.onSuccess(content);
        context = FEActivity.currentContext;
    }

    /**
     * FEApplication's active flag allows only one relogin dialog at a time: it is set here and
     * cleared whenever the dialog is dismissed, by either button or otherwise.
     */
    protected void showReloginDialog(String messsge) {
        if (FEApplication.isActive())
            return;
        FEApplication.setActive(true);
        new AlertDialog.Builder(context)
                .setTitle(
                        context.getResources()
                                .getString(
                                        R.string.dialog_default_title))
                .setMessage(
                        messsge
                                + ","
                                + context
                                .getString(R.string.message_login_again))
                .setPositiveButton(
                        context.getResources()
                                .getString(
                                        R.string.collaboration_recorder_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                relogin();
                            }
                        })
                .setNegativeButton(
                        context.getResources()
                                .getString(
                                        R.string.dialog_default_cancel_button_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show()
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FEApplication.setActive(false);
                    }
                });
    }

    /**
     * Stores the user with auto-login off, then passes any pending notification message on to the
     * login screen.
     */
    private void relogin() {
        UserBean user = UserTableUtils.find();
        if (user.isAutoLogin()) {
            user.setAutoLogin(false);
        }
        UserTableUtils.insert(user);

        Intent intent = new Intent(context, LoginActivity.class);
        if (message != null) {
            intent.putExtra("notificationMessage", message);
        }

        // The cast fails unless context is an FEActivity; the failure is only printed, and the
        // login screen still opens.
        try {
            FEActivity activity = (FEActivity) context;
            activity.logout(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // CLEAR_TOP closes the activities above an existing LoginActivity in the task instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
