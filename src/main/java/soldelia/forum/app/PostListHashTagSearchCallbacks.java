/*
 * Turns a tap on a thread hashtag into a search opened through NaviManager.viewSearch. The search
 * carries the tag, the tid_hashtag_bottom source label and the thread id.
 */
package soldelia.forum.app;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.ThreadHashTagsView;
import soldelia.forum.util.AppUtil;

public class PostListHashTagSearchCallbacks implements ThreadHashTagsView.Callbacks {
        /**
         * Read at tap time for its activity and thread id.
         */
        public final PostListFragment fragment;

        public PostListHashTagSearchCallbacks(PostListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTagItemClick(String tag) {
            // Taps are ignored when the activity is gone or the tag is not a valid string.
            if ( fragment.getLifecycleActivity() == null || !AppUtil.isValidStr(tag) )
                return;

            // The search opens only with a thread id, which is sent together with the source
            // label.
            if ( fragment.getTid() != null )
                NaviManager.viewSearch(fragment.getLifecycleActivity(), tag, "tid_hashtag_bottom", fragment.getTid(), null, null, null);
        }
    }
