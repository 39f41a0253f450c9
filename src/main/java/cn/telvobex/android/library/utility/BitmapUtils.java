package cn.telvobex.android.library.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import cn.telvobex.feoa.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sampled bitmap decoding and scaling, plus a camera/album helper bound to one activity. The
 * helper starts the camera with request code 200, the crop of the taken photo with 300 and the
 * album with 400; the activity's onActivityResult hands the results back to it.
 */
public class BitmapUtils {
    public static final int REQUEST_TAKE_PHOTO = 200;
    public static final int REQUEST_CROP_PHOTO = 300;
    public static final int REQUEST_PICK_ALBUM = 400;

    private Activity activity;
    /**
     * Where the camera writes the photo; set by takePhoto.
     */
    private String photoPath;
    /**
     * Where the crop writes its result; set by onCaptureResult.
     */
    private String cropPath;

    public BitmapUtils(Activity activity) {
        this.activity = activity;
    }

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

    /**
     * Decodes a stream with a sample size that keeps both sides at least the requested size. The
     * stream is read to its end and closed. Returns null when the stream is null or not an image.
     */
    public static Bitmap decodeStream(InputStream in, int width, int height) {
        if (in == null) {
            return null;
        }
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = sampleSize(opts, width, height);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    /**
     * Decodes a file the same way as decodeStream. Returns null when the file is missing or not an
     * image.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts, width, height);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * The largest power of two that keeps the decoded width and height at or above the requested
     * ones, e.g. 1600x1200 for 100x100 gives 8 (200x150). A size of 0 or less means no limit on
     * that side.
     */
    private static int sampleSize(BitmapFactory.Options opts, int width, int height) {
        int sample = 1;
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return sample;
        }
        int reqWidth = width > 0 ? width : opts.outWidth;
        int reqHeight = height > 0 ? height : opts.outHeight;
        while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Scales the bitmap to the view's size. A view that is not laid out yet uses its layout
     * params; without a positive size on both sides the bitmap is returned as it is.
     */
    public static Bitmap scaleToView(ImageView view, Bitmap bitmap) {
        if (view == null || bitmap == null) {
            return bitmap;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if ((width <= 0 || height <= 0) && view.getLayoutParams() != null) {
            width = view.getLayoutParams().width;
            height = view.getLayoutParams().height;
        }
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy of the bitmap with its corners rounded by the given radius in pixels.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Asks whether to take a photo or pick one from the album, then starts that.
     */
    public void showChooser() {
        String[] items = new String[]{activity.getString(R.string.bitmaputils_take_photo),
                activity.getString(R.string.bitmaputils_album)};
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.bitmaputils_choose_picture))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            takePhoto();
                        } else {
                            pickFromAlbum();
                        }
                    }
                }).show();
    }

    /**
     * Starts the camera; the photo is written to a new file whose path getPhotoPath returns.
     */
    public void takePhoto() {
        File file = newImageFile("IMG_");
        photoPath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Starts the album to pick one image.
     */
    public void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_ALBUM);
    }

    /**
     * After the camera returned (request 200): starts the crop of the taken photo, whose result
     * comes back with request 300. Without a crop app nothing is started.
     */
    public void onCaptureResult() {
        if (photoPath == null || !new File(photoPath).isFile()) {
            return;
        }
        File file = newImageFile("CROP_");
        cropPath = file.getPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
        } catch (ActivityNotFoundException e) {
            FELog.error("no crop activity: " + e.getMessage());
        }
    }

    /**
     * The cropped image of request 300. A crop that returned the image as the "data" extra
     * instead of writing the file is saved to the crop file first. Null when there is neither.
     */
    public String getResultPath(Intent data) {
        if (cropPath != null && new File(cropPath).length() > 0) {
            return cropPath;
        }
        if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File file = cropPath != null ? new File(cropPath) : newImageFile("CROP_");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return file.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * The file path of the image picked in the album (request 400), or null.
     */
    public String getSelectedPath(Intent data) {
        return getPathFromResult(data);
    }

    /**
     * Resolves the image Uri of a result to a file path: a file Uri gives its path, a content Uri
     * the media store's data column. Null when the result has no Uri or it cannot be resolved.
     */
    public String getPathFromResult(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * A new file in the app's picture folder on external storage, or in its private files when
     * there is no external storage.
     */
    private File newImageFile(String prefix) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, prefix + stamp + ".jpg");
    }
}
