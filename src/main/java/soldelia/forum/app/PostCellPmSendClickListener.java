/*
 * Opens the private-message screen for a post's author with the analytics label "<post list label>
 * - pm". Repeated taps are throttled through the fragment's lastClickPostQuote timestamp, which
 * this listener both reads and updates.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.TUtil;

public class PostCellPmSendClickListener implements View.OnClickListener {
    public final TPost post;
    public final PostListAdapter adapter;

    public PostCellPmSendClickListener(final PostListAdapter adapter, final TPost post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.mListener != null) {
            PostListFragment fragment = (PostListFragment) this.adapter.mListener;
            if (this.post != null && this.post.getAuthor() != null) {
                String gaLabel = String.format("%s - pm", fragment.getString(R.string.xd_ga_postList));
                // Locking on the fragment makes the check and the update of lastClickPostQuote one
                // step for all code that also locks on it.
                synchronized (fragment) {
                    if (fragment.getLifecycleActivity() != null && fragment.getView() != null) {
                        // Ignore repeated clicks within 3 seconds
                        long currentTimeMillis = System.currentTimeMillis();
                        // Example: last accepted tap at 10000 ms and a new tap at 12500 ms gives
                        // 2500 < 3000, so the tap is logged and dropped and the timestamp stays; a
                        // tap at 13000 ms passes.
                        if (currentTimeMillis - fragment.lastClickPostQuote < 3000L) {
                            TUtil.logError(PostListFragment.TAG,
                                    "handleActionPmSend, crazy click detected! Ignore action!");
                        } else {
                            fragment.lastClickPostQuote = currentTimeMillis;
                            fragment.gotoPmSend(this.post, gaLabel);
                        }
                    }
                }
            }
        }
    }
}
