package cn.telvobex.feoa.commonality.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.telvobex.feoa.R;

/**
 * 选择对话框: a system alert dialog with a message or a list of choices, and OK / cancel buttons
 * whose listeners get the dialog itself.
 */
public class ChoiceDialog {

    private ChoiceDialog() {
    }

    /**
     * A button of the dialog was tapped; the dialog closes afterwards.
     */
    public interface OnDialogClickListener {
        void onClick(AlertDialog dialog);
    }

    /**
     * Choice number which (from 0) of the list was tapped; the dialog closes afterwards.
     */
    public interface OnItemSelectListener {
        void onItemSelect(AlertDialog dialog, int which);
    }

    public static class AlertDialogBuilder {
        private final Context context;
        private final AlertDialog.Builder builder;
        private AlertDialog dialog;
        private boolean canceledOnTouchOutside = true;

        public AlertDialogBuilder(Context context) {
            this.context = context;
            this.builder = new AlertDialog.Builder(context);
        }

        public AlertDialogBuilder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public AlertDialogBuilder setItems(String[] items, final OnItemSelectListener listener) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onItemSelect(dialog, which);
                    }
                }
            });
            return this;
        }

        /**
         * An empty text shows the default "确定".
         */
        public AlertDialogBuilder setPositiveButton(String text, final OnDialogClickListener listener) {
            builder.setPositiveButton(TextUtils.isEmpty(text) ? context.getString(R.string.dialog_button_ok) : text,
                    wrap(listener));
            return this;
        }

        /**
         * An empty text shows the default "取消"; a null listener only closes the dialog.
         */
        public AlertDialogBuilder setNegativeButton(String text, final OnDialogClickListener listener) {
            builder.setNegativeButton(TextUtils.isEmpty(text)
                    ? context.getString(R.string.dialog_default_cancel_button_text) : text, wrap(listener));
            return this;
        }

        public AlertDialog create() {
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        private DialogInterface.OnClickListener wrap(final OnDialogClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onClick(dialog);
                    }
                }
            };
        }
    }
}
