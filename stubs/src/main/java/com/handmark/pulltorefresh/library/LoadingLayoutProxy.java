/*
 * Replacement for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library), which
 * is not served: one ILoadingLayout over several loading strips (start, end or both).
 */
package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each text to every strip it holds.
 */
class LoadingLayoutProxy implements ILoadingLayout {

    private final List<LoadingLayout> layouts = new ArrayList<>();

    void add(LoadingLayout layout) {
        layouts.add(layout);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        for (LoadingLayout layout : layouts) {
            layout.setPullLabel(pullLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        for (LoadingLayout layout : layouts) {
            layout.setReleaseLabel(releaseLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        for (LoadingLayout layout : layouts) {
            layout.setRefreshingLabel(refreshingLabel);
        }
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setLastUpdatedLabel(label);
        }
    }
}
