/*
 * Shows a content view inside a popup bubble whose arrow points at an anchor view. The bubble
 * opens above or below the anchor, on whichever side has more screen room. The constructor wraps
 * the content between an upward and a downward arrow image and sets the window size. showAtAnchor
 * then measures the content, locates the anchor, and calls computeLayout, positionArrow and
 * createAnimations in that order, because each one reads fields the one before it sets; the
 * results are cached until setNeedsMeasure(true). Showing plays a scale-in animation, and dismiss
 * plays a scale-out and closes the window hideDuration milliseconds later through hideRunnable.
 */
package cn.telvobex.android.library.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.feoa.R;

public class ArrowBubblePopup extends PopupWindow {
	/**
	 * Vertical layout holding the top arrow, the content and the bottom arrow; it becomes the
	 * window's content view.
	 */
	private View contentLayout;
	/**
	 * Natural size from measureView, refreshed by measureContent; the height includes 12 dp added
	 * there.
	 */
	private int contentWidth;
	private int contentHeight;
	/**
	 * Window height as first set in the constructor; adjustHeight restores it when the bubble
	 * opens below the anchor and fits.
	 */
	private int requestedHeight;
	/**
	 * True for a fixed or MATCH_PARENT width; positionArrow then uses the window width instead of
	 * the measured content width.
	 */
	private boolean hasExplicitWidth;
	private boolean forceDismiss;

	private int[] anchorLocation = new int[2];
	// 点击view在屏幕上的区域
	private Rect anchorRect = new Rect();

	/**
	 * Set by showAtAnchor and cleared by dismiss, so the animated dismiss acts only on a bubble
	 * opened through showAtAnchor.
	 */
	private boolean shownAtAnchor = false;
	/**
	 * When true, the next showAtAnchor recomputes size, position, arrow and animations, then
	 * clears it.
	 */
	private boolean needsMeasure;
	/**
	 * True when the bubble opens above the anchor, so the bottom arrow points down at it.
	 */
	private boolean arrowBelow;

	private int showDuration = 200;
	private int hideDuration = 100;

	private Handler handler;

	// 气泡显示的位置
	private int posX, posY;

	private ScaleAnimation showAnimation;
	private ScaleAnimation hideAnimation;

	private int screenWidth; // The width of the screen
	private int screenHeight; // The height of the screen

