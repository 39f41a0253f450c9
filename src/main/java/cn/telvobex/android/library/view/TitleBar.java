/*
 * Provides a black title bar built from an inflated layout that holds a title, a left image and
 * button, a right image and button, and an up/next control. Public setters show or hide those
 * views and set their icons, text and click listeners, then call invalidate. This class overrides
 * invalidate to recompute the title's left and right margins from which side views are visible
 * before redrawing. bindViews runs once in the constructor, and every other method depends on the
 * fields it fills.
 */
package cn.telvobex.android.library.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.feoa.R;

public class TitleBar extends RelativeLayout {

	private TextView titleView;
	private ImageView leftImage;
	private ImageView rightImage;
	private Button rightButton;
	private UpNextButton upNextButton;
	private Button leftButton;
	private View contentView;

	public TitleBar(Context context) {
		this(context, null);

	}

	/**
	 * The layout is inflated without a parent, and its child views are bound before the layout is
	 * added under MATCH_PARENT × WRAP_CONTENT params.
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		contentView = layoutInflater.inflate(R.layout.titilebar, null);
		bindViews();
		addView(contentView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Back to the plain bar: only the title shows, centred; the images, buttons and the up/next
	 * control are hidden.
	 */
	public void init() {
		leftImage.setVisibility(View.GONE);
		leftButton.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		upNextButton.setVisibility(View.GONE);
		invalidate();
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitle(int titleRes) {
		titleView
				.setText(getContext().getResources().getString(titleRes));
	}

	/**
	 * Each setBtn… or setOn… icon method shows one image on the left or right side with its own
	 * icon and listener, replacing whatever icon and listener that side had before.
	 */
	public void setBtnEditOnClickListener(OnClickListener editBtnOnClickListener) {
		setLeftImage(editBtnOnClickListener, R.drawable.icon_header_new_fe);
	}

	/**
	 * Swaps the left image for the text button. setRightButton, by contrast, leaves the right
	 * image as it is.
	 */
	public void setLeftButton(OnClickListener btnOnClickListener, String title) {
		leftImage.setVisibility(View.GONE);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(title);
		leftButton.setOnClickListener(btnOnClickListener);
		invalidate();
	}

	public void setOnSpeechClickListener(OnClickListener speechOnClickListener) {
		setLeftImage(speechOnClickListener, R.drawable.icon_header_speech_fe);
	}

	public void setBtnToNextOnClickListener(
			OnClickListener toNextBtnOnClickListener) {
		setRightImage(toNextBtnOnClickListener, R.drawable.icon_header_right_fe);
	}

	public void setBtnFlowOnClickListener(OnClickListener btnFlowOnClickListener) {
		setRightImage(btnFlowOnClickListener,
				R.drawable.icon_header_flowpath_fe);
	}

	public void setBtnSearchOnClickListener(
			OnClickListener btnSearchOnClickListener) {
		setRightImage(btnSearchOnClickListener,
				R.drawable.icon_header_search_fe);
	}

	public void setBtnMeetingOnClickListener(
			OnClickListener btnMeetingOnClickListener) {
		setRightImage(btnMeetingOnClickListener,
				R.drawable.icon_header_meeting_fe);
	}

	public void setRightButton(OnClickListener btnOnClickListener, String title) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(title);
		rightButton.setOnClickListener(btnOnClickListener);
		invalidate();
	}

	/**
	 * Shows the up/next control. The title's right margin only follows its size when neither the
	 * right image nor the right button is visible.
	 */
	public void setOnUpNextClickListener(UpNextButton.UpNextClickListener upNextClickListener) {
		upNextButton.setVisibility(View.VISIBLE);
		upNextButton.setOnUpNexClickListener(upNextClickListener);
		invalidate();
	}

	public void setUpClickable(boolean clickable) {
		upNextButton.setUpClickable(clickable);
	}

	public void setNextClickable(boolean clickable) {
		upNextButton.setNextClickable(clickable);
	}

	/**
	 * Changes only the text and skips invalidate, so the title margins are not recomputed.
	 */
	public void setRightButtonText(String title) {
		rightButton.setText(title);
	}

	/**
	 * The casts require each id in the inflated layout to belong to a view of that type.
	 */
	private void bindViews() {
		titleView = (TextView) contentView.findViewById(R.id.titlebar_title);
		leftImage = (ImageView) contentView
				.findViewById(R.id.titlebar_imageview_left);
		rightImage = (ImageView) contentView
				.findViewById(R.id.titlebar_imageview_right);
		rightButton = (Button) contentView
				.findViewById(R.id.titlebar_button_right);
		upNextButton = (UpNextButton) contentView
				.findViewById(R.id.titlebar_upnextbutton);
		leftButton = (Button) contentView
				.findViewById(R.id.titlebar_button_left);
	}

