/*
 * Routes view clicks to the activity's onToolbarBack, passing the clicked view along.
 */
package cn.telvobex.feoa.form;

import android.view.View;

final class DisposeViewClickListenerD implements View.OnClickListener {
    private final FormSendToDisposeActivity activity;

    private DisposeViewClickListenerD(FormSendToDisposeActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static View.OnClickListener create(FormSendToDisposeActivity activity) {
        return new DisposeViewClickListenerD(activity);
    }


    @Override
    public void onClick(View v) {
        activity.onToolbarBack(v);
    }
}