	/**
	 * True from the start of the hide animation until hideRunnable closes the window;
	 * showAtLocation ignores calls meanwhile.
	 */
	private boolean dismissPending;
	/**
	 * True while the show animation runs; dismiss does nothing during that time.
	 */
	private boolean animating;

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// Calls PopupWindow's own dismiss, since the overridden dismiss would only start
			// another hide animation.
			ArrowBubblePopup.super.dismiss();
			handler.removeCallbacks(this);
			dismissPending = false;
		}
	};

	public ArrowBubblePopup(View contentView) {
		this(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public ArrowBubblePopup(View contentView, int width, int height) {
		super(contentView.getContext());

		// 构建一个布局文件包括气泡和显示内容
		this.contentLayout = buildContentLayout(contentView, width, height);
		setContentView(this.contentLayout);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setInteractive(true);

		// 获取屏幕宽高
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) contentView.getContext()).getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
		// Screen size in pixels. The context of the content view is cast to Activity above, so it
		// must be one.
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// 设置contentView的宽高
		measureContent();
		setMenuKeyDismiss(true);
		hasExplicitWidth = width > 0;
		if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
			setWidth(screenWidth);
			hasExplicitWidth = true;
		} else {

			// 如果气泡显示的宽度超出屏幕宽度，显示屏幕宽度
			if (width != ViewGroup.LayoutParams.WRAP_CONTENT) {
				// A fixed width gets 10 px extra but never exceeds the screen: on a 720 px screen,
				// 300 becomes 310 and 715 becomes 720.
				if (width + 10 <= screenWidth) {
					setWidth(width + 10);
				} else {
					setWidth(screenWidth);
				}

				hasExplicitWidth = true;
			} else {
				// 自身气泡宽度自动展开
				setWidth(width);
			}

		}
		if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
			setHeight(screenHeight);
		} else {
			setHeight(height);
		}
		// Saved after MATCH_PARENT is resolved, because adjustHeight overwrites the window height
		// on each measured show.
		requestedHeight = getHeight();
		this.needsMeasure = true;
		this.handler = new Handler();
	}


	public void setInteractive(boolean interactive) {
		setFocusable(interactive);
		setTouchable(interactive);
	}

	private void measureContent() {
		try {
			// An exception here is printed and the previous sizes are kept.
			int[] contentSize = measureView(getContentView());
			// 保存宽度、高度内容
			contentWidth = contentSize[0];
			contentHeight = contentSize[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置菜单键消失监听
	 */
	public void setMenuKeyDismiss(boolean isSupport) {
		getContentView().setFocusableInTouchMode(isSupport);
		// The menu key starts the animated dismiss while the bubble shows; returning false lets
		// the key still be handled elsewhere.
		getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					if (isShowing()) {
						dismiss();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 构建弹出在点击Anchor的界面布局
	 */
	private View buildContentLayout(View contentView, int width, int height) {
		Context context = contentView.getContext();

		// 箭头朝上
		ImageView topArrowView = new ImageView(context);
		topArrowView.setId(R.id.TOP_ARROW_VIEW_ID);
		topArrowView.setBackgroundResource(R.drawable.bubble_arrow_upward_fe);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// 设置显示的内容的布局
		contentView.setFadingEdgeLength(0);
		contentView.setId(R.id.CONTENT_ARROW_VIEW_ID);
		contentView.setBackgroundResource(R.drawable.bubble_square_fe);
		contentView.setPadding(5, 5, 5, 5);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				width, height);
		// Negative margins of 5 dp at the top and 8 dp at the bottom pull the content under the
		// arrows, so each arrow joins the bubble.
		contentLayoutParams.bottomMargin = DensityUtil.dipToPx(-8);
		contentLayoutParams.topMargin = DensityUtil.dipToPx(-5);

		// 箭头朝下
		ImageView bottomArrowView = new ImageView(context);
		bottomArrowView.setId(R.id.BOTTOM_ARROW_VIEW_ID);
		bottomArrowView
				.setBackgroundResource(R.drawable.bubble_arrow_downward_fe);
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// 构建布局，包括小箭头与显示布局
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The arrows are found later by their IDs, so positionArrow depends on these three
		// children.
		layout.addView(topArrowView, topLayoutParams);
		layout.addView(contentView, contentLayoutParams);
		layout.addView(bottomArrowView, bottomLayoutParams);
		return layout;
	}

	public void setNeedsMeasure(boolean needsMeasure) {
		this.needsMeasure = needsMeasure;
	}

	public void showAtAnchor(final View anchor) {
		// A bubble already on screen is neither moved nor measured again.
		if (isShowing()) {
			return;
		}
		if (needsMeasure) {
		update();
			getContentView().invalidate();

			measureContent();
			// The anchor rectangle comes from its screen location plus its measured size, so the
			// anchor must already be measured.
			anchor.getLocationOnScreen(anchorLocation);
			int anchorWidth = anchor.getMeasuredWidth();
			int anchorHeight = anchor.getMeasuredHeight();
			anchorRect.set(anchorLocation[0], anchorLocation[1], anchorWidth
					+ anchorLocation[0], anchorHeight + anchorLocation[1]);

			// 计算popup窗口显示的位置
			computeLayout(anchorRect);
			// 计算小箭头显示的位置
			positionArrow();
			// 创建显示与隐藏的动画
			createAnimations();
			// Later calls reuse the cached anchor rectangle and positions, even if the anchor has
			// moved, until setNeedsMeasure(true).
			needsMeasure = false;
		}

		// 如果点击的view在屏幕内，显示气泡
		if (anchorRect.centerX() > screenWidth || anchorRect.centerX() < 0) {
			// An anchor whose center lies off screen horizontally shows nothing; the check uses
			// the cached rectangle.
			return;
		}
		showAtLocation(anchor, Gravity.NO_GRAVITY, posX, posY);
		shownAtAnchor = true;
	}

	private void positionArrow() {
		View contentLayout = getContentView();
		View arrowView = contentLayout
				.findViewById(arrowBelow ? R.id.BOTTOM_ARROW_VIEW_ID
						: R.id.TOP_ARROW_VIEW_ID);

		View bottomArrow = contentLayout
				.findViewById(R.id.BOTTOM_ARROW_VIEW_ID);
		View topArrow = contentLayout.findViewById(R.id.TOP_ARROW_VIEW_ID);
		// The unused arrow is made INVISIBLE, not GONE, so it keeps its space and the layout
		// height does not change.
		if (arrowBelow) {
			bottomArrow.setVisibility(View.VISIBLE);
			topArrow.setVisibility(View.INVISIBLE);
		} else {
			bottomArrow.setVisibility(View.INVISIBLE);
			topArrow.setVisibility(View.VISIBLE);
		}

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowView
				.getLayoutParams();
		int x = anchorRect.centerX();
		int offset = arrowView.getMeasuredWidth() / 2;

		// The margin is the arrow's left edge inside the bubble. It equals the anchor center minus
		// half the arrow width minus the bubble's left edge, grown by the overflow when the bubble
		// would pass the right screen edge. Example: screen 720, anchor center 700, content width
		// 200 and arrow width 20 give posX 600, dif -80 and a margin of 700-10-600+80=170.
		if (posX > 0) {
			int dif = screenWidth - (posX + (hasExplicitWidth ? getWidth() : contentWidth));
			if (dif < 0) {
				param.leftMargin = x - offset - posX - dif;
			} else {
				param.leftMargin = x - offset - posX;
			}
		} else {
			param.leftMargin = x - offset;
		}
	}

	private void computeLayout(Rect anchorRect) {
		int top = anchorRect.top;
		int bottom = screenHeight - anchorRect.bottom;

		// Example: on a screen 1280 px high, an anchor spanning 900 to 960 has 900 px above and
		// 320 px below, so the bubble opens above.
		this.arrowBelow = top > bottom;
		// This must run before posY is set, because posY above the anchor uses the adjusted
		// height.
		adjustHeight();

		this.posY = this.arrowBelow ? top - getHeight() : anchorRect.bottom;
		// This centers the measured content on the anchor; it can be negative near the left edge.
		this.posX = anchorRect.centerX() - contentWidth / 2;


	}

	private void adjustHeight() {
		if (this.arrowBelow) {
			// Above the anchor, content taller than the room above shrinks the bubble to that room
			// minus 60 dp. Below the anchor, a short room uses all the space below, and otherwise
			// the original height comes back.
			if (anchorRect.top < contentHeight) {
				setHeight(anchorRect.top - DensityUtil.dipToPx(60));
			} else {
				setHeight(contentHeight);
			}
		} else {
			if (screenHeight - anchorRect.bottom < contentHeight) {
				setHeight(screenHeight - Math.abs(anchorRect.bottom));
			} else {
				setHeight(requestedHeight);
			}
		}
	}

	private void createAnimations() {
		// Pivot x is the anchor center as a fraction of the screen width, so 360 on a 720 px
		// screen gives 0.5. Pivot y is the bottom edge above the anchor and the top edge below it,
		// so the bubble grows from its arrow side.
		float px = (float) anchorRect.centerX() / screenWidth;
		float py;

		if (this.arrowBelow) {
			py = 1.0f;
		} else {
			py = 0.0f;
		}

		showAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_PARENT, px, Animation.RELATIVE_TO_PARENT, py);

		showAnimation.setDuration(showDuration);

		hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_PARENT, px, Animation.RELATIVE_TO_PARENT, py);

		hideAnimation.setDuration(hideDuration);

		// Only the show animation reports its progress; the hide timing is handled by
		// hideRunnable.
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// 设置正在显示
				animating = true;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// 设置显示结束
				animating = false;
			}
		});
	}
	
	public int[] measureView(View v) {
		if (null == v) {
			return new int[0];
		}
		int[] dimensions = new int[2];

		// UNSPECIFIED in both directions gives the natural size without regard to the screen; 12
		// dp are then added to the height.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(spec, spec);
		int width = v.getMeasuredWidth();
		int height = v.getMeasuredHeight() + DensityUtil.dipToPx(12);
		dimensions[0] = width;
		dimensions[1] = height;
		return dimensions;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// While a hide is pending the call is ignored, so a closing bubble can't be shown again
		// until hideRunnable has run.
		if (!dismissPending) {			
			getContentView().startAnimation(showAnimation);
			super.showAtLocation(parent, gravity, x, y);
		}
	}

	@Override
	public void dismiss() {
		if (forceDismiss) {
			super.dismiss();
		} else {
			// A non-forced dismiss acts only on a bubble opened by showAtAnchor, fully shown and
			// still showing; every other call does nothing.
			if (shownAtAnchor && !animating && isShowing()) {
				dismissPending = true;
				getContentView().startAnimation(hideAnimation);
				// The window closes after hideDuration, which is 100 ms by default.
				handler.postDelayed(hideRunnable, hideDuration);
				shownAtAnchor = false;
			}
		}
	}

	/**
	 * Closes at once without animation and leaves shownAtAnchor and dismissPending as they are.
	 */
	public void dismissNow() {
		super.dismiss();
	}

	public void setForceDismiss(boolean forceDismiss) {
		this.forceDismiss = forceDismiss;
	}
}
