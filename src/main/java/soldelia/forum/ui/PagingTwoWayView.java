/*
 * A scrolling list view that asks its PagingListener for the next page when the user scrolls to
 * the bottom. Its own scroll listener is installed once at construction. setOnScrollListener only
 * stores a caller's listener, and the internal listener forwards to it after doing its own work.
 * Paging stays off until enablePaging(true) is called. Each request sets a loading flag that
 * blocks further requests until completeLoadingPage is called.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import org.lucasr.twowayview.widget.TwoWayView;

public class PagingTwoWayView extends TwoWayView {
    public boolean mLoading;
    public boolean mEnablePaging;
    public PagingListener mPagingListener;
    public RecyclerView.OnScrollListener mCustomOnScrollListener;
    public RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            if (mCustomOnScrollListener != null)
                mCustomOnScrollListener.onScrollStateChanged(view, newState);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);

            // canScrollVertically(1) turns false once the bottom is reached, and the loading flag
            // makes one bottom hit produce one request, however many scroll events follow.
            if (mEnablePaging && !mLoading && !canScrollVertically(1) && mPagingListener != null) {
                mLoading = true;
                mPagingListener.onLoadNextPage();
            }

            if (mCustomOnScrollListener != null) {
                mCustomOnScrollListener.onScrolled(view, dx, dy);
            }
        }
    };

    public PagingTwoWayView(Context context) {
        super(context);
        init();
    }

    public PagingTwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingTwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        mLoading = false;
        mEnablePaging = false;
        // Goes through super because this class's override would only store the listener as the
        // caller's listener.
        super.setOnScrollListener(mOnScrollListener);
    }

    public void completeLoadingPage() {
        mLoading = false;
    }

    public void enablePaging(boolean enable) {
        mEnablePaging = enable;
    }

    /**
     * Keeps the caller's listener aside instead of replacing the internal one, so paging keeps
     * working.
     */
    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        mCustomOnScrollListener = listener;
    }

    public void setPagingListener(PagingListener listener) {
        mPagingListener = listener;
    }
}
