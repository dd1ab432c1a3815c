package soldelia.forum.app;

import com.android.volley.Response;

import soldelia.forum.dto.TThreadWrapper;

/**
 * The thread list response listener of ThreadFragment (mResponseListener). The body stays in the
 * anonymous subclass in ThreadFragment; this class holds the fragment for the no-thread dialog's
 * callback (ThreadFragment$13$1).
 */
public abstract class ThreadFragment$13 implements Response.Listener<TThreadWrapper> {
    public final ThreadFragment threadFragment;

    public ThreadFragment$13(ThreadFragment fragment) {
        threadFragment = fragment;
    }
}
