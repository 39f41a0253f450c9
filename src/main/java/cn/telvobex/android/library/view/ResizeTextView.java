package cn.telvobex.android.library.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text that shrinks its text size until the text fits the view's width. The size from
 * the layout is the largest size used; the text never gets smaller than 8 sp.
 */
public class ResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Text size in pixels given by the layout or by setTextSize.
     */
    private float maxTextSize;

    private final Paint testPaint = new Paint();

    public ResizeTextView(Context context) {
        this(context, null);
    }

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        refitText(getText().toString(), getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    /**
     * Steps the size down by 1 px from the largest size until the text fits. A view without a
     * width yet keeps its size; onSizeChanged fits it later.
     */
    private void refitText(String text, int viewWidth) {
        if (viewWidth <= 0 || text == null || maxTextSize <= 0) {
            return;
        }
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = maxTextSize;
        testPaint.set(getPaint());
        testPaint.setTextSize(size);
        while (size > minSize && testPaint.measureText(text) > available) {
            size -= 1;
            testPaint.setTextSize(size);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
    }
}
