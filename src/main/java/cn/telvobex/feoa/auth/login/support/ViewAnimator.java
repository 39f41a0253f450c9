/*
 * Hides or reveals a view with a short animation that fades it and shrinks or grows it at the same
 * time. Each method builds one AnimatorSet that runs alpha, scaleX and scaleY together, and
 * changes visibility at the end of a hide or the start of a show.
 */
package cn.telvobex.feoa.auth.login.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import cn.telvobex.android.library.utility.animation.TensionInterpolator;

public class ViewAnimator {

    public static void hideWithAnimation(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0.2f);
        alpha.setDuration(250);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, 0.2f);
        scaleX.setDuration(250);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, 0.2f);
        scaleY.setDuration(250);
        // Both play calls are anchored on alpha, so all three animators start together, and with
        // equal durations they also end together.
        animatorSet.play(alpha).with(scaleX);
        animatorSet.play(alpha).with(scaleY);
        animatorSet.setInterpolator(new TensionInterpolator(2));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // GONE is set only at the end, so the view stays in the layout while it shrinks to
                // 0.2 and fades, and only then leaves the layout.
                view.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    public static void showWithAnimation(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1);
        alpha.setDuration(320);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1);
        scaleX.setDuration(320);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1);
        scaleY.setDuration(320);
        animatorSet.play(alpha).with(scaleX);
        animatorSet.play(alpha).with(scaleY);
        animatorSet.setInterpolator(new TensionInterpolator(2));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // VISIBLE is set at the start, so the growth from 0.2 can be seen even when the
                // view was GONE before.
                view.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
    }

}
