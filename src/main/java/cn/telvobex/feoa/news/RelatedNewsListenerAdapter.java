/*
 * Passes related-news selections from RelatedNewsFragment to
 * NewsDetailActivity.onRelatedNewsSelected, holding the activity reference given to create.
 */
package cn.telvobex.feoa.news;

import cn.telvobex.feoa.news.bean.RelatedNews;
import cn.telvobex.feoa.news.related.RelatedNewsFragment;

final class RelatedNewsListenerAdapter implements RelatedNewsFragment.OnRelatedNewsSelectedListener {

    private final NewsDetailActivity activity;

    private RelatedNewsListenerAdapter(NewsDetailActivity newsDetailActivity) {
        this.activity = newsDetailActivity;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static RelatedNewsFragment.OnRelatedNewsSelectedListener create(NewsDetailActivity activity) {
        return new RelatedNewsListenerAdapter(activity);
    }

    @Override
    public void onRelatedNewsSelected(RelatedNews relatedNews) {
        this.activity.onRelatedNewsSelected(relatedNews);
    }
}
