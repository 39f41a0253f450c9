/*
 * Routes view clicks to the activity's onSubmitClick, passing the clicked view along.
 */
package cn.telvobex.feoa.form;

import android.view.View;

final class DisposeViewClickListenerB implements View.OnClickListener {
    private final FormSendToDisposeActivity activity;

    private DisposeViewClickListenerB(FormSendToDisposeActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static View.OnClickListener create(FormSendToDisposeActivity activity) {
        return new DisposeViewClickListenerB(activity);
    }


    @Override
    public void onClick(View v) {
        activity.onSubmitClick(v);
    }
}
