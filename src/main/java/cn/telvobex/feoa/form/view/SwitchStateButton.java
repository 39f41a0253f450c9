package cn.telvobex.feoa.form.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round add/remove button of a handler row. State true (needs adding) draws a blue "+", state
 * false (already chosen) a red "−". A click is passed on to the OnEventClickListener; the owner
 * decides the new state and sets it again.
 */
public class SwitchStateButton extends View {

    private static final int ADD_COLOR = 0xFF2A8BE0;
    private static final int REMOVE_COLOR = 0xFFE04A3A;

    private boolean needAddState = true;
    private OnEventClickListener eventClickListener;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchStateButton(Context context) {
        this(context, null);
    }

    public SwitchStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.FILL);
        signPaint.setColor(Color.WHITE);
        signPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventClickListener != null) {
                    eventClickListener.onEventClick(v);
                }
            }
        });
    }

    /**
     * @param needAddState true: 显示添加；false: 显示移除
     */
    public void setSwitchState(boolean needAddState) {
        this.needAddState = needAddState;
        invalidate();
    }

    public void setOnEventClickListener(OnEventClickListener eventClickListener) {
        this.eventClickListener = eventClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        circlePaint.setColor(needAddState ? ADD_COLOR : REMOVE_COLOR);
        canvas.drawCircle(cx, cy, radius, circlePaint);

        float arm = radius * 0.5f;
        signPaint.setStrokeWidth(Math.max(2f, radius / 4f));
        canvas.drawLine(cx - arm, cy, cx + arm, cy, signPaint);
        if (needAddState) {
            canvas.drawLine(cx, cy - arm, cx, cy + arm, signPaint);
        }
    }

    public interface OnEventClickListener {
        void onEventClick(View view);
    }
}
