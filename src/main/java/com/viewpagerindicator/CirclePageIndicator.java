/*
 * Binds to a ViewPager as its page-change listener and draws one circle per adapter page, with a
 * filled circle at the current page plus the scroll fraction. onPageScrolled and onPageSelected
 * store the position and redraw, then pass each event on to mListener. onMeasure and onDraw share
 * one geometry: radius mRadius, centres getCircleSpan apart, and the row centred across the width
 * and hung from the top padding.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles, one per page, centred at the bottom of a pager: each page is an outlined
 * circle and the current one is filled, the fill sliding between circles as the pages scroll.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    public float mRadius;
    public float mExtraSpacing;
    /**
     * Transparent by default, so the inner fill of each page circle is skipped until setPageColor
     * gives it some alpha.
     */
    public final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ViewPager mViewPager;
    public ViewPager.OnPageChangeListener mListener;
    public int mCurrentPage;
    /**
     * The fraction, from 0 up to 1, of the way from mCurrentPage to the next page.
     */
    public float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // This is 3 dp in pixels: at density 2 the radius is 6.
        mRadius = 3 * density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(0x00000000);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(0xFFDDDDDD);
        mPaintStroke.setStrokeWidth(density);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // The radius changes the measured size, so it requests layout; the colour setters only
        // redraw.
        requestLayout();
    }

    public void setPageColor(int color) {
        mPaintPage.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        mPaintFill.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        mPaintStroke.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        mPaintStroke.setStrokeWidth(width);
        invalidate();
    }

    /** Space added between two circles, beyond one radius. */
    public void setExtraSpacing(float spacing) {
        mExtraSpacing = spacing;
        requestLayout();
    }

    public int getPageCount() {
        // Gives 0 without a pager or adapter: onDraw then draws nothing, and onMeasure sizes for
        // padding and stroke only.
        return (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
    }

    /** The distance between two circle centres. */
    public float getCircleSpan() {
        // For example, radius 6 with no extra spacing gives centres 18 apart, which leaves a 6
        // pixel gap between circles.
        return mRadius * 3 + mExtraSpacing;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float stroke = mPaintStroke.getStrokeWidth();
        // For example, 3 pages, radius 6, span 18, stroke 2 and no padding give 3*12 + 2*(18-12) +
        // 2 = 50.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
                + Math.max(0, count - 1) * (getCircleSpan() - 2 * mRadius) + stroke);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float span = getCircleSpan();
        float total = (count - 1) * span;
        // Centres the row in the full width, without counting padding: width 50 with centres 36
        // apart gives startX 7, so the first outline reaches x=0.
        float startX = (getWidth() - total) / 2f;
        // Radius 6 and stroke 2 with no padding put the centres at y=7.
        float y = getPaddingTop() + mRadius + mPaintStroke.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            float x = startX + i * span;
            if (mPaintPage.getAlpha() > 0) canvas.drawCircle(x, y, mRadius, mPaintPage);
            if (mPaintStroke.getStrokeWidth() > 0) canvas.drawCircle(x, y, mRadius, mPaintStroke);
        }
        // For example, on page 1 scrolled halfway (offset 0.5), the fill sits at 7 + 1.5*18 = 34,
        // midway between the second and third circles.
        canvas.drawCircle(startX + (mCurrentPage + mPageOffset) * span, y, mRadius, mPaintFill);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the previous pager so it stops sending events here.
            mViewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // Set here as well so the fill moves without waiting for the pager's callback.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position and positionOffset together place the fill; 2 and 0.25 put it a quarter of the
        // way from the third circle to the fourth.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // A settled page has no offset, so the fill snaps onto its circle.
        mPageOffset = 0;
        invalidate();
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}
