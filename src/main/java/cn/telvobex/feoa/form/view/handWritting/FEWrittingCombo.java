package cn.telvobex.feoa.form.view.handWritting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.telvobex.android.library.utility.FELog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名：a drawing pad the finger writes on, with a "重写" button that wipes it. init builds
 * the parts; saveImage writes the strokes as a PNG with a transparent background.
 */
public class FEWrittingCombo extends FrameLayout {

    private WritingPad writingPad;
    private Button clearButton;

    public FEWrittingCombo(Context context) {
        super(context);
    }

    public FEWrittingCombo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the pad and the clear button. Calling it again keeps the existing parts.
     */
    public void init() {
        if (writingPad != null) {
            return;
        }
        writingPad = new WritingPad(getContext());
        writingPad.setBackgroundColor(Color.WHITE);
        addView(writingPad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        clearButton = new Button(getContext());
        clearButton.setText("重写");
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
    }

    /**
     * 清空手写内容
     */
    public void clear() {
        if (writingPad != null) {
            writingPad.clear();
        }
    }

    /**
     * 保存手写签名为PNG：dirPath/fileName. The folder is created when missing. Returns false when
     * the pad has no size yet or the file cannot be written.
     */
    public boolean saveImage(String dirPath, String fileName) {
        if (writingPad == null || writingPad.getWidth() <= 0 || writingPad.getHeight() <= 0) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            FELog.infoTag("FEWrittingCombo", "cannot create " + dirPath);
            return false;
        }
        Bitmap bitmap = writingPad.toBitmap();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The surface that records the strokes as one path.
     */
    private static class WritingPad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX, lastY;

        WritingPad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    path.moveTo(x, y);
                    // A tap without a move still leaves a dot.
                    path.lineTo(x + 0.1f, y + 0.1f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    break;
                default:
                    return false;
            }
            lastX = x;
            lastY = y;
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        /**
         * Only the strokes, on a transparent background.
         */
        Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