	/**
	 * The up/next control is left as it is.
	 */
	public void hideRightViews() {
		rightImage.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		invalidate();
	}

	public void setRightImageViewVisible(boolean visible) {
		if (visible) {
			rightImage.setVisibility(View.VISIBLE);
		} else {
			rightImage.setVisibility(View.GONE);
		}
		invalidate();
	}

	private void setLeftImage(OnClickListener btnOnClickListener, int resId) {
		leftImage.setVisibility(View.VISIBLE);
		leftImage.setImageResource(resId);
		leftImage.setOnClickListener(btnOnClickListener);
		invalidate();
	}

	private void setRightImage(OnClickListener btnOnClickListener, int resId) {
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(resId);
		rightImage.setOnClickListener(btnOnClickListener);
		invalidate();
	}

	public void setRightButtonVisible(boolean isVisible) {
		if (isVisible) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		invalidate();
	}

	public void setLeftImageVisible(boolean isVisible) {
		if (isVisible) {
			leftImage.setVisibility(View.VISIBLE);
		} else {
			leftImage.setVisibility(View.GONE);
		}
		invalidate();
	}

	/**
	 * Sets the title's centring and left margin, and keeps its right margin for
	 * layoutTitleWithRight. The left margin is 3 × the left image background's intrinsic width +
	 * 10 only when the left image is visible and the right one is not; e.g. a width of 40 gives
	 * 130px. Otherwise the left margin is 0.
	 */
	private void layoutTitleWithLeft() {
		// The null checks let invalidate run before bindViews has filled the fields.
		if (titleView == null || leftImage == null) {
			return;
		}
		int visibility = leftImage.getVisibility();
		LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
		// Keeps the title centred in the bar.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		if (visibility == View.VISIBLE) {
			if (rightImage.getVisibility() == View.VISIBLE) {
				layoutParams.setMargins(0, 0, layoutParams.rightMargin, 0);
			} else {
				layoutParams.setMargins(leftImage.getBackground()
						.getIntrinsicWidth() * 3 + 10, 0,
						layoutParams.rightMargin, 0);
			}
		} else {
			layoutParams.setMargins(0, 0, layoutParams.rightMargin, 0);
		}
		titleView.setLayoutParams(layoutParams);
	}

	/**
	 * The right margin comes from the first visible view among right image, right button and
	 * up/next control: 3 × its background's intrinsic width + 10, so each of these needs a
	 * background drawable. The margin is 0 when none of them is visible.
	 */
	private void layoutTitleWithRight() {
		if (titleView == null || rightImage == null || rightButton == null
				|| upNextButton == null) {
			return;
		}
		int visibilityImg = rightImage.getVisibility();
		int visibilityBtn = rightButton.getVisibility();
		int visibilityNext = upNextButton.getVisibility();
		LayoutParams layoutParams = (LayoutParams) titleView.getLayoutParams();
		if (visibilityImg != View.VISIBLE && visibilityBtn != View.VISIBLE
				&& visibilityNext != View.VISIBLE) {
			layoutParams.setMargins(layoutParams.leftMargin, 0, 0, 0);
		} else if (visibilityImg == View.VISIBLE) {
			layoutParams.setMargins(layoutParams.leftMargin, 0, 3 * rightImage
					.getBackground().getIntrinsicWidth() + 10, 0);
		} else if (visibilityBtn == View.VISIBLE) {
			layoutParams.setMargins(layoutParams.leftMargin, 0, 3 * rightButton
					.getBackground().getIntrinsicWidth() + 10, 0);
		} else {
			layoutParams.setMargins(layoutParams.leftMargin, 0, 3 * upNextButton
					.getBackground().getIntrinsicWidth() + 10, 0);
		}
		titleView.setLayoutParams(layoutParams);
	}

	/**
	 * Every setter that changes visibility calls this, so the margins follow the visible views.
	 * The left pass runs first, and the right pass then keeps the left margin it set.
	 */
	@Override
	public void invalidate() {
		layoutTitleWithLeft();
		layoutTitleWithRight();
		super.invalidate();
	}
	
	/**
	 * Changes made through the returned view skip invalidate, so the title margins catch up only
	 * on the next invalidate call.
	 */
	public ImageView getRightIV(){
		return rightImage ;
	}

}
