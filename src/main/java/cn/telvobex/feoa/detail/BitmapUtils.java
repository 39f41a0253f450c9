/*
 * Loads an image file shrunk by an integer sample size worked out from its dimensions against 480
 * px for landscape and 800 px for portrait. It then re-encodes the image as JPEG at falling
 * quality until the data is at most 100 KB, and decodes that data back into the returned bitmap.
 */
package cn.telvobex.feoa.detail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap decodeSampledFile(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions into opts and does not allocate pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);

        opts.inJustDecodeBounds = false;

        int defaultRatio = 1, ratio = 1;
        float height = 800f;
        float width = 480f;
        // Example: 1920x1080 gives 1920/480 = 4, so the decoded size is 480x270. Square images are
        // treated as landscape; sides under the limit keep a ratio of 1.
        if ((opts.outWidth >= opts.outHeight) && (opts.outWidth > width))
            ratio = (int) (opts.outWidth / width);
        else if ((opts.outWidth < opts.outHeight) && (opts.outHeight > height))
            ratio = (int) (opts.outHeight / height);

        opts.inSampleSize = (ratio > 0 ? ratio : defaultRatio);
        return compressBitmap(BitmapFactory.decodeFile(filePath, opts));
    }

    public static Bitmap compressBitmap(Bitmap image) {
        if (image == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;
        // The first loop pass repeats quality 100, and each later pass is 10 lower. For example, a
        // 300 KB first encoding is retried at 100, 90, 80 and so on until one fits.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(bais, null, null);
        if (baos != null) {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bais != null) {
            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The input bitmap is recycled, so callers must use only the returned copy.
        if (image != null && !image.isRecycled()) {
            // 回收原图
            image.recycle();
        }
        return bitmap;
    }
}
