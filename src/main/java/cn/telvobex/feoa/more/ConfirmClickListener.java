/*
 * Forwards a click to ClearCacheDialog.onConfirmClick, which starts clearing the ticked caches and
 * dismisses; instances come only from create.
 */
package cn.telvobex.feoa.more;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    private final ClearCacheDialog dialog;

    private ConfirmClickListener(ClearCacheDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(ClearCacheDialog dialog) {
        return new ConfirmClickListener(dialog);
    }

    @Override
    public void onClick(View v) {
        dialog.onConfirmClick(v);
    }
}
