/*
 * Replacement for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library), which
 * is not served: the texts of a loading layout (the strip shown while pulling or refreshing).
 */
package com.handmark.pulltorefresh.library;

/**
 * Sets the texts a loading layout shows in its states.
 */
public interface ILoadingLayout {

    /** Shown while pulling, before the pull is far enough. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown once letting go would refresh. */
    void setReleaseLabel(CharSequence releaseLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Second line, e.g. the time of the last refresh; null hides it. */
    void setLastUpdatedLabel(CharSequence label);
}
