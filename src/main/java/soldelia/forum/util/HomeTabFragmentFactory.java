/*
 * Turns a THomepageTab into its fragment once HomeTabManager.isSupported accepts it, switching on
 * the tab's type. Most types pass only the position, or nothing. The forum type looks up its
 * TForum first, and the thematic type passes the tab's thematic. Any type without its own case
 * falls through to HomeFocusFragment.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.HomeFocusFragment;
import soldelia.forum.app.HomeGroupHotTopicsFragment;
import soldelia.forum.app.HomeLatestThreadsFragment;
import soldelia.forum.app.HomePersonalizeFragment;
import soldelia.forum.app.HomeThematicThreadsFragment;
import soldelia.forum.app.HomeThreadFragment;
import soldelia.forum.app.RankingFragment;
import soldelia.forum.app.VideoChannelFragment;
import soldelia.forum.dto.THomepageTab;
import soldelia.forum.dto.TForum;

/**
 * Makes the fragment of a home tab from its type (HomeTabManager's TYPE_*, the same types that
 * the fragments answer in getTabType()).
 */
public class HomeTabFragmentFactory {

    /** The tab's fragment; null for a tab that isSupported refuses. */
    public static Fragment createFragment(Context context, THomepageTab tab, int position) {
        // Refused tabs are logged with their type and give null, which the caller must handle.
        if (!HomeTabManager.isSupported(tab)) {
            TUtil.logError("HomeTabFragmentFactory", "createFragment(): unsupported tab " + (tab != null ? tab.getType() : null));
            return null;
        }
        switch (tab.getType()) {
            case HomeTabManager.TYPE_FID: {
                // The whole forum from the forum tree is preferred. When the tree lacks the fid, a
                // minimal TForum with only the tab's fid and name is built, so the tab still
                // opens.
                TForum forum = ForumTreeManager.getWholeForumByFid(context, tab.getFid());
                if (forum == null) {
                    forum = new TForum();
                    forum.setFid(tab.getFid());
                    forum.setName(tab.getName());
                }
                // The tab's name goes into the selection alongside the forum, and the position
                // goes to the fragment.
                return HomeThreadFragment.newInstance(new ContentActivity.ForumSelection(forum, tab.getName()), position);
            }
            case HomeTabManager.TYPE_GROUP_HOTTOPIC:
                return HomeGroupHotTopicsFragment.newInstance(position);
            case HomeTabManager.TYPE_CUSTOM:
                return HomePersonalizeFragment.newInstance();
            case HomeTabManager.TYPE_HOTRANK:
                return RankingFragment.newInstance();
            case HomeTabManager.TYPE_LATEST_THREADS:
                return HomeLatestThreadsFragment.newInstance(position);
            case HomeTabManager.TYPE_THEMATIC_THREADS:
                return HomeThematicThreadsFragment.newInstance(position, tab.getThematic());
            case HomeTabManager.TYPE_VIDEOCHANNEL:
                return VideoChannelFragment.newInstance();
            // TYPE_HOTTOPIC shares the default branch, so it and any type that passes isSupported
            // without a case of its own get HomeFocusFragment.
            case HomeTabManager.TYPE_HOTTOPIC:
            default:
                return HomeFocusFragment.newInstance();
        }
    }
}
