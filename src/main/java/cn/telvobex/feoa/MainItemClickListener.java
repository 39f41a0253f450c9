/*
 * Item-click listener that passes the adapter view, clicked view, position and id unchanged to the
 * activity's onMenuItemClick; instances come only from create and keep a reference to that
 * activity.
 */
package cn.telvobex.feoa;

import android.view.View;
import android.widget.AdapterView;

final class MainItemClickListener implements AdapterView.OnItemClickListener {
    private final FEMainActivity activity;

    private MainItemClickListener(FEMainActivity activity) {
        this.activity = activity;
    }

    public static AdapterView.OnItemClickListener create(FEMainActivity activity) {
        return new MainItemClickListener(activity);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.onMenuItemClick(parent, view, position, id);
    }
}
