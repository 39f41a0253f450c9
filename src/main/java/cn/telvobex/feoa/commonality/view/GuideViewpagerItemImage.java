package cn.telvobex.feoa.commonality.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of one guide page. Its page recycles the bitmap when it is destroyed, which can
 * happen while the pager still draws the view, so a recycled bitmap is not drawn.
 */
public class GuideViewpagerItemImage extends ImageView {

    public GuideViewpagerItemImage(Context context) {
        super(context);
    }

    public GuideViewpagerItemImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideViewpagerItemImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
