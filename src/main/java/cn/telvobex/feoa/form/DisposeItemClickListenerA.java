/*
 * Passes each list item click unchanged, with parent, view, position and id, to the activity's
 * onPersonItemClick, so the handling lives in the activity.
 */
package cn.telvobex.feoa.form;

import android.view.View;
import android.widget.AdapterView;

final class DisposeItemClickListenerA implements AdapterView.OnItemClickListener {

    private final FormSendToDisposeActivity activity;

    private DisposeItemClickListenerA(FormSendToDisposeActivity activity) {
        this.activity = activity;
    }

    /**
     * The only way to build an instance, since the constructor is private.
     */
    public static AdapterView.OnItemClickListener create(FormSendToDisposeActivity activity) {
        return new DisposeItemClickListenerA(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onPersonItemClick(parent, view, position, id);
    }
}
