/*
 * A TextView that paints its text in two colors split at a vertical boundary, showing progress as
 * the share of the width drawn in the left color. percent, from 0 to 1, is the single source for
 * the split: setProgress derives it from progress and max, while the animators write it directly
 * on each frame. updateRect turns percent and the current size into the two clip rectangles that
 * draw uses, so each change to percent or size is followed by updateRect and invalidate. A running
 * animator is cancelled on detach from the window and restarted on reattach.
 */
package soldelia.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public class TextProgressBar extends TextView {

    private final int DEFAULT_MAX = 100;
    private int progress;
    private int max;
    /**
     * Fraction of the width painted in the left color, normally 0 to 1.
     */
    private float percent;

    private int leftColor;
    private int rightColor;

    private Rect leftRect;
    private Rect rightRect;

    private final int ANIMATION_DURATION = 200;
    private final int REPEAT_ANIMATION_DURATION = 3000;

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // max is set before setProgress because setProgress divides by it.
        max = DEFAULT_MAX;
        setProgress(0);

        setColors(Color.YELLOW, Color.WHITE);
    }

    private void updateRect() {
        // With width 200 and percent 0.3, the left rectangle spans x 0 to 60 and the right one 60
        // to 200. Before layout the width is 0, so both rectangles are empty until onSizeChanged
        // recomputes them.
        leftRect = new Rect(0, 0, (int) (getWidth() * percent), getHeight());
        rightRect = new Rect((int) (getWidth() * percent), 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the whole text twice, each pass clipped to one rectangle with its own text color,
        // so a character straddling the boundary is split between the two colors.
        canvas.save();
        setTextColor(leftColor);
        canvas.clipRect(leftRect);
        super.draw(canvas);
        canvas.restore();

        canvas.save();
        setTextColor(rightColor);
        canvas.clipRect(rightRect);
        super.draw(canvas);
        canvas.restore();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            updateRect();
        }
    }

    public void setColors(int left, int right) {
        leftColor = left;
        rightColor = right;
        invalidate();
    }

    public void setMax(int max) {
        // Negative values become 0. Re-applying the current progress clamps it to the new max and
        // recomputes percent, so progress 80 becomes 50 with percent 1.0 after setMax(50).
        this.max = max < 0 ? 0 : max;
        setProgress(progress);
    }

    public void setProgress(int progress) {
        // Clamped to 0..max: for example, 150 with max 100 stores 100 and gives percent 1.0.
        this.progress = progress;

        if (this.progress > max) {
            this.progress = max;
        }

        if (this.progress < 0) {
            this.progress = 0;
        }

        percent = this.progress * 1.0f / max;

        updateRect();
        invalidate();
    }

    public void startAnimation() {
        startAnimation(REPEAT_ANIMATION_DURATION);
    }

    public ValueAnimator mAnimator;

    private boolean mAnimatorPausedByDetach;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only an animator cancelled by onDetachedFromWindow is restarted, and start begins it
        // again from its first value rather than from where it stopped.
        if (mAnimatorPausedByDetach && mAnimator != null) {
            mAnimatorPausedByDetach = false;
            mAnimator.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimatorPausedByDetach = true;
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startAnimation(final int duration) {        
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimatorPausedByDetach = false;

        mAnimator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.addUpdateListener(new AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                percent = ((Float) animation.getAnimatedValue()).floatValue(); 
                updateRect();
                invalidate();
            }
        });
                
        mAnimator.start();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setProgress(int progress, boolean animation) {
        if (animation == true) {
            this.progress = progress;
            if (this.progress > max) {
                this.progress = max;
            }

            if (this.progress < 0) {
                this.progress = 0;
            }

            float from = percent;
            float to = this.progress * 1.0f / max;
            
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mAnimatorPausedByDetach = false;
            mAnimator = ValueAnimator.ofFloat(from, to).setDuration(ANIMATION_DURATION);
            
            mAnimator.addUpdateListener(new AnimatorUpdateListener() {

                public void onAnimationUpdate(ValueAnimator animation) {
                    percent = ((Float) animation
                            .getAnimatedValue()).floatValue();
                    updateRect();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            setProgress(progress);
        }
    }
}
