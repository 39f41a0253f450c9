/*
 * Builds three animations: a move, a fade-out, and a scale around the view's centre. Each one is
 * wrapped in a new AnimationSet whose interpolator it shares. The set is started on the view when
 * a view is given, and the inner animation is returned so the caller can attach listeners or start
 * it elsewhere. With a null view nothing runs, and only the configured animation comes back.
 */
package cn.telvobex.android.library.utility;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画帮助类
 */
public class AnimationHelper {

    /**
     * 绘制平移动画
     *
     * @param duration     动画的时长,单位为毫秒。
     * @param toX          平移到的X轴偏移量
     * @param toY          平移到的Y轴偏移量
     */
    public static TranslateAnimation translateAnimation(View view, int duration, float toX,
                                                        float toY, Interpolator interoplator) {
        AnimationSet set = new AnimationSet(true);
        // The move starts at offset 0 and ends at toX and toY in absolute pixels, so toX of 100
        // and toY of 0 slide the view 100 px to the right.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, toX,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, toY
        );

        translateAnimation.setDuration(duration);
        set.addAnimation(translateAnimation);

        // The set was created with shareInterpolator true, so an interpolator set on it also
        // drives the move; with null, the default interpolator applies.
        if (interoplator != null)
            set.setInterpolator(interoplator);

        if (view != null)
            view.startAnimation(set);
        return translateAnimation;
    }

    /**
     * 绘制淡出动画
     *
     * @param duration 动画的时长,单位为毫秒。
     */
    public static AlphaAnimation fadeAnimation(View view, int duration) {
        AnimationSet set = new AnimationSet(true);
        // Alpha goes from 1.0 (opaque) to 0.0 (transparent) over the given number of milliseconds.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(duration);
        set.addAnimation(alphaAnimation);
        if (view != null)
            view.startAnimation(set);
        return alphaAnimation;
    }

    /**
     * 绘制以中心为轴的缩放动画
     *
     * @param duration   动画的时长,单位为毫秒。
     * @param scaleSmall 起始缩放比例。
     * @param scaleBig   结束缩放比例。
     */
    public static ScaleAnimation scaleAnimation(View view, int duration, float scaleSmall, float scaleBig) {
        AnimationSet set = new AnimationSet(true);
        // The pivot of 0.5 relative to the view on both axes is its centre. For example,
        // scaleSmall 0.5 and scaleBig 1.0 grow the view from half size to full size around that
        // point.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                scaleSmall, scaleBig,
                scaleSmall, scaleBig,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        set.addAnimation(scaleAnimation);
        if (view != null)
            view.startAnimation(set);
        return scaleAnimation;
    }
}
