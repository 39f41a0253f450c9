/*
 * Replacement for dkmeteor's Bubble-Notification (com.dk.view.drop.DropCover), which is not
 * served: the transparent view laid over the window while a WaterDrop is dragged. It draws the
 * drop under the finger, joined to where it started by a narrowing neck, and the burst when the
 * drag ends far enough away.
 */
package com.dk.view.drop;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The drag overlay.
 */
public class DropCover extends View {

    /** Told when a drop has been dragged away (it burst). */
    public interface OnDragCompeteListener {
        void onDrag();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path neck = new Path();
    private Bitmap dropImage;
    private float startX;
    private float startY;
    private float startRadius;
    private float x;
    private float y;
    private int maxDistance;
    private float burst = -1f;

    DropCover(Context context) {
        super(context);
        paint.setColor(WaterDrop.DROP_COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    /** Begins drawing a drag of dropImage from (x, y) in this view's coordinates. */
    void begin(Bitmap dropImage, float x, float y, int maxDistance) {
        this.dropImage = dropImage;
        this.startX = x;
        this.startY = y;
        this.x = x;
        this.y = y;
        this.startRadius = Math.min(dropImage.getWidth(), dropImage.getHeight()) / 2f;
        this.maxDistance = maxDistance;
        this.burst = -1f;
        invalidate();
    }

    void moveTo(float x, float y) {
        this.x = x;
        this.y = y;
        invalidate();
    }

    float distance() {
        return (float) Math.hypot(x - startX, y - startY);
    }

    /** Plays the burst at the finger for the given time, then runs whenDone. */
    void explode(int durationMillis, final Runnable whenDone) {
        dropImage = null;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, durationMillis));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                burst = (Float) animation.getAnimatedValue();
                invalidate();
                if (burst >= 1f) {
                    whenDone.run();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (burst >= 0f) {
            paint.setAlpha((int) (255 * (1f - burst)));
            for (int i = 0; i < 8; i++) {
                double angle = Math.PI * i / 4;
                float r = startRadius * (1f + 2f * burst);
                canvas.drawCircle(x + (float) Math.cos(angle) * r, y + (float) Math.sin(angle) * r,
                        startRadius / 3f * (1f - burst), paint);
            }
            paint.setAlpha(255);
            return;
        }
        if (dropImage == null) {
            return;
        }
        float distance = distance();
        if (distance < maxDistance) {
            float radius = startRadius * (1f - 0.7f * distance / maxDistance);
            canvas.drawCircle(startX, startY, radius, paint);
            if (distance > 0) {
                float nx = -(y - startY) / distance;
                float ny = (x - startX) / distance;
                float midX = (startX + x) / 2;
                float midY = (startY + y) / 2;
                neck.reset();
                neck.moveTo(startX + nx * radius, startY + ny * radius);
                neck.quadTo(midX, midY, x + nx * startRadius, y + ny * startRadius);
                neck.lineTo(x - nx * startRadius, y - ny * startRadius);
                neck.quadTo(midX, midY, startX - nx * radius, startY - ny * radius);
                neck.close();
                canvas.drawPath(neck, paint);
            }
        }
        canvas.drawBitmap(dropImage, x - dropImage.getWidth() / 2f, y - dropImage.getHeight() / 2f, null);
    }
}
