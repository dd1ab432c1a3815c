/*
 * Lays out a row of adapter views around the selected position and moves them by a pixel offset,
 * mOffset. Drags add to the offset through dragBy, which moves the selection once an item is more
 * than half way across. A fling or smoothScrollToNext animates the offset through slideTo and sets
 * the new selection when the animation ends. Every change ends in requestLayout. onLayout keeps
 * mShown holding only the positions near the selection and places each view by its distance from
 * the selection, minus the offset.
 */
package soldelia.forum.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A horizontal slide show: the selected item sits in the middle with its neighbours beside it.
 * A drag or fling moves one item at a time, a tap reports the item through the
 * OnItemClickListener, and smoothScrollToNext slides to the next one. Views that leave the screen
 * go to the DetachViewListener so the adapter can reuse them. With the effect on, the neighbours
 * are drawn smaller and dimmed.
 */
public class CoverView extends AdapterView<CoverView.CoverViewAdapter> {

    public static final float SIDE_SCALE = 0.85f;
    public static final float SIDE_ALPHA = 0.6f;
    public static final long SLIDE_DURATION_MS = 300L;

    /** The adapter of a CoverView: a plain BaseAdapter whose item ids are their positions. */
    public abstract static class CoverViewAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public interface DetachViewListener {
        void onDetachView(View view);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public CoverViewAdapter mAdapter;
    public DetachViewListener mDetachViewListener;
    public boolean mEnableEffect = false;
    public int mSelection = 0;
    /** How far, in px, the row has been dragged left of the selected item's resting place. */
    public float mOffset = 0f;
    /**
     * Views on screen, keyed by adapter position. Only obtainView adds to it; onLayout and
     * detachAll take views out and hand them to the DetachViewListener.
     */
    public final SparseArray<View> mShown = new SparseArray<>();
    public ValueAnimator mAnimator;
    public final GestureDetector mGestureDetector;
    public final int mTouchSlop;
    public float mDownX;
    public boolean mDragging = false;

