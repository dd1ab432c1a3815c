package unnamed;

import android.view.View;

import soldelia.forum.app.PostListBaseFragment;
import soldelia.forum.util.MemberManager;

/*
    For a logged-out user, runs the quick reply permission check.
 */
public final class QuickReplyClickListener implements View.OnClickListener {
    public final PostListBaseFragment fragment;

    public QuickReplyClickListener(PostListBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Logged-in users or a detached fragment get no action; only logged-out users reach the
        // permission check.
        if (fragment.getLifecycleActivity() != null
                && !MemberManager.getInstance(fragment.getLifecycleActivity()).isLogin()) {
            String quickReplyBundleKey = "quick_reply";
            String referer = quickReplyBundleKey;
            // "quick_reply" serves as both the key and the referer.
            fragment.checkIfPostReplyAllowed(quickReplyBundleKey, null, referer);
        }
    }
}
