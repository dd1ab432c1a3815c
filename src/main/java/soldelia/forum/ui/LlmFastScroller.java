/*
 * Draws a handle whose vertical position follows mProgress, a 0-to-1 fraction that two paths
 * share. While the list scrolls, the scroll listener sets it from the RecyclerView's scroll offset
 * and shows the handle. While the handle is held, moveTo sets it from the finger and scrolls the
 * list to the matching row, and the scroll listener leaves it alone. showHandle posts the hide
 * runnable, which clears mHandleShown after the delay unless a drag is on. setRecyclerView must be
 * called before the handle can follow or move a list.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A fast-scroll handle along the right edge of a RecyclerView with a LinearLayoutManager. The
 * handle follows the list's scroll; dragging it moves the list to the matching row and reports
 * the row index to the FastScrollerListener. With auto-hide on, the handle shows only while the
 * list scrolls or the handle is held.
 */
public class LlmFastScroller extends View {

    public static final long AUTO_HIDE_DELAY_MS = 1500L;

    /** Every method is optional. */
    public interface FastScrollerListener {
        default void onProgressChanged(LlmFastScroller fastScroller, int index) {
        }

        /**
         * By default the start and stop callbacks fall through to onFastScrollStart and
         * onFastScrollStop, so a listener can override either form.
         */
        default void onStartTrackingTouch(LlmFastScroller fastScroller) {
            onFastScrollStart();
        }

        default void onStopTrackingTouch(LlmFastScroller fastScroller) {
            onFastScrollStop();
        }

        default void onFastScrollStart() {
        }

        default void onFastScrollStop() {
        }
    }

    public RecyclerView mRecyclerView;
    public FastScrollerListener mListener;
    public boolean mAutoHideHandle = true;
    public boolean mIsDragging = false;
    public boolean mHandleShown = false;
    /** 0 at the top of the list, 1 at the bottom. */
    public float mProgress = 0f;
    public final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF mHandleRect = new RectF();
    public final float mHandleWidth;
    public final float mHandleHeight;

    /**
     * Hides only when no drag is running; the end of a drag calls showHandle, which posts this
     * again.
     */
    public final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsDragging) {
                mHandleShown = false;
                invalidate();
            }
        }
    };

    public final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A drag sets mProgress itself, and the scroll the drag causes must not overwrite it.
            if (mIsDragging) {
                return;
            }
            int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            // Example: scroll range 5000px, extent 1000px and offset 2000px give 2000 / 4000 =
            // 0.5. A list that fits on screen has no range and stays at 0.
            mProgress = range <= 0 ? 0f : Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) range);
            // Passes with no vertical movement redraw but do not show the handle.
            if (dy != 0) {
                showHandle();
            }
            invalidate();
        }
    };

    public LlmFastScroller(Context context) {
        this(context, null);
    }

    public LlmFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHandleWidth = 8 * density;
        mHandleHeight = 48 * density;
        mHandlePaint.setColor(Color.argb(0xB0, 0x75, 0x75, 0x75));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The handle fills the strip that starts two handle widths from the right edge and ends
        // one handle width from it.
        int width = (int) (mHandleWidth * 3);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mOnScrollListener);
        }
    }

    public void setFastScrollerListener(FastScrollerListener listener) {
        mListener = listener;
    }

    public void setAutoHideHandle(boolean autoHide) {
        mAutoHideHandle = autoHide;
        removeCallbacks(mHideRunnable);
        // With auto-hide off the handle is always shown; turning auto-hide on hides the handle
        // until the next scroll.
        mHandleShown = !autoHide;
        invalidate();
    }

    public void showHandle() {
        mHandleShown = true;
        removeCallbacks(mHideRunnable);
        if (mAutoHideHandle) {
            postDelayed(mHideRunnable, AUTO_HIDE_DELAY_MS);
        }
    }

    public int getItemCount() {
        return (mRecyclerView == null || mRecyclerView.getAdapter() == null) ? 0 : mRecyclerView.getAdapter().getItemCount();
    }

    /** The row at the given progress: 0 is the first row, 1 the last. */
    public static int indexAt(float progress, int itemCount) {
        if (itemCount <= 0) {
            return -1;
        }
        // Example: progress 0.5 over 101 rows gives round(0.5 * 100) = 50. An empty list gives -1,
        // which moveTo skips.
        return Math.round(Math.max(0f, Math.min(1f, progress)) * (itemCount - 1));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mHandleShown && !mIsDragging) {
            return;
        }
        // The top moves from 0 to getHeight() minus the handle height; a view shorter than the
        // handle keeps it at 0.
        float travel = getHeight() - mHandleHeight;
        float top = Math.max(0f, travel) * mProgress;
        // mHandleRect is also the hit area that onTouchEvent checks, so it holds the last drawn
        // position.
        mHandleRect.set(getWidth() - mHandleWidth * 2, top, getWidth() - mHandleWidth, top + mHandleHeight);
        canvas.drawRoundRect(mHandleRect, mHandleWidth / 2, mHandleWidth / 2, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on a shown handle starts a drag; other touches pass to the list.
                if (!(mHandleShown || !mAutoHideHandle) || event.getY() < mHandleRect.top - mHandleHeight / 2
                        || event.getY() > mHandleRect.bottom + mHandleHeight / 2) {
                    return false;
                }
                // The accepted band runs half a handle height past each end of the drawn handle:
                // with a 96px handle whose top is at 200, touches from 152 to 344 start a drag.
                mIsDragging = true;
                // Stops ancestors from intercepting the rest of the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onStartTrackingTouch(this);
                moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    moveTo(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (mListener != null) mListener.onStopTrackingTouch(this);
                    // Shows the handle again and starts the hide timer from the release.
                    showHandle();
                    invalidate();
                    return true;
                }
                return false;
        }
        return false;
    }

    public void moveTo(float y) {
        float travel = getHeight() - mHandleHeight;
        // Subtracting half the handle puts the finger at the handle's centre. Example: view height
        // 1000px, handle 96px, travel 904px; a finger at y = 500 gives 452 / 904 = 0.5.
        mProgress = travel <= 0 ? 0f : Math.max(0f, Math.min(1f, (y - mHandleHeight / 2) / travel));
        int index = indexAt(mProgress, getItemCount());
        // Only a LinearLayoutManager is scrolled, and offset 0 puts the row at the top. The scroll
        // fires onScrolled, which ignores it while dragging.
        if (index >= 0 && mRecyclerView != null && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
        }
        if (index >= 0 && mListener != null) {
            mListener.onProgressChanged(this, index);
        }
        invalidate();
    }
}
