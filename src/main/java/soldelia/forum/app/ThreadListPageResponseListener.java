/*
 * Abstract Response.Listener with no onResponse of its own. The concrete subclass handles
 * TThreadWrapper replies, and threadFragment is the field ThreadListNoThreadDialogCallback reads
 * to reach the fragment's views.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import soldelia.forum.dto.TThreadWrapper;

/**
 * The thread list response listener of ThreadFragment (mResponseListener). The body stays in the
 * anonymous subclass in ThreadFragment; this class holds the fragment for the no-thread dialog's
 * callback (ThreadListNoThreadDialogCallback).
 */
public abstract class ThreadListPageResponseListener implements Response.Listener<TThreadWrapper> {
    public final ThreadFragment threadFragment;

    public ThreadListPageResponseListener(ThreadFragment fragment) {
        threadFragment = fragment;
    }
}
