/*
 * Animates one swiped list item out of view and then tells the list that the item is gone. Each
 * animation frame writes the new offset into the shared ItemState and invalidates the list so that
 * it redraws.
 */
package cn.telvobex.feoa.location.widget;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

class ItemDismissAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

	private ValueAnimator animator;
	private ItemState itemState; 
	private SwipeToDeleteListView listView;
	
	public ItemDismissAnimator(SwipeToDeleteListView listView,
			ItemState itemState, long duration) {
		this.listView = listView;
		this.itemState = itemState;
		float offset = itemState.getOffset();
		// The target side follows the sign of the current offset: 0.3 runs to 1 and -0.2 runs to
		// -1, while 0 counts as not positive and runs to -1.
		animator = ValueAnimator.ofFloat(offset, offset > 0 ? 1 : -1);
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
		// The list hears about the item only here, once the offset has reached the end value.
		listView.onItemDismissed(itemState);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float offset = (Float) animation.getAnimatedValue();
		itemState.setOffset(offset);
		listView.invalidate();
	}

}
