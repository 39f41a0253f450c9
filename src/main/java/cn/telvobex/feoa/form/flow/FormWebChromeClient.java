/*
 * Hooks a form WebView's JavaScript dialogs and page progress into the app's UI. Alerts become
 * native dialogs, while confirms and prompts are logged and passed to the default handling. Page
 * progress drives the shared LoadingDialog, which an alert also closes.
 */
package cn.telvobex.feoa.form.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.feoa.R;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 表单流程用的JS的交互类，在WebView中用到
 */
public class FormWebChromeClient extends WebChromeClient {

	/**
	 * Returning true tells the WebView the app handles the alert. Script resumes when OK
	 * confirms or the dialog is cancelled. The context is cast to Activity; while it is
	 * finishing no dialog is shown and the alert is cancelled at once.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		Context context = view.getContext();
		if (((Activity) context).isFinishing()) {
			result.cancel();
			return true;
		}
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.dialog_default_title)).setMessage(message).setPositiveButton(context.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		}).show();
		// The shared loading dialog is closed once the alert is up, so it does not cover the
		// alert.
		LoadingDialog.dismiss();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		FELog.debug("onJsConfirm");
		// Only logs; the default handling decides whether a confirm is shown.
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		FELog.debug("onJsPrompt");
		return super.onJsPrompt(view, url, message, message, result);
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		FELog.debug("onJsPrompt");
		super.onConsoleMessage(message, lineNumber, sourceID);
	}

	@Override
	public boolean onJsTimeout() {
		return super.onJsTimeout();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// The JavaScript crash monitor is attached again on every progress update.
		CrashReport.setJavascriptMonitor(view, true);
		Context context = view.getContext();
		// Only exact values count: the spinner appears when progress reports 10 and closes at 100,
		// so a load whose progress never equals 10 shows no spinner.
		if (newProgress == 10) {
			LoadingDialog.showDefault(context);
		} else if (newProgress == 100) {
			// Guarded so that a load which finished without the spinner showing does not call
			// dismiss.
			if (LoadingDialog.isShowing()) {
				LoadingDialog.dismiss();
			}
		}
	}

	@Override
	public void getVisitedHistory(ValueCallback<String[]> callback) {
		super.getVisitedHistory(callback);
	}

	@Override
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
	}

}
