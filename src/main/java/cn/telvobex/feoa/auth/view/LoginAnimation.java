/*
 * Shows a looping frame animation as the view's background: the drawables login_animation0 to
 * login_animation4 are looked up by name, each is shown for 200 ms, and playback is started from a
 * posted task.
 */
package cn.telvobex.feoa.auth.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoginAnimation extends ImageView {

    public LoginAnimation(final Context context) {
        this(context, null);
    }


    public LoginAnimation(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAnimation(context);
    }

    private void initAnimation(final Context context) {
        final AnimationDrawable animation = new AnimationDrawable();

        // Frames are resolved by name at runtime, so all five drawables must exist in the app
        // package.
        for (int i = 0; i < 5; i++) {
            final int loginAnimation =
                getResources().getIdentifier("login_animation" + i, "drawable", context.getPackageName());
            final Drawable drawable = getResources().getDrawable(loginAnimation);
            animation.addFrame(drawable, 200);
        }

        animation.setOneShot(false);
        setBackgroundDrawable(animation);

        Runnable run = new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        };

        // The start is posted 10 ms later on the constructing thread's looper rather than called
        // directly.
        Handler handler = new Handler();
        handler.postDelayed(run, 10);
    }
}
