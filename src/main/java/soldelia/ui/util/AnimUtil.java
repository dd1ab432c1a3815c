/*
 * Both methods drive the view's layout params height from an Animation's applyTransformation and
 * call requestLayout on every frame. willChangeBounds returns true because the bounds change.
 * expand measures its target height first; collapse reads the height last measured. durationFor
 * turns either height into milliseconds through the display density.
 */
package soldelia.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands a view to its natural height and collapses it to nothing, in an animation whose length
 * follows the height (1 dp per ms).
 */
public class AnimUtil {

    public static void expand(final View v) {
        if (v == null) return;
        // Measuring against the parent's current width gives wrapping content its real height.
        // Without a View parent the width is unconstrained.
        int widthSpec = v.getParent() instanceof View
                ? View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // The view starts 1 px tall before it becomes visible, so it doesn't appear at full height
        // on the first frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets WRAP_CONTENT, so later content changes resize the view
                // instead of keeping the measured pixel height.
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : Math.max(1, (int) (targetHeight * interpolatedTime));
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(durationFor(v, targetHeight));
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        if (v == null) return;
        // Uses the last measured height. A view that was never measured gives 0, so nothing
        // shrinks and the duration is 1 ms.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The last frame hides the view instead of setting height 0. The params keep
                    // the last height set, and a later expand resets it.
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(durationFor(v, initialHeight));
        v.startAnimation(a);
    }

    private static long durationFor(View v, int heightPx) {
        float density = v.getContext().getResources().getDisplayMetrics().density;
        // For example, 300 px at density 2 gives 150 ms. The floor of 1 ms keeps a zero height a
        // valid duration.
        return Math.max(1L, (long) (heightPx / density));
    }
}
