/*
 * Forwards a click to ClearCacheDialog.onCancelClick; the private constructor means instances only
 * come from create, each bound to one dialog.
 */
package cn.telvobex.feoa.more;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final ClearCacheDialog dialog;

    private CancelClickListener(ClearCacheDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(ClearCacheDialog dialog) {
        return new CancelClickListener(dialog);
    }

    @Override
    public void onClick(View v) {
        dialog.onCancelClick(v);
    }
}
