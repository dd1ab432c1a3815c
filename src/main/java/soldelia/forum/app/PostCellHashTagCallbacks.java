/*
 * Opens a search for a hashtag tapped in a post cell, typed "tid_hashtag" and scoped with the
 * fragment's thread id.
 */
package soldelia.forum.app;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.ThreadHashTagsView;
import soldelia.forum.util.AppUtil;

public class PostCellHashTagCallbacks implements ThreadHashTagsView.Callbacks {
    public final PostListAdapter adapter;
    public PostCellHashTagCallbacks(final PostListAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onTagItemClick(String tag) {
        if (this.adapter.mListener != null) {
            PostListFragment fragment = (PostListFragment) this.adapter.mListener;
            // Taps are dropped when the fragment has no activity or when the tag fails isValidStr.
            if (fragment.getLifecycleActivity() != null && AppUtil.isValidStr(tag)) {
                NaviManager.viewSearch(fragment.getLifecycleActivity(), tag, "tid_hashtag", fragment.getTid(), null, null,
                        null);
            }
        }
    }
}
