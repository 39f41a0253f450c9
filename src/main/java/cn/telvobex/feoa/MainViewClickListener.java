/*
 * Click listener that hands every click to the given activity's onLogoutClick; the private
 * constructor leaves create as the only way to build one.
 */
package cn.telvobex.feoa;

import android.view.View;

final class MainViewClickListener implements View.OnClickListener {
    private final FEMainActivity activity;

    private MainViewClickListener(FEMainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FEMainActivity activity) {
        return new MainViewClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onLogoutClick(v);
    }
}
