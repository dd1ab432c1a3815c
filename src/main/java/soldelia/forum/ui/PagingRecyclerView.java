package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks its PagingListener for the next page when scrolled to the bottom, with at
 * most one request outstanding, like PagingTwoWayView.
 */
public class PagingRecyclerView extends RecyclerView {

    /**
     * The listener form that also hears the last visible position as the list scrolls. Its
     * loadNextPage is the onLoadNextPage of the plain PagingListener.
     */
    public interface PagingListener extends soldelia.forum.ui.PagingListener {
        @Override
        default void onLoadNextPage() {
            loadNextPage();
        }

        default void loadNextPage() {
        }

        default void onScroll(int visibleItemLast) {
        }

        default void onScrollStateChanged(int visibleItemLast, int newState) {
        }
    }

    public boolean mLoading;
    public boolean mEnablePaging;
    public soldelia.forum.ui.PagingListener mPagingListener;
    public RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            if (mPagingListener instanceof PagingListener) {
                ((PagingListener) mPagingListener).onScrollStateChanged(findLastVisibleItemPosition(), newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            if (mPagingListener instanceof PagingListener) {
                ((PagingListener) mPagingListener).onScroll(findLastVisibleItemPosition());
            }
            // mLoading stays true until completeLoadingPage, so one page is asked for at a time.
            if (mEnablePaging && !mLoading && !canScrollVertically(1) && mPagingListener != null) {
                mLoading = true;
                mPagingListener.onLoadNextPage();
            }
        }
    };

    public PagingRecyclerView(Context context) {
        super(context);
        init();
    }

    public PagingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        mLoading = false;
        mEnablePaging = false;
        addOnScrollListener(mOnScrollListener);
    }

    public int findLastVisibleItemPosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(getChildCount() - 1));
    }

    public void completeLoadingPage() {
        mLoading = false;
    }

    public void enablePaging(boolean enable) {
        mEnablePaging = enable;
    }

    public void setPagingListener(soldelia.forum.ui.PagingListener listener) {
        mPagingListener = listener;
    }
}
