/*
 * Bridges CustomLinkMovementMethod's link-touch callback to
 * PostListFragment.handleShouldOverrideUrlLoading. The URL and the reference string pass through
 * unchanged, and that method's boolean is returned as is, so the fragment alone decides whether
 * the tap is handled.
 */
package unnamed;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;

/**
 * Opens a link tapped in the forum rules reminder bar the way the post list opens the links of
 * its posts.
 */
public final class ForumRuleLinkHandler implements CustomLinkMovementMethod.OnLinkTouchedListener {
    public final PostListFragment fragment;

    public ForumRuleLinkHandler(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // soldelia.forum.ui.simple_webview.CustomLinkMovementMethod.OnLinkTouchedListener
    public final boolean onLinkTouched(String url, String fromRef) {
        // true consumes the tap, so the default link click does not run as well.
        return this.fragment.handleShouldOverrideUrlLoading(url, fromRef);
    }
}
