/*
 * Forwards each voice recognition result string to the dispose activity's appendText, with
 * instances made only through create.
 */
package cn.telvobex.feoa.collaboration.activity;

import cn.telvobex.android.library.view.VoiceInputView;

final class DisposeVoiceInputListener implements VoiceInputView.VoiceResultListener {

    private final CollaborationDisposeActivity activity;

    private DisposeVoiceInputListener(CollaborationDisposeActivity activity) {
        this.activity = activity;
    }

    public static VoiceInputView.VoiceResultListener create(CollaborationDisposeActivity activity) {
        return new DisposeVoiceInputListener(activity);
    }

    @Override
    public void onVoiceResult(final String result) {
        activity.appendText(result);
    }
}
