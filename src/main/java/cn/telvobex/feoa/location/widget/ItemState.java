/*
 * Holds the per-row swipe data that the list and its animators share: the row position, the drag
 * state, the horizontal offset, and the scale and height used while a row collapses. The animators
 * change the offset, and reset puts every field back to its defaults.
 */
package cn.telvobex.feoa.location.widget;

import android.view.ViewGroup;

class ItemState {

	/**
	 * No transitions are enforced here; setState accepts any value in any order.
	 */
	enum State { Normal, Dragged, Deleted, DeletionConfirmed }

	private int position;
	private State state = State.Normal;
	private float offset = 0f;
	private float scale = 1f;
	private float height = 0;

	public ItemState(int position) {
		super();
		this.position = position;
	}

	public int getScaledHeight() {
		// A height of 0 means none has been recorded, which yields WRAP_CONTENT; otherwise height
		// 120 at scale 0.5 gives 60, with the int cast truncating fractions.
		return height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height * scale);
	}
	
	public void reset() {
		state = State.Normal;
		offset = 0;
		scale = 1;
		height = 0;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	public State getState() {
		return state;
	}

	public void setState(State newState) {
		state = newState;
	}

	public float getOffset() {
		return offset;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
	
	/**
	 * The height is stored as a float so that getScaledHeight can multiply it by the scale before
	 * truncating.
	 */
	public void setHeight(int h) {
		height = h;
	}
}
