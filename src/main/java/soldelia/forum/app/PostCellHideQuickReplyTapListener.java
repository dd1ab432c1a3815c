/*
 * A single tap on a post's web view closes the quick-reply box and the keyboard.
 */
package soldelia.forum.app;

import soldelia.forum.ui.simple_webview.SimpleWebView;

public class PostCellHideQuickReplyTapListener implements SimpleWebView.OnSingleTapUpListener {
    public final PostListAdapter adapter;

    public PostCellHideQuickReplyTapListener(final PostListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onSingleTapUp() {
        if (this.adapter.mListener != null) {
            PostListFragment fragment = (PostListFragment) this.adapter.mListener;
            fragment.hideQuickReplyAndKeyboard();
        }
        // Returns true even without a listener, so the tap always counts as handled.
        return true;
    }
}
