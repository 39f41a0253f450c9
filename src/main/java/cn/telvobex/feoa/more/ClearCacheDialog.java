/*
 * Lets the user tick contacts, attachment and web caches to clear. Cancel just dismisses the
 * dialog. Confirm starts a worker thread and dismisses at once; the thread collects the chosen
 * directories into a CacheCleaner, deletes them, and posts a message to the handler, which shows a
 * success toast. The two click listener classes reach this dialog through the package-private
 * onCancelClick and onConfirmClick.
 */
package cn.telvobex.feoa.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.commonality.util.CacheCleaner;

/**
 * 清除缓存对话框
 *
 */
public class ClearCacheDialog extends DialogFragment {

    private CheckBox contactsCheckBox;
    private CheckBox attachmentCheckBox;
    private CheckBox webCacheCheckBox;

    /**
     * The only message code the handler acts on; any other what value is ignored.
     */
    private final int successMessageWhat = 1000;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != successMessageWhat) {
                return;
            }
            // The dialog is gone by now (dismissed when cleaning started), so the text comes from
            // the application.
            try {
                ToastUtils.show(FEApplication.getAppContext().getString(R.string.message_clear_cache_success));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to run before the content view is set, so the title is removed before
        // the layout is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return inflateView(inflater);
    }

    private View inflateView(LayoutInflater inflater) {
        // Inflated with a null root, so the layout parameters of the XML root element are not
        // applied.
        View view = inflater.inflate(R.layout.more_clear_cache, null);
        contactsCheckBox = (CheckBox) view.findViewById(R.id.clear_contacts);
        attachmentCheckBox = (CheckBox) view.findViewById(R.id.clear_attachment);
        webCacheCheckBox = (CheckBox) view.findViewById(R.id.clear_webcache);

        view.findViewById(R.id.cache_clear).setOnClickListener(CancelClickListener.create(this));
        view.findViewById(R.id.cache_ok).setOnClickListener(ConfirmClickListener.create(this));

        return view;
    }

    void onCancelClick(View view) {
        dismiss();
    }

    void onConfirmClick(View view) {
        // clearCache only starts the thread and returns, so the dialog closes while deletion is
        // still running.
        clearCache();
        dismiss();
    }

    /**
     * 开启线程清除缓存
     */
    private void clearCache() {
        // Taken now: the dialog is dismissed while the thread runs.
        final android.app.Activity activity = getActivity();
        new Thread() {
            public void run() {
                // Turns true only if at least one box is ticked; with none ticked nothing is
                // deleted and no toast appears.
                boolean notify = false;
                try {
                    CacheCleaner cacheCleaner = new CacheCleaner();
                    if (contactsCheckBox.isChecked()) {
                        notify = true;
                        // 清理联系人缓存
                        cacheCleaner.addPath(AppInfo.getContactsCachePath());
                        // Along with its directory, the image loader's disk cache is cleared.
                        FEApplication.imageLoader.clearDiskCache();
                    }

                    if (attachmentCheckBox.isChecked()) {
                        notify = true;
                        // 清理附件缓存
                        cacheCleaner.addPath(AppInfo.getAttachmentPath());
                        // Both the plain and the encrypted attachment directories are removed.
                        cacheCleaner.addPath(AppInfo.getEncryptAttachmentPath());
                    }

                    if (webCacheCheckBox.isChecked()) {
                        notify = true;
                        // 删除/data/data/包名/cache/webviewCache/
                        cacheCleaner.addPath(activity.getCacheDir().getPath() + "/" + "webviewCache");
                        // 删除webview.db和webviewCache.db
                        if (activity.getDatabasePath("webview.db") != null
                                && activity.getDatabasePath("webviewCache.db") != null) {
                            activity.deleteDatabase("webview.db");
                            activity.deleteDatabase("webviewCache.db");
                        }
                    }

                    if (notify){
                        // 完成清理缓存
                        cacheCleaner.deleteAll();
                        handler.sendEmptyMessage(successMessageWhat);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }
}
