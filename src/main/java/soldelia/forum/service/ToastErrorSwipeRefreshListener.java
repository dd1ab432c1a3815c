/*
 * Stops the swipe-refresh spinner on any error, then defers to ToastErrorListener.
 */
package soldelia.forum.service;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;

public class ToastErrorSwipeRefreshListener extends ToastErrorListener {
    public SwipeRefreshLayout swipeRefreshLayout;

    public ToastErrorSwipeRefreshListener(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        super(context);
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public boolean handleErrorResponse(VolleyError error) {
        // Runs before super, so the spinner stops even when no handler claims the error; a null
        // layout is skipped.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        return super.handleErrorResponse(error);
    }
}
