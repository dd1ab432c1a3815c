/*
 * Volley error listener for the poll vote request. It always hides the fragment's progress view
 * first, then hands the error to a new ToastErrorListener built on the fragment's activity.
 */
package unnamed;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.service.ToastErrorListener;

/**
 * Ends a failed poll vote: the spinner that the vote showed is hidden, and the error is shown as
 * the app's other calls show theirs.
 */
public final class VoteErrorCallback implements Response.ErrorListener {
    public final PostListFragment fragment;

    public VoteErrorCallback(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        PostListFragment fragment = this.fragment;
        fragment.mProgressView.setVisibility(View.GONE);
        // When getLifecycleActivity returns null, no ToastErrorListener is made, but the progress
        // view above has still been hidden.
        if (fragment.getLifecycleActivity() != null) {
            new ToastErrorListener(fragment.getLifecycleActivity()).onErrorResponse(volleyError);
        }
    }
}
