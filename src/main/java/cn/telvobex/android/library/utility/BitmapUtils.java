package cn.telvobex.android.library.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class BitmapUtils {
    /**
     * The drawable must be a BitmapDrawable. A bitmap that is already recycled is left alone.
     */
    public static void recycleImage(ImageView view) {
        if (view != null && view.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
    }
}
