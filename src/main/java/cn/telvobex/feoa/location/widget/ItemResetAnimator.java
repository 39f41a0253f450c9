/*
 * Slides a partly swiped item back to offset 0, redrawing the list each frame. When the animation
 * ends, it restores the item's whole state to its defaults.
 */
package cn.telvobex.feoa.location.widget;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

class ItemResetAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

	private ValueAnimator animator;
	private ItemState itemState;
	private SwipeToDeleteListView listView;

	public ItemResetAnimator(SwipeToDeleteListView listView, ItemState itemState, long duration) {
		this.listView = listView;
		this.itemState = itemState;
		// The offset runs from wherever the drag left it back to zero; for example 0.4 goes to 0
		// over the given duration.
		animator = ValueAnimator.ofFloat(itemState.getOffset(), 0);
		animator.setDuration(duration);
		animator.addUpdateListener(this);
		animator.addListener(this);
	}

	public void start() {
		animator.start();
	}

	@Override
	public void onAnimationStart(Animator animation) { }

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float offset = (Float) animation.getAnimatedValue();
		itemState.setOffset(offset);
		listView.invalidate();
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// reset clears the state, scale and height as well as the offset, so the row goes back to
		// Normal.
		itemState.reset();
	}

	@Override
	public void onAnimationCancel(Animator animation) { }

	@Override
	public void onAnimationRepeat(Animator animation) { }

}
