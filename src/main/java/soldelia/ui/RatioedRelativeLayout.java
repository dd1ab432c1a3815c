/*
 * Keeps a RelativeLayout at a fixed width-to-height ratio by rebuilding one measure spec from the
 * other before RelativeLayout measures. Width is the reference by default, and the height is
 * derived from it. setHeightAsReference reverses this, and setWHRatio sets the ratio and asks for
 * a new layout.
 */
package soldelia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RatioedRelativeLayout extends RelativeLayout {
    /**
     * Width divided by height; it stays 0 until setWHRatio is called.
     */
    private float whRatio ;
    private boolean heightAsReference = false;

    public RatioedRelativeLayout(Context context) {
        super(context);
    }

    public RatioedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightAsReference) {
            // Width is the height size times the ratio, so height 300 with ratio 1.5 gives width
            // 450. The mode comes from the height spec.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(heightMeasureSpec) * whRatio), MeasureSpec.getMode(heightMeasureSpec)),
                heightMeasureSpec);
        } else {
            // Height is the width size divided by the ratio, so width 400 with ratio 2.0 gives
            // height 200. The mode comes from the width spec.
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int)(MeasureSpec.getSize(widthMeasureSpec) / whRatio), MeasureSpec.getMode(widthMeasureSpec)));
        }
    }

    /**
     * This requests no layout, so the change applies at the next measure pass.
     */
    public void setHeightAsReference(boolean heightAsReference) {
        this.heightAsReference = heightAsReference;
    }

    public void setWHRatio(float whRatio) {
        this.whRatio = whRatio;
        // Re-measures so the new ratio takes effect.
        this.requestLayout();
    }
}
