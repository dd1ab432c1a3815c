/*
 * Handles a double tap on a post's content view. It logs the gesture, gives long-press haptic
 * feedback on tvContent, then quotes the post through PostListFragment.handleActionPostQuote with
 * the double-click analytics label. The holder is used only for the haptic step.
 */
package soldelia.forum.app;

import android.view.HapticFeedbackConstants;

import soldelia.forum.dto.TPost;
import soldelia.forum.ui.simple_webview.SimpleWebView;
import soldelia.forum.util.TUtil;

/**
 * Double-tap on post content triggers the same action as the quote button; only the analytics
 * label passed differs.
 */
public class PostCellQuoteDoubleTapListener implements SimpleWebView.OnDoubleTapListener {
    public final PostListAdapter.ViewHolder holder;
    public final TPost post;
    public final PostListAdapter adapter;

    public PostCellQuoteDoubleTapListener(final PostListAdapter adapter, final PostListAdapter.ViewHolder holder, final TPost post) {
        this.adapter = adapter;
        this.holder = holder;
        this.post = post;
    }

    @Override
    public boolean onDoubleTap() {
        TUtil.log("PostListAdapter", String.format("tvContent Gesture DoubleTap detected, do next!"));
        // Haptic feedback is skipped when holder or tvContent is null, but the action still runs.
        if (this.holder != null) {
            // FLAG_IGNORE_GLOBAL_SETTING asks for the feedback even when the user's system haptic
            // setting would otherwise suppress it.
            if (this.holder.tvContent != null) {
                // Perform haptic feedback for double tap on post content
                this.holder.tvContent.performHapticFeedback(
                        HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        }
        if (this.adapter.mListener != null) {
            // Unlike the quote-button listener, this one treats the adapter's listener as the
            // PostListFragment itself rather than reading a fragment field from it.
            PostListFragment fragment = (PostListFragment) this.adapter.mListener;
            PostListFragment.handleActionPostQuote(fragment, this.post, fragment.getString(R.string.xd_ga_post_content_double_click));
        }
        // Always returns true, even when no listener is set.
        return true;
    }
}
