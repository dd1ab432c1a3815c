/* A working replacement of PushDownAnim (com.thekhaeng.pushdownanim; not served by any registry): pressing a view shrinks it to the given scale and letting go brings it back; clicks go to the listener. */
package com.thekhaeng.pushdownanim;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class PushDownAnim {
    /** The scale is a factor of the view's size. */
    public static final int MODE_SCALE = 0;

    private static final long DURATION_PUSH = 50;
    private static final long DURATION_RELEASE = 125;

    private final View[] views;
    private float scale = 0.97f;

    private PushDownAnim(View[] views) {
        this.views = views;
        for (View v : views) {
            if (v != null) v.setOnTouchListener(touchListener);
        }
    }

    public static PushDownAnim setPushDownAnimTo(View... views) { return new PushDownAnim(views); }

    /**
     * mode is ignored, so scale is always a factor; the library also has MODE_STATIC_DP, where it
     * is a size in dp.
     */
    public PushDownAnim setScale(int mode, float scale) {
        this.scale = scale;
        return this;
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        for (View v : views) {
            if (v != null) v.setOnClickListener(listener);
        }
        return this;
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!v.isClickable()) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    animateTo(v, scale, DURATION_PUSH);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animateTo(v, 1f, DURATION_RELEASE);
                    break;
            }
            return false;
        }
    };

    private static void animateTo(View v, float to, long duration) {
        v.animate().cancel();
        v.animate().scaleX(to).scaleY(to).setDuration(duration)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }
}
