/*
 * Passes each list item click unchanged, with parent, view, position and id, to the activity's
 * onNodeItemClick, so the handling lives in the activity.
 */
package cn.telvobex.feoa.form;

import android.view.View;
import android.widget.AdapterView;

final class DisposeItemClickListenerB implements AdapterView.OnItemClickListener {

    private final FormSendToDisposeActivity activity;

    private DisposeItemClickListenerB(FormSendToDisposeActivity activity) {
        this.activity = activity;
    }

    /**
     * The only way to build an instance, since the constructor is private.
     */
    public static AdapterView.OnItemClickListener create(FormSendToDisposeActivity activity) {
        return new DisposeItemClickListenerB(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onNodeItemClick(parent, view, position, id);
    }
}
