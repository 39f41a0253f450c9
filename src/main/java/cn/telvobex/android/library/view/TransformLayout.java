package cn.telvobex.android.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * FrameLayout that insets every child by four offsets. The insets are measured from the bounds the
 * children had at their normal layout.
 */
public class TransformLayout extends FrameLayout {
    private int offsetBottom, offsetRight, offsetTop, offsetLeft;

    private TransformListener transformListener;

    private ArrayList<ChildBounds> childBounds = new ArrayList<>();

    public TransformLayout(Context context) {
        super(context);
    }

    public TransformLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds must be captured from the plain FrameLayout layout before offsets are applied on
        // top of them.
        captureChildBounds();
        applyTransforms();
    }

    private void applyTransforms() {
        // Children added since the last layout pass have no bounds yet; the next pass places them.
        int n = Math.min(getChildCount(), childBounds.size());
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            // The list is indexed by child position, so offsets take effect only after a layout
            // pass has captured the bounds.
            ChildBounds childBound = childBounds.get(i);
            // Each child is re-measured exactly to the inset size. A width of 300 with left 20 and
            // right 10 gives 270, placed from left+20 to right-10.
            child.measure(MeasureSpec.makeMeasureSpec(childBound.width - offsetLeft - offsetRight,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childBound.height - offsetTop - offsetBottom,
                    MeasureSpec.EXACTLY));
            child.layout(childBound.left + offsetLeft, childBound.top + offsetTop, childBound.right - offsetRight,
                    childBound.bottom - offsetBottom);
        }
        if (transformListener != null) {
            transformListener.onTransform(offsetLeft, offsetTop, offsetRight, offsetBottom);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The children's plain bounds change with the size, so the next layout captures them again.
        childBounds.clear();
    }

    public void captureChildBounds() {
        // Re-captured when the child count or the layout's size changes. Other layouts keep the
        // bounds recorded, as the children then carry the inset sizes.
        if (getChildCount() != childBounds.size()) {
            childBounds.clear();
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                View child = getChildAt(i);
                childBounds.add(new ChildBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
                        child.getMeasuredWidth(), child.getMeasuredHeight()));
            }
        }
    }

    /**
     * Offsets are inward distances from each edge and are applied immediately.
     */
    public void setOffsets(int left, int top, int right, int bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        applyTransforms();
    }

    public void setTransformListener(TransformListener transformListener) {
        this.transformListener = transformListener;
    }

    private class ChildBounds {
        int left;
        int top;
        int right;
        int bottom;
        int width;
        int height;

        public ChildBounds(int left, int top, int right, int bottom, int width, int height) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.width = width;
            this.height = height;
        }
    }

    public interface TransformListener {
        void onTransform(int left, int top, int right, int bottom);
    }
}
