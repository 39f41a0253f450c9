/*
 * A horizontal pair of image buttons, up and next, that forward their clicks to one
 * UpNextClickListener. Each button can be switched between an enabled and a disabled look.
 */
package cn.telvobex.android.library.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.telvobex.feoa.R;

public class UpNextButton extends LinearLayout {
    private ImageView upButton;
    private ImageView nextButton;

    /**
     * May be null, in which case clicks are ignored.
     */
    private UpNextClickListener clickListener;

    public UpNextButton(Context context) {
        this(context, null);
    }

    public UpNextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run first, because it creates the buttons that bindClicks attaches
        // listeners to.
        initViews(context);
        bindClicks();
    }

    /**
     * Replaces any earlier listener; null stops the forwarding.
     */
    public void setOnUpNexClickListener(UpNextClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void bindClicks() {
        upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onUpClick(v);
                }
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onNextClick(v);
                }
            }
        });
    }

    public void setUpClickable(boolean enabled) {
        // setClickable(false) blocks clicks even though a listener is attached, and bindClicks
        // runs only in the constructor, so nothing re-enables the button later. The background and
        // icon change with it.
        upButton.setClickable(enabled);
        if (enabled) {
            upButton.setBackgroundResource(R.drawable.control_stepper_left_2x);
            upButton.setImageResource(R.drawable.control_icon_up);
        } else {
            upButton.setBackgroundResource(R.drawable.control_stepper_right_disabled);
            upButton.setImageResource(R.drawable.control_icon_up_disabled);
        }
    }

    public void setNextClickable(boolean enabled) {
        // Works like setUpClickable, for the next button.
        nextButton.setClickable(enabled);

        if (enabled) {
            nextButton.setBackgroundResource(R.drawable.control_stepper_right_2x);
            nextButton.setImageResource(R.drawable.control_icon_down);
        } else {
            nextButton.setBackgroundResource(R.drawable.control_stepper_right_disabled);
            nextButton.setImageResource(R.drawable.control_icon_down_disabled);
        }
    }

    private void initViews(Context context) {
        // With a horizontal orientation and up added first, up sits on the left and next on the
        // right; both wrap their content.
        this.setOrientation(HORIZONTAL);
        this.setBackgroundColor(Color.TRANSPARENT);

        upButton = new ImageView(context);
        upButton.setBackgroundResource(R.drawable.control_stepper_left_2x);
        upButton.setImageResource(R.drawable.control_icon_up);

        nextButton = new ImageView(context);
        nextButton.setBackgroundResource(R.drawable.control_stepper_right_2x);
        nextButton.setImageResource(R.drawable.control_icon_down);

        LinearLayout.LayoutParams leftLp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(upButton, leftLp);

        LayoutParams rightLp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(nextButton, rightLp);

    }

    /**
     * Each callback receives the image view that was tapped.
     */
    public interface UpNextClickListener {
        public void onUpClick(View v);

        public void onNextClick(View v);
    }
}
