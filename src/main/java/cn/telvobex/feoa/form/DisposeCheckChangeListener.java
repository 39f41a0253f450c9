/*
 * Forwards each check change of a RadioGroup, with the group and the checked id, to the activity's
 * onRadioChanged.
 */
package cn.telvobex.feoa.form;

import android.widget.RadioGroup;

final class DisposeCheckChangeListener implements RadioGroup.OnCheckedChangeListener {

    private final FormSendToDisposeActivity activity;

    private DisposeCheckChangeListener(FormSendToDisposeActivity activity) {
        this.activity = activity;
    }

    /**
     * The constructor is private, so instances come only from this factory, and each one wraps the
     * given activity.
     */
    public static RadioGroup.OnCheckedChangeListener create(FormSendToDisposeActivity activity) {
        return new DisposeCheckChangeListener(activity);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        activity.onRadioChanged(radioGroup, i);
    }
}
