/*
 * Compound button made of an image and a label from a layout, wrapped in a container that fills
 * this view. Clicks on the container are forwarded to a stored listener. The background and text
 * setters act on the inner views and silently skip a missing view.
 */
package cn.telvobex.feoa.commonality.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.feoa.R;

public class ImageAndTextButton extends RelativeLayout {
    /**
     * Inflated layout root; it, not this view, shows the background and receives clicks.
     */
    private View container;
    private ImageView imageView;
    private TextView textView;
    private Context context;

    private OnClickListener clickListener;

    public ImageAndTextButton(Context context) {
        this(context, null);
    }

    public ImageAndTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    private void initView() {
        // Inflated with no parent, so the layout root's own params are dropped and the explicit
        // MATCH_PARENT params below size it.
        container = LayoutInflater.from(context).inflate(R.layout.image_text_button, null);
        container.setClickable(true);
        imageView = (ImageView) container.findViewById(R.id.image);
        textView = (TextView) container.findViewById(R.id.text);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The clickable container covers this view, so clicks are relayed from it; nothing happens
        // until a listener is set.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        addView(container, layoutParams);
    }

    /**
     * Stores the listener instead of registering it on this view, because the container covering
     * it takes the clicks.
     */
    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setImage(int imgResId) {
        if (imageView != null) {
            imageView.setImageResource(imgResId);
        }
    }

    public void setBackground(int drawableId) {
        if (container != null) {
            container.setBackgroundResource(drawableId);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Applies to the inner container, which is drawn over this view's own background.
        if (container != null) {
            container.setBackgroundResource(resid);
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public void setTextSize(float textSize) {
        if (textView != null) {
            // Uses TextView's default unit, scaled pixels.
            textView.setTextSize(textSize);
        }
    }

}
