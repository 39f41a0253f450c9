/*
 * Routes view clicks to the activity's onErrorTipClick, passing the clicked view along.
 */
package cn.telvobex.feoa.form;

import android.view.View;

final class DisposeViewClickListenerA implements View.OnClickListener {
    private final FormSendToDisposeActivity activity;

    private DisposeViewClickListenerA(FormSendToDisposeActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static View.OnClickListener create(FormSendToDisposeActivity activity) {
        return new DisposeViewClickListenerA(activity);
    }


    @Override
    public void onClick(View v) {
        activity.onErrorTipClick(v);
    }
}
