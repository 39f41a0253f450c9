/*
 * A two-option toggle laid out as a RelativeLayout, with a person label on the left and a position
 * label on the right; exactly one is highlighted at a time. The shared flag personSelected holds
 * the state. Clicking the label that is not selected flips the flag, notifies the listener with
 * the new value and restyles both labels through updateTabs. setValue changes the state from code
 * without notifying, and onWindowFocusChanged reapplies the styling.
 */
package cn.telvobex.feoa.collaboration.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.feoa.R;

/**
 * Switches between the person and the position option <br>
 * 关于人岗切换器两个属性之间的切换
 */
public class PersonPositionSwitcher extends RelativeLayout {

	private OnBoxClickListener boxClickListener;
	private TextView personText; // Person text <br> 人文字
	private TextView positionText; // Position text <br> 岗位文字
	private RelativeLayout.LayoutParams personParams;
	private RelativeLayout.LayoutParams positionParams;

	/**
	 * The constructor reads this for the left padding and adds 2 for the right, giving 8 and 10
	 * pixels by default. setPadding(int) later only stores the number and does not re-pad the
	 * view.
	 */
	private int padding = 8;
	/**
	 * The person option starts out selected, and the constructor styles the labels to match.
	 */
	private boolean personSelected = true;

	public PersonPositionSwitcher(Context context) {
		this(context, null);
	}

	public PersonPositionSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.tab_btn_bg_fe);
		setPadding(padding, 0, padding + 2, 0);
		personText = new TextView(context);
		positionText = new TextView(context);
		personText.setText(getResources().getString(R.string.flow_person));
		positionText.setText(getResources().getString(R.string.flow_position));
		// Styling is applied before the labels are added, so they are highlighted correctly as
		// soon as they appear.
		updateTabs(personSelected);
		personParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		positionParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Person is pinned to the left edge and position to the right edge, both centred
		// vertically.
		personParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		personParams.addRule(RelativeLayout.CENTER_VERTICAL);
		positionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		positionParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(personText, personParams);
		addView(positionText, positionParams);
		positionText.setBackgroundResource(R.drawable.tab_btn_on_fe);
		positionText.setBackgroundDrawable(new BitmapDrawable());

		personText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks on the already selected label are ignored, so the listener only hears
				// real changes. It is notified with the new value before the labels are restyled.
				if (personSelected == false) {
					personSelected = !personSelected;
					notifyBoxClick(v, personSelected);
					updateTabs(personSelected);
				}
			}
		});

		positionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This mirrors the person handler: it acts only while person is selected, and then
				// reports false as the new value.
				if (personSelected == true) {
					personSelected = !personSelected;
					notifyBoxClick(v, personSelected);
					updateTabs(personSelected);
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Reapplies the colours and backgrounds from the stored flag whenever window focus
		// changes.
		updateTabs(personSelected);
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * Highlights the person tab when true, otherwise the position tab
	 */
	private void updateTabs(boolean personSelected) {
		if (personSelected) {
			personText.setTextColor(getResources().getColor(
					R.color.login_btn_defulit));
			positionText.setTextColor(getResources().getColor(
					R.color.message_time_text_color));
			personText.setBackgroundResource(R.drawable.tab_btn_on_fe);
			// A resource id of 0 removes the background from the unselected label.
			positionText.setBackgroundResource(0);
		} else {
			personText.setTextColor(getResources().getColor(
					R.color.message_time_text_color));
			positionText.setTextColor(getResources().getColor(
					R.color.login_btn_defulit));
			personText.setBackgroundResource(0);
			positionText.setBackgroundResource(R.drawable.tab_btn_on_fe);
		}
	}

	/**
	 * A null listener is allowed because notifyBoxClick checks for it before calling.
	 */
	public void setOnBoxClickListener(OnBoxClickListener boxClickListener) {
		this.boxClickListener = boxClickListener;
	}

	private void notifyBoxClick(View v, boolean isPerson) {
		if (this.boxClickListener != null) {
			this.boxClickListener.onBoxClick(v, isPerson);
		}
	}

	/**
	 * Sets the text size of both labels
	 */
	public void setTextSize(float dp) {
		// TextView treats the single-argument value as scaled pixels, whatever the parameter name
		// says.
		personText.setTextSize(dp);
		positionText.setTextSize(dp);
	}

	public int getPadding() {
		return padding;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public boolean getValue() {
		return personSelected;
	}

	/**
	 * This does not notify the listener, so listeners only hear about changes made by clicks.
	 */
	public void setValue(boolean personSelected) {
		updateTabs(personSelected);
		this.personSelected = personSelected;
	}

	@Override
	public void setClickable(boolean clickable) {
		// The state is forwarded to both labels because their own click listeners, not this
		// layout's, do the toggling.
		super.setClickable(clickable);
		personText.setClickable(clickable);
		positionText.setClickable(clickable);
	}

	/**
	 * Receives the clicked label and the new selection state, where true means person.
	 */
	public interface OnBoxClickListener {

		/**
		 * @param view
		 *            View
		 * @param isPerson
		 *            true if the person tab is now selected
		 *            是否为人,即判断点击的事人岗属性的人属性
		 */
		void onBoxClick(View view, boolean isPerson);
	}
}
