/*
 * Runnable posted by CollaborationContentFragment once content height is known; calls the held
 * fragment's adjustWebViewHeight.
 */
package cn.telvobex.feoa.collaboration.view;

final class ContentHeightRunnable implements Runnable {
    private final CollaborationContentFragment fragment;

    private ContentHeightRunnable(CollaborationContentFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(CollaborationContentFragment fragment) {
        return new ContentHeightRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.adjustWebViewHeight();
    }
}
