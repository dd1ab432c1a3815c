/*
 * Draws a horizontal poll result bar with three parts: a full-width light track, a colored fill,
 * and a marker at the end of the fill. The fill's length is mValue divided by mMax times the view
 * width. The marker is the icon drawable when one is set, otherwise a stroked circle. Sizes are
 * given in dp and converted with the screen density at construction. A new value either redraws at
 * once or tweens to the target, and after a tween the icon width pulses up and back.
 */
package soldelia.forum.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;

public class PollBar extends View {
    public float mMax = 1;
    public float mValue = 0;
    public float mBarWidth = 10;
    public float mCircleStrokeWidth = 10;
    public int mIconWidth = 40;
    public boolean mBgOnly = false;
    public Paint mPaint;
    public Paint mShadowPaint;
    public Paint mCirclePaint;
    public Drawable mIconDrawable;
    public int mPaintColor;
    public int mShadowColor;


    public PollBar(Context context) {
        super(context);
        init();
    }

    public PollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Converts fixed dp sizes to pixels: a 3 dp bar and stroke and a 14 dp icon, which at density
     * 3 are 9, 9 and 42 px.
     */
    public final void init() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        mBarWidth = 3 * metrics.density;
        mCircleStrokeWidth = 3 * metrics.density;
        mIconWidth = (int) (14 * metrics.density);

        mPaint = new Paint();
        mPaintColor = getContext().getResources().getColor(R.color.Red);
        mPaint.setStyle(Paint.Style.FILL);

        mShadowPaint = new Paint();
        mShadowColor = getContext().getResources().getColor(R.color.lightestGray);
        mShadowPaint.setStyle(Paint.Style.FILL);

        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mCircleStrokeWidth);
        mCirclePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Centers the bar vertically; with a height of 90 and a 9 px bar it spans y 40.5 to 49.5.
        float startY = getHeight() / 2.0f - mBarWidth / 2;
        float stopY = startY + mBarWidth;
        int iconRadius = mIconWidth / 2;

        final float ratioValue = mValue / mMax;
        // Fill length; for example, value 30, max 120 and width 400 give stopX 100.
        float stopX = (ratioValue) * getWidth();

        mShadowPaint.setColor(mShadowColor);
        canvas.drawRect(0, startY, getRight(), stopY, mShadowPaint);

        mPaint.setColor(mPaintColor);
        // Fill and marker are skipped in background-only mode and for negative values.
        if(!mBgOnly && mValue >= 0) {
            if(mIconDrawable != null) {
                // The icon height keeps the drawable's aspect ratio at the current icon width.
                float ratioIcon = 1.0f * mIconDrawable.getIntrinsicHeight() / mIconDrawable.getIntrinsicWidth();
                int iconHeight = (int)(ratioIcon * mIconWidth);
                // The 1.2 factor lifts the icon slightly above center.
                int iconTop = (int)(getHeight() / 2.0f - iconHeight / 2 * 1.2f);

                // The fill stops half an icon short so the icon covers its end; with a 42 px icon
                // and stopX 100, the fill ends at 79 and the icon spans 58 to 100.
                canvas.drawRect(0, startY, stopX - iconRadius , stopY, mPaint);

                // the icon is centered on the end of the bar
                int iconCenterX = (int)(stopX - iconRadius);
                mIconDrawable.setBounds(iconCenterX - iconRadius, iconTop, iconCenterX + iconRadius, iconTop + iconHeight);
                mIconDrawable.draw(canvas);
            } else {
                canvas.drawRect(0, startY, stopX, stopY, mPaint);

                // Circle of radius mBarWidth, placed past the fill end by the bar width plus half
                // the stroke.
                float circleCenterX = mCircleStrokeWidth / 2 + (stopX + mBarWidth);
                float circleCenterY = getHeight() / 2.0f;
                mCirclePaint.setColor(mPaintColor);
                canvas.drawCircle(circleCenterX, circleCenterY, mBarWidth, mCirclePaint);
            }
        }

        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions default to 30 dp. That default is used for wrap_content up to the
        // parent's limit, an exact size replaces it, and the result never falls below the
        // suggested minimum.
        int defaultHeight = (int)DeviceUtil.dp2px(getContext(), 30);
        final int minw = getSuggestedMinimumWidth();
        int w = Math.max(minw, resolveSize(defaultHeight, widthMeasureSpec));

        final int minh = getSuggestedMinimumHeight();
        int h = Math.max(minh, resolveSize(defaultHeight, heightMeasureSpec));
        setMeasuredDimension(w, h);
    }

    /**
     * Takes effect on the next draw, since no redraw is requested here; the same holds for
     * setShowBackgroundOnly.
     */
    public void setColor(int paintColor) {
        mPaintColor = paintColor;
    }

    /**
     * A zero or negative id clears the icon, so the circle marker is drawn instead.
     */
    public void setIconId(int resourceId) {
        mIconDrawable = resourceId > 0 ? getContext().getResources().getDrawable(resourceId) : null;
    }

    public void setMax(float max) {
        // A non-positive max falls back to 1, so the ratio in onDraw never divides by zero.
        mMax = max > 0 ? max : 1;
    }

    public void setShowBackgroundOnly(boolean showBgOnly) {
        mBgOnly = showBgOnly;
    }

    public void setValue(float newValue) {
        mValue = newValue;
        invalidate();
    }

    /**
     * Tweens from the current value over 500 ms with ease-in-out; a request without animation, or
     * for the unchanged value, jumps straight there.
     */
    public void setValue(float value, boolean animation) {
        if (!animation || mValue == value) {
            setValue(value);
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(mValue, value);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                mValue = value;
                invalidate();
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the tween, the icon width grows to 1.6 times its size and reverses back
                // over two 150 ms runs; for example, 42 grows to 67 and returns to 42.
                ValueAnimator iconAnimator = ValueAnimator.ofInt(mIconWidth, (int)(1.6f * mIconWidth));
                iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mIconWidth = (int)animation.getAnimatedValue();
                        invalidate();
                    }
                });
                iconAnimator.setDuration(150);
                iconAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                iconAnimator.setRepeatMode(ValueAnimator.REVERSE);
                iconAnimator.setRepeatCount(1);
                iconAnimator.start();
            }
        });
        valueAnimator.start();
    }
}
