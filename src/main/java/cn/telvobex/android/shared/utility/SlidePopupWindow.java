/*
 * A popup that slides its content up from the bottom of the screen on show and back down before it
 * closes. show starts the slide-in and places the window at the bottom; dismiss plays the
 * slide-out and defers the real close by the animation length through a Handler. The visible and
 * animating flags keep dismiss from acting while the window is hidden, sliding in or already
 * closing. A PopupStateListener hears of both the show and the deferred close. Content must be set
 * with setContentView before show, since both paths animate getContentView().
 */
package cn.telvobex.android.shared.utility;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * @ClassName： SlidePopupWindow
 * @Function： 从屏幕底部滑入、向底部滑出的PopupWindow，内容通过setContentView设置
 */
@SuppressWarnings("deprecation")
public class SlidePopupWindow extends PopupWindow {

    public OnSelectListener selectListener;
    private boolean visible;
    private boolean animating;
    private Handler handler;
    private View anchorView;
    /**
     * Milliseconds; used both as the animation length and as the close delay, so the window closes
     * just as the slide-out ends.
     */
    private long animationDuration = 200;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private PopupStateListener stateListener;

    public SlidePopupWindow(Context context) {
        super(context);
        // An empty drawable gives the window a background, which PopupWindow needs on older
        // platforms for outside touches to close it.
        setBackgroundDrawable(new BitmapDrawable());

        //当设置此项为true时，点击空白处Popupwindow就会自动消失
        this.setOutsideTouchable(true);

        //设置可以获取到焦点
        this.setFocusable(true);

        //设置可以触摸
        this.setTouchable(true);

        // Bound to the constructing thread's Looper, which runs the deferred close.
        handler = new Handler();
        // A fresh, unattached View that only serves as the parent argument for showAtLocation.
        anchorView = new View(context);
        initAnimations();
    }

    public void show() {
        if (!isShowing()) {
            // The animation starts before the window appears, so the first frame already draws the
            // content one full height lower.
            getContentView().startAnimation(showAnimation);
            this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            visible = true;
        }
        // onShow fires on every call, even when the window was already showing.
        if (stateListener != null)
            stateListener.onShow(this, getContentView());
    }

    public int getGravity() {
        return Gravity.NO_GRAVITY;
    }


    /**
     * 初始化popupWindow弹出收缩动画。
     */
    private void initAnimations() {
        // 从自身底部滑入
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        // Y runs from 1 to 0 of the content's own height: a 300 px panel starts 300 px lower and
        // ends in place.
        showAnimation.setDuration(animationDuration);

        // 向自身底部滑出
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        // The slide-out speeds up as it goes and has no listener, so animating tracks only the
        // slide-in.
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(animationDuration);

        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
    }

    @Override
    public void dismiss() {
        // Calls made during the slide-in or after an earlier dismiss are dropped. visible is
        // cleared below right away, so a second call during the slide-out doesn't schedule another
        // close.
        if (!visible || animating || !isShowing())
            return;

        getContentView().startAnimation(hideAnimation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // super.dismiss is needed here because this.dismiss would return early now that
                // visible is false.
                SlidePopupWindow.super.dismiss();
                if (stateListener != null)
                    stateListener.onDismiss(SlidePopupWindow.this, getContentView());
            }
        }, animationDuration);
        visible = false;
    }

    /**
     * 测算View的宽，高。
     *
     * @param view
     * @return int 数组
     */
    public int[] measureView(View view) {
        int[] result = new int[2];

        // UNSPECIFIED specs let the view take its preferred size; the result is {width, height}.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        result[0] = width;
        result[1] = height;
        return result;
    }

    public void setStateListener(PopupStateListener stateListener) {
        this.stateListener = stateListener;
    }


    public interface PopupStateListener {

        void onShow(SlidePopupWindow sender, View contentView);

        void onDismiss(SlidePopupWindow sender, View contentView);
    }

    public void setSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public interface OnSelectListener {
        void onSelect(View view, String selectContent);
    }
}
