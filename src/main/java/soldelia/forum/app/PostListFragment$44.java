package soldelia.forum.app;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.ThreadHashTagsView;
import soldelia.forum.util.AppUtil;

public class PostListFragment$44 implements ThreadHashTagsView.Callbacks {
        public final PostListFragment this$0;

        public PostListFragment$44(PostListFragment fragment) {
            this$0 = fragment;
        }

        @Override
        public void onTagItemClick(String tag) {
            // Taps are ignored when the activity is gone or the tag is not a valid string.
            if ( this$0.getLifecycleActivity() == null || !AppUtil.isValidStr(tag) )
                return;

            // The search opens only with a thread id, which is sent together with the source
            // label.
            if ( this$0.getTid() != null )
                NaviManager.viewSearch(this$0.getLifecycleActivity(), tag, "tid_hashtag_bottom", this$0.getTid(), null, null, null);
        }
    }
