/*
 * Shrinks a list item away and then hands it back to the list as deleted. The constructor sets up
 * a ValueAnimator from 1.0 to 0.0 over the given duration and registers this object for both frame
 * updates and lifecycle events. Each frame writes the value into the item's scale and redraws the
 * list. When the animation ends, the item goes to the list view's onItemDeleted.
 */
package cn.telvobex.feoa.location.widget;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * item移除动画
 *
 */
class ItemDeleteAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private SwipeToDeleteListView listView;
    private ItemState item;
    private ValueAnimator animator;

    public ItemDeleteAnimator(SwipeToDeleteListView listView, ItemState item, long duration) {
        this.listView = listView;
        this.item = item;
        animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.addListener(this);
    }

    public void start() {
        animator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The Animator API also reports an end after a cancel, so onItemDeleted runs even when the
        // animation is cancelled.
        listView.onItemDeleted(item);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        item.setScale((Float) animation.getAnimatedValue());
        listView.refreshItems();
    }
}
