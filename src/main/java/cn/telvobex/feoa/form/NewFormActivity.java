/*
 * Shows a new form in the web view inherited from JSControlActivity and drives its submission in
 * two script round trips. A tap on the toolbar's right text sends a check action to the page; when
 * the check result comes back, a send action follows at once; when the send result comes back, a
 * FormSendToDisposeBean is built from the form key id and FormSendToDisposeActivity is started.
 * While the web view is visible, both the navigation icon and the back key open the confirm dialog
 * with id 0x184 instead of closing. Page start and end are reported to the analytics agent on
 * resume and pause.
 */
package cn.telvobex.feoa.form;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.JSControlActivity;
import cn.telvobex.feoa.commonality.bean.JSControlInfo;
import cn.telvobex.feoa.form.bean.FormSendToDisposeBean;
import cn.telvobex.feoa.form.bean.FormSendToJSControlInfo;

import com.umeng.analytics.MobclickAgent;

public class NewFormActivity extends JSControlActivity {

    /**
     * Fixed to 0x120 by the constructor; CheckClickListener only sets the check action for this
     * code.
     */
    private final int checkActionCode;
    /**
     * Shared with CheckClickListener for debouncing; it starts at 0, so the first tap always
     * passes.
     */
    private long lastClickTime;

    public NewFormActivity() {
        this.checkActionCode = 0x120;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a null url nothing is loaded and the web view stays empty.
        if (null != url) {
            webView.loadUrl(baseUrl + url);
            FELog.infoTag("ddd-->>", baseUrl + url);
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        toolbar.setRightText(getString(R.string.form_dispose_sendtodo));
        // The listener gets the action code at creation, so the right text always triggers the
        // 0x120 branch.
        toolbar.setRightTextClickListener(new CheckClickListener(checkActionCode));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ask before leaving while the form page is shown
                if (webView != null && webView.getVisibility() == View.VISIBLE) {
                    showDialog(0x184);
                    return;
                }
                finish();
            }
        });
        // The callback is registered on the LoadingDialog class itself and forwards to the
        // inherited dismissCallback only when one is set.
        LoadingDialog.setDismissCallback(new LoadingDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
    }

    @Override
    public void onPageStateChanged(boolean canSendTo, boolean isForm) {
        super.onPageStateChanged(canSendTo, isForm);
        // The right text is hidden when canSendTo is true and shown otherwise.
        toolbar.setRightTextVisibility(canSendTo ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCheckResult(JSControlInfo info) {
        super.onCheckResult(info);

        // A passed check leads straight to the send step; the loading dialog shown at the tap
        // stays up until onSendResult dismisses it.
        FormSendToJSControlInfo sendInfo = new FormSendToJSControlInfo();
        sendInfo.setActionType(FEEnum.JSActionType.JSActionTypeSend);
        executeJSAction(sendInfo.getProperties());
    }

    @Override
    protected void onSendResult(JSControlInfo info) {

        // Dismissed only when showing, so a result that arrives with no dialog open does nothing
        // here.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        FormSendToDisposeBean bean = new FormSendToDisposeBean();
        // Only the form key id is carried over; content and required data stay null for a new
        // form.
        bean.id = info.getFormKeyId();
        bean.content = null;
        bean.requiredData = null;
        bean.requestType = FEEnum.FormRequestType.FormRequestTypeNew;
        bean.exitRequestType = FEEnum.FormExitRequestType.FormExitRequestTypeNew;
        bean.isWait = false;
        bean.isTrace = true;
        bean.isReturnCurrentNode = false;

        // The bean goes through the static setter, not intent extras, so it has to be stored
        // before startActivity.
        FormSendToDisposeActivity.setBean(bean);
        startActivity(new Intent(this, FormSendToDisposeActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed (true returned) only while the web view is visible; any other key or
        // state falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.getVisibility() == View.VISIBLE) {
            showDialog(0x184);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0x184:
                // Yes clears acceptingAnswers and finishes; No has a null listener, so it only
                // closes the dialog and the form stays open.
                return new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_default_title))
                        .setMessage(getString(R.string.form_exit_edit_tig))
                        .setPositiveButton(getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                acceptingAnswers = false;
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.dialog_button_no), null)
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewForm");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewForm");
        MobclickAgent.onResume(this);
    }

    class CheckClickListener implements View.OnClickListener {

        private final int actionCode;

        public CheckClickListener(int actionCode) {
            this.actionCode = actionCode;
        }

        @Override
        public void onClick(View view) {
            long currentTime = System.currentTimeMillis();
            // Ignore repeated clicks within two seconds
            if (currentTime - lastClickTime >= 2000) {
                // The time is read from the clock again rather than reusing currentTime, so the
                // two can differ by a few milliseconds.
                lastClickTime = System.currentTimeMillis();
                FormSendToJSControlInfo checkInfo = new FormSendToJSControlInfo();
                // Only 0x120 shows the loading dialog and sets the check type; for any other code
                // the properties are still sent to the page, without an action type.
                switch (actionCode) {
                    case 0x120:
                        LoadingDialog.showDefault(NewFormActivity.this);
                        checkInfo.setActionType(FEEnum.JSActionType.JSActionTypeCheck);
                        break;
                    default:
                        break;
                }
                executeJSAction(checkInfo.getProperties());
            }
        }
    }
}