    /**
     * Any data change drops every shown view, so each is asked for again from the adapter;
     * onChanged also pulls the selection back into range when the count has shrunk.
     */
    public final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            detachAll();
            mSelection = clampPosition(mSelection);
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            detachAll();
            requestLayout();
        }
    };

    public CoverView(Context context) {
        this(context, null);
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector go on to report scrolls,
                // flings and taps for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View view = getSelectedView();
                // A tap that ends a drag past the touch slop is not a click.
                if (view != null && !mDragging) {
                    performItemClick(view, mSelection, mAdapter.getItemId(mSelection));
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which adds to the offset and
                // brings the next item in.
                dragBy(distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mDragging = false;
                // A fling to the left (negative velocity) goes to the next item and any other
                // fling to the previous one; mDragging is cleared first.
                slideTo(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    @Override
    public CoverViewAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(CoverViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        detachAll();
        mAdapter = adapter;
        mSelection = 0;
        mOffset = 0f;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        requestLayout();
    }

    public void setDetachViewListener(DetachViewListener listener) {
        mDetachViewListener = listener;
    }

    public void setEnableEffect(boolean enable) {
        mEnableEffect = enable;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mShown.get(mSelection);
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelection;
    }

    @Override
    public void setSelection(int position) {
        if (mAnimator != null) mAnimator.cancel();
        mSelection = clampPosition(position);
        mOffset = 0f;
        requestLayout();
    }

    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public int clampPosition(int position) {
        // With no items this gives 0, since Math.max(0, -1) wins.
        return Math.max(0, Math.min(position, getCount() - 1));
    }

    /** The distance between two item centres. */
    public int getItemSpan() {
        // Falls back to the view's own width before the selected item is measured, and never goes
        // below 1, so a span is never zero.
        View selected = getSelectedView();
        int width = selected != null ? selected.getMeasuredWidth() : getWidth();
        return width > 0 ? width : Math.max(1, getWidth());
    }

    public void smoothScrollToNext() {
        slideTo(1);
    }

    /** Slides by -1, 0 or +1 items from the current offset. */
    public void slideTo(final int step) {
        if (getCount() == 0) return;
        if (mAnimator != null) mAnimator.cancel();
        // target is the step that stays in range: at the last item a step of +1 becomes 0, so the
        // row just slides back.
        final int target = clampPosition(mSelection + step) - mSelection;
        // Example: selection 2, offset 120px, span 300px, step +1. The offset animates from 120 to
        // 300, and on end the selection becomes 3 with offset 0, which shows the same picture
        // because item 3 sat 300px right of the centre.
        float end = target * getItemSpan();
        mAnimator = ValueAnimator.ofFloat(mOffset, end);
        mAnimator.setDuration(SLIDE_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator still calls onAnimationEnd after a cancel; this flag makes a cancelled
            // slide leave mSelection as it is.
            public boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // target was fixed when the slide started, so the commit moves exactly the
                    // step that was animated.
                    mSelection = clampPosition(mSelection + target);
                    mOffset = 0f;
                    requestLayout();
                }
            }
        });
        mAnimator.start();
    }

    /** Drags the row; passing half an item moves the selection to the neighbour. */
    public void dragBy(float dx) {
        if (getCount() == 0) return;
        // Example: span 300px and offset 160px after a drag. Since 160 > 150, the selection moves
        // up by one and the offset becomes -140, so the picture is unchanged. The loops stop at
        // either end of the adapter, so the offset can grow past half a span there.
        mOffset += dx;
        int span = getItemSpan();
        while (mOffset > span / 2f && mSelection < getCount() - 1) {
            mSelection++;
            mOffset -= span;
        }
        while (mOffset < -span / 2f && mSelection > 0) {
            mSelection--;
            mOffset += span;
        }
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children get the touch until it moves past the slop horizontally; then this view takes
        // it over and stops its parent from intercepting.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                // The detector gets the down event here because, once the touch is taken over,
                // onTouchEvent only sees the events that follow.
                mGestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running slide where it is, so the finger picks the row up part
            // way.
            if (mAnimator != null) mAnimator.cancel();
            mDownX = event.getX();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // On release, with the row off its resting place and no fling slide running,
            // slideTo(0) settles it on the current selection; dragBy has already moved the
            // selection to the nearer item.
            if (mOffset != 0f && (mAnimator == null || !mAnimator.isRunning())) {
                slideTo(0);
            }
            mDragging = false;
        }
        return handled || super.onTouchEvent(event);
    }

    public View obtainView(int position) {
        View view = mShown.get(position);
        if (view == null) {
            // Always passes a null convertView; reuse is left to the DetachViewListener.
            view = mAdapter.getView(position, null, this);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // addViewInLayout adds the child without asking for another layout, which matters
            // because this runs inside onMeasure and onLayout.
            addViewInLayout(view, -1, lp, true);
            mShown.put(position, view);
        }
        return view;
    }

    public void measureItem(View view, int parentWidth) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so both give exactly the parent's width, or
        // an unspecified width while the parent's width is still unknown. The height is
        // unspecified unless it is fixed.
        int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(Math.max(0, parentWidth), parentWidth > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        int hs = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(ws, hs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        // The height is the selected item's measured height; the other items do not count.
        if (getCount() > 0) {
            View selected = obtainView(mSelection);
            measureItem(selected, width);
            height = selected.getMeasuredHeight();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAdapter == null || getCount() == 0) {
            detachAll();
            return;
        }
        int width = right - left;
        View selected = obtainView(mSelection);
        measureItem(selected, width);
        int span = Math.max(1, selected.getMeasuredWidth());
        // As many neighbours as can show on each side of the selected item.
        int reach = (int) Math.ceil((width / 2f) / span) + 1;
        // Example: width 1080px and span 300px give ceil(1.8) + 1 = 3, so positions from
        // selection-3 to selection+3 are kept, cut at the ends of the adapter.
        int first = Math.max(0, mSelection - reach);
        int last = Math.min(getCount() - 1, mSelection + reach);
        // Walks backwards because removeAt shifts the later indices.
        for (int i = mShown.size() - 1; i >= 0; i--) {
            int pos = mShown.keyAt(i);
            if (pos < first || pos > last) {
                View view = mShown.valueAt(i);
                mShown.removeAt(i);
                removeViewInLayout(view);
                if (mDetachViewListener != null) mDetachViewListener.onDetachView(view);
            }
        }
        float centre = width / 2f;
        for (int pos = first; pos <= last; pos++) {
            View view = obtainView(pos);
            measureItem(view, width);
            // x is the left edge. Example: width 1080, span 1080, selection 2, offset 0: item 3
            // lands at 540 + 1080 - 540 = 1080, just off the right edge.
            float x = centre + (pos - mSelection) * span - mOffset - view.getMeasuredWidth() / 2f;
            int l = Math.round(x);
            view.layout(l, 0, l + view.getMeasuredWidth(), view.getMeasuredHeight());
            // distance is 0 at the centre and 1 at one span or more away. With the effect on, one
            // span away gives scale 0.85 and alpha 0.6, and half a span gives 0.925 and 0.8.
            float distance = Math.min(1f, Math.abs(x + view.getMeasuredWidth() / 2f - centre) / span);
            float scale = mEnableEffect ? 1f - (1f - SIDE_SCALE) * distance : 1f;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(mEnableEffect ? 1f - (1f - SIDE_ALPHA) * distance : 1f);
        }
        invalidate();
    }

    public void detachAll() {
        // Every shown view is passed to the listener before the map is cleared.
        for (int i = 0; i < mShown.size(); i++) {
            View view = mShown.valueAt(i);
            removeViewInLayout(view);
            if (mDetachViewListener != null) mDetachViewListener.onDetachView(view);
        }
        mShown.clear();
    }
}
