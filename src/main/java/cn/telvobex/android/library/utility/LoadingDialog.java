/*
 * Keeps one app-wide loading dialog in static fields. show builds the dialog on its first call,
 * using the context it is given, and reuses it until hide or dismiss drops it; the next show then
 * inflates a fresh dialog. Both callbacks are read when the dialog fires, not captured when it is
 * built. hide clears the cancel callback, while the dismiss callback stays until it is replaced.
 * The cancelable flag is kept for dialogs built later.
 */
package cn.telvobex.android.library.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvobex.feoa.R;

public class LoadingDialog {
    private static Dialog dialog;
    private static DismissCallback dismissCallback;
    private static boolean showing = false;
    /**
     * Called when the user cancels the dialog with the back key; cleared by hide and dismiss.
     */
    private static CancelCallback cancelCallback;
    private static boolean cancelable = true;

    /**
     * The int argument is ignored and the text is always the default loading message. While a
     * dialog exists, it is reused even when a different context is passed.
     */
    public static void show(Context context, int i) {
        if (dialog == null) {
            dialog = createDialog(context, "数据加载中……");
        }
        showing = true;
        dialog.show();
    }

    /**
     * Replaces the tip text with the percentage, so 45 shows "45%"; before show it does nothing.
     */
    public static void updateProgress(int progress) {
        if (dialog != null) {
            TextView pText = (TextView) dialog.findViewById(R.id.tipTextView);
            if (pText != null) {
                pText.setText(progress + "%");
            }
        }

    }

    public static void showDefault(Context context) {
        show(context, -1);
    }

    /**
     * The argument is ignored. Setting the field to null means the next show builds a new dialog
     * with the current cancelable flag and the then-current context.
     */
    public static void hide(int i) {
        if (dialog != null) {
            showing = false;
            dialog.dismiss();
            dialog = null;
        }
        cancelCallback = null;
    }

    /**
     * Same as hide(0); the flag is also cleared by hide itself.
     */
    public static void dismiss() {
        showing = false;
        hide(0);
    }

    /**
     * The flag tracks calls to show and hide, not the dialog itself: a back-key cancel closes the
     * dialog but leaves this returning true until hide or dismiss is called.
     */
    public static boolean isShowing() {
        return showing;
    }

    public interface CancelCallback {
        void onCancel();
    }

    public static void setCancelListener(CancelCallback callback) {
        cancelCallback = callback;
    }


    /**
     * Whether the back key may cancel the dialog; applies to the shown dialog and to later ones.
     */
    public static void setCancelable(boolean cancelable) {
        // Stored so that a dialog built later by createDialog gets the same setting.
        LoadingDialog.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }


    private static Dialog createDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only the dialog_view layout inside the inflated view becomes the dialog's content,
        // filling the dialog.
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        // 加载动画
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(operatingAnim);
        tipTextView.setText(msg);// 设置加载信息
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(cancelable);// 可以用“返回键”取消
        // Cancelling with the back key fires this listener and then the dismiss listener below.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
        return loadingDialog;

    }

    public interface DismissCallback {
        void onDismiss();
    }


    public static void setDismissCallback(DismissCallback callback) {
        LoadingDialog.dismissCallback = callback;
    }

}
