/*
 * Click listener that hands every click to the given activity's onRefreshClick; the private
 * constructor leaves create as the only way to build one.
 */
package cn.telvobex.feoa;

import android.view.View;

final class MainClickListener implements View.OnClickListener {
    private final FEMainActivity activity;

    private MainClickListener(FEMainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FEMainActivity activity) {
        return new MainClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onRefreshClick(v);
    }
}
