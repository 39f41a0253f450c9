/*
 * Replacement for dkmeteor's Bubble-Notification (com.dk.view.drop.CoverManager), which is not
 * served: runs the drag of a WaterDrop over the activity's window (a DropCover on the decor
 * view), with the maximum drag distance and burst time the app sets.
 */
package com.dk.view.drop;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Singleton that owns the overlay of the drag in progress.
 */
public class CoverManager {

    private static CoverManager instance;

    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private int maxDragDistance = 200;
    private int explosionTime = 300;
    private DropCover cover;
    private final int[] coverOrigin = new int[2];

    private CoverManager() {
    }

    public static synchronized CoverManager getInstance() {
        if (instance == null) {
            instance = new CoverManager();
        }
        return instance;
    }

    /** The activity whose window shows the drag. */
    public void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** A drop let go farther than this (pixels) bursts; nearer, it snaps back. */
    public void setMaxDragDistance(int maxDragDistance) {
        this.maxDragDistance = maxDragDistance;
    }

    /** How long the burst plays, in milliseconds. */
    public void setExplosionTime(int explosionTime) {
        this.explosionTime = explosionTime;
    }

    /** Starts dragging drop from the screen point (rawX, rawY); false when there is no window to draw on. */
    boolean start(WaterDrop drop, float rawX, float rawY) {
        Activity activity = activityRef.get();
        if (activity == null) {
            activity = activityOf(drop.getContext());
        }
        if (activity == null || drop.getWidth() == 0 || drop.getHeight() == 0) {
            return false;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        removeCover();
        Bitmap image = Bitmap.createBitmap(drop.getWidth(), drop.getHeight(), Bitmap.Config.ARGB_8888);
        drop.draw(new Canvas(image));

        int[] dropOnScreen = new int[2];
        drop.getLocationOnScreen(dropOnScreen);
        decor.getLocationOnScreen(coverOrigin);
        cover = new DropCover(activity);
        decor.addView(cover, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cover.begin(image, dropOnScreen[0] - coverOrigin[0] + drop.getWidth() / 2f,
                dropOnScreen[1] - coverOrigin[1] + drop.getHeight() / 2f, maxDragDistance);
        cover.moveTo(rawX - coverOrigin[0], rawY - coverOrigin[1]);
        drop.setVisibility(View.INVISIBLE);
        return true;
    }

    void update(float rawX, float rawY) {
        if (cover != null) {
            cover.moveTo(rawX - coverOrigin[0], rawY - coverOrigin[1]);
        }
    }

    /**
     * Ends the drag: let go beyond the maximum distance, the drop bursts, stays hidden and the
     * listener is told; otherwise (or when cancelled) it shows again where it was.
     */
    void finish(final WaterDrop drop, float rawX, float rawY, boolean released) {
        if (cover == null) {
            drop.setVisibility(View.VISIBLE);
            return;
        }
        cover.moveTo(rawX - coverOrigin[0], rawY - coverOrigin[1]);
        if (released && cover.distance() > maxDragDistance) {
            final DropCover bursting = cover;
            bursting.explode(explosionTime, new Runnable() {
                @Override
                public void run() {
                    if (bursting.getParent() instanceof ViewGroup) {
                        ((ViewGroup) bursting.getParent()).removeView(bursting);
                    }
                    if (cover == bursting) {
                        cover = null;
                    }
                }
            });
            drop.setVisibility(View.GONE);
            if (drop.getOnDragCompeteListener() != null) {
                drop.getOnDragCompeteListener().onDrag();
            }
        } else {
            removeCover();
            drop.setVisibility(View.VISIBLE);
        }
    }

    private void removeCover() {
        if (cover != null) {
            if (cover.getParent() instanceof ViewGroup) {
                ((ViewGroup) cover.getParent()).removeView(cover);
            }
            cover = null;
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
