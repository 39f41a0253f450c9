/*
 * Shows one image file, named by the launching intent's data URI, full screen; one finger pans,
 * two fingers pinch-zoom, and a quick second tap restores the starting view. The bitmap is decoded
 * once in onCreate and scaled down further each time decoding runs out of memory. Every transform
 * is kept in imageMatrix. Each gesture starts from a snapshot in savedMatrix and reapplies the
 * whole movement, then limitScaleAndCenter clamps the zoom and re-centres before the matrix goes
 * to the ImageView. touchMode and the tap timestamps are shared between the touch listener and the
 * layout helpers.
 */
package cn.telvobex.feoa.commonality;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;

import java.io.File;

public class ShowphotoActivity extends FEActivity {

	Bitmap bitmap;
	DisplayMetrics displayMetrics;
	/**
	 * imageMatrix is the live transform. savedMatrix is its copy taken when a drag or pinch
	 * begins.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	String placeholder = " ",filePath = null;
	/**
	 * 0 means no gesture, 1 a one-finger drag, 2 a two-finger pinch.
	 */
	int touchMode = 0;
	PointF downPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * minScale is set by fitToScreen and is the lowest zoom a pinch may reach. oldDistance is the
	 * finger spacing when the pinch began and divides later spacings.
	 */
	float minScale, oldDistance = 1f;
	/**
	 * For 200 ms after doubleTapTime the listener ignores further moves and does not clamp, so the
	 * reset view stays put.
	 */
	long doubleTapTime = 0, lastTapTime = 0;
	ImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setLayoutContent(R.layout.collaboration_show_photo,true);
		Intent intent = getIntent();
		if ( intent != null ) {
			Uri uri = intent.getData();
			String type = intent.getType();
			if(uri!=null){
				this.filePath = uri.getPath();
			}
			if(!"image/*".equals(type)){
				ToastUtils.show(getResources().getString(R.string.check_attachment_no_format));
				return;
			}
		}
		imageView = (ImageView) findViewById(R.id.takephoto_show);
		imageView.setOnTouchListener(new PhotoTouchListener());
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		if(new File(filePath).exists()) {
			try {
				// On OutOfMemoryError the decode is retried with inSampleSize 4, then 8, which
				// divide each side by that factor; a 4000x3000 file becomes 1000x750, then
				// 500x375. If every attempt fails, bitmap stays null and the fit and centre
				// helpers do nothing.
				bitmap =  BitmapFactory.decodeFile(filePath);
			}catch (OutOfMemoryError error) {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();  
					opts.inSampleSize = 4;  
					bitmap =  BitmapFactory.decodeFile(filePath, opts);
				} catch (OutOfMemoryError e) {
					BitmapFactory.Options opts = new BitmapFactory.Options();  
					opts.inSampleSize = 8;  
					try {
						bitmap =  BitmapFactory.decodeFile(filePath, opts);
					} catch (OutOfMemoryError e1) {
						ToastUtils.show(getString(R.string.collaboration_out_of_memory));
					}
				}
			}
			imageView.setImageBitmap(bitmap);
			// Scaling must come before centring: centreImage measures the already scaled bounds,
			// and a translation applied before postScale would itself be scaled.
			fitToScreen();
			centerImage();
			imageView.setImageMatrix(imageMatrix);
		}
	}

	class PhotoTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_MASK strips the pointer index bits, so a second finger's down and up match
			// the POINTER cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) { 
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(imageMatrix); 
				downPoint.set(event.getX(), event.getY()); 
				touchMode = 1; 
				// A down more than 200 ms after the previous one only records the time. A down
				// within 200 ms resets the matrix to the starting fit.
				if (System.currentTimeMillis() - lastTapTime > 200) {
					lastTapTime = System.currentTimeMillis();
				} else {
					// a second tap within 200 ms resets the zoom
					doubleTapTime = System.currentTimeMillis();
					imageMatrix.reset();
					fitToScreen();
					centerImage();
					imageView.setImageMatrix(imageMatrix);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: 
				// Within 200 ms of a double tap the mode is left unchanged, so the tap's trailing
				// events cannot start a drag or pinch.
				if (System.currentTimeMillis() - doubleTapTime > 200) {
					touchMode = 0; 
				}
				break;
			case MotionEvent.ACTION_MOVE: 
				if (System.currentTimeMillis() - doubleTapTime > 200) {
					if (touchMode == 1) {
						imageMatrix.set(savedMatrix); 
						// The total offset from the down point is applied to the snapshot rather
						// than added step by step, so rounding does not build up over a long drag.
						imageMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
					} else if (touchMode == 2) {
						float newDistance = getFingerSpacing(event); 
						// Spacings of 10 px or less are skipped to avoid extreme ratios. With
						// oldDistance 200 and newDistance 300, the snapshot is scaled 1.5x about
						// the midpoint.
						if (newDistance > 10f) {
							imageMatrix.set(savedMatrix); 
							float tScale = newDistance / oldDistance; 
							imageMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y); 
						}
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: 
				if (System.currentTimeMillis() - doubleTapTime > 200) {
					// Pinch mode starts only when the fingers are more than 10 px apart; closer
					// fingers keep the current mode.
					oldDistance = getFingerSpacing(event);
					if (getFingerSpacing(event) > 10f) {
						savedMatrix.set(imageMatrix); 
						computeMidPoint(midPoint, event); 
						touchMode = 2;
					}
				}
			default:
				break;
			}
			if (System.currentTimeMillis() - doubleTapTime > 200) {
				limitScaleAndCenter();
				imageView.setImageMatrix(imageMatrix);
			}
			return true;
		}
	}

	/**
	 * Clamping happens only in pinch mode and reads MSCALE_X alone, since every scale here is
	 * uniform. A scale below minScale becomes a bare setScale, dropping any translation, and the
	 * centreImage call below re-centres it. A scale above 8 reverts to the snapshot from when the
	 * pinch began.
	 */
	private void limitScaleAndCenter(){
		float[] values = new float[9];
		imageMatrix.getValues(values);
		if (touchMode == 2) {
			if (values[Matrix.MSCALE_X] < minScale) {
				imageMatrix.setScale(minScale, minScale);
			}
			if (values[Matrix.MSCALE_X] > 8) {
				imageMatrix.set(savedMatrix);
			}
		}
		centerImage();
	}

	/**
	 * minScale is the smaller of the width and height ratios, so the whole image fits. For a
	 * 1080x1920 screen and a 2160x2880 bitmap, min(0.5, 0.667) = 0.5. A ratio of 2 or more leaves
	 * the image at its own size, with minScale 1. postScale multiplies the current matrix, so
	 * callers reset it first.
	 */
	private void fitToScreen() {
		if (displayMetrics != null && bitmap != null) {
			minScale = Math.min((float) displayMetrics.widthPixels / bitmap.getWidth(), (float) displayMetrics.heightPixels / bitmap.getHeight());
			if (minScale < 2.0) {
				imageMatrix.postScale(minScale, minScale);
			} else {
				minScale = 1f;
			}
		}
	}

	private void centerImage() {
		postCenterTranslate(true, true);
	}

	/**
	 * Maps the bitmap's bounds through the current matrix to get its on-screen rectangle. On each
	 * chosen axis, an image smaller than the screen is centred, and a larger one is shifted to
	 * close any gap at an edge. For example, a 540 px-wide image at left 100 on a 1080 px screen
	 * gets deltaX = 270 - 100 = 170.
	 */
	protected void postCenterTranslate(boolean horizontalAlignment, boolean verticalAlignment) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.set(imageMatrix);
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(rect);
			float height = rect.height();
			float width = rect.width();
			float deltaX = 0, deltaY = 0;
			if (verticalAlignment) {
				int screenHeight = displayMetrics.heightPixels;
				if (height < screenHeight) {
					deltaY = (screenHeight - height) / 2 - rect.top;
				} else if (rect.top > 0) {
					deltaY = -rect.top;
				} else if (rect.bottom < screenHeight) {
					deltaY = imageView.getHeight() - rect.bottom;
				}
			}
			if (horizontalAlignment) {
				int screenWidth = displayMetrics.widthPixels;
				if (width < screenWidth) {
					deltaX = (screenWidth - width) / 2 - rect.left;
				} else if (rect.left > 0) {
					deltaX = -rect.left;
				} else if (rect.right < screenWidth) {
					deltaX = screenWidth - rect.right;
				}
			}
			imageMatrix.postTranslate(deltaX, deltaY);
		}
	}

	/**
	 * Euclidean distance between pointers 0 and 1, so the event must carry at least two pointers.
	 */
	private float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of pointers 0 and 1 into the given point, reusing it to avoid allocating
	 * a new one.
	 */
	private void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
