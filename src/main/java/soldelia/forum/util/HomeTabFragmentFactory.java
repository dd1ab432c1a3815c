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
import soldelia.forum.app.RankTopicsFragment;
import soldelia.forum.app.VideoChannelFragment;
import soldelia.forum.dto.THomepageTab;
import soldelia.forum.dto.TForum;

/**
 * Makes the fragment of a home tab from its type, the same types that the fragments answer in
 * getTabType(): hottopic, fid (a forum's threads), group_hottopic, custom, hotrank,
 * latest_threads, thematic_threads and videochannel.
 */
public class HomeTabFragmentFactory {

    public static final String TYPE_HOTTOPIC = "hottopic";
    public static final String TYPE_FID = "fid";
    public static final String TYPE_GROUP_HOTTOPIC = "group_hottopic";
    public static final String TYPE_CUSTOM = "custom";
    public static final String TYPE_HOTRANK = "hotrank";
    public static final String TYPE_LATEST_THREADS = "latest_threads";
    public static final String TYPE_THEMATIC_THREADS = "thematic_threads";
    public static final String TYPE_VIDEOCHANNEL = "videochannel";

    /** Whether a tab can be built: a known type, and a forum tab names its fid. */
    public static boolean isSupported(THomepageTab tab) {
        if (tab == null || tab.getType() == null) return false;
        switch (tab.getType()) {
            case TYPE_FID:
                return AppUtil.isValidStr(tab.getFid());
            case TYPE_THEMATIC_THREADS:
                return AppUtil.isValidStr(tab.getThematic());
            case TYPE_HOTTOPIC:
            case TYPE_GROUP_HOTTOPIC:
            case TYPE_CUSTOM:
            case TYPE_HOTRANK:
            case TYPE_LATEST_THREADS:
            case TYPE_VIDEOCHANNEL:
                return true;
            default:
                return false;
        }
    }

    /** The tab's fragment; null for a tab that isSupported refuses. */
    public static Fragment createFragment(Context context, THomepageTab tab, int position) {
        if (!isSupported(tab)) {
            TUtil.logError("HomeTabFragmentFactory", "createFragment(): unsupported tab " + (tab != null ? tab.getType() : null));
            return null;
        }
        switch (tab.getType()) {
            case TYPE_FID: {
                TForum forum = ForumTreeManager.getWholeForumByFid(context, tab.getFid());
                if (forum == null) {
                    forum = new TForum();
                    forum.setFid(tab.getFid());
                    forum.setName(tab.getName());
                }
                return HomeThreadFragment.newInstance(new ContentActivity.ForumSelection(forum, tab.getName()), position);
            }
            case TYPE_GROUP_HOTTOPIC:
                return HomeGroupHotTopicsFragment.newInstance(position);
            case TYPE_CUSTOM:
                return HomePersonalizeFragment.newInstance();
            case TYPE_HOTRANK:
                return RankTopicsFragment.newInstance(null);
            case TYPE_LATEST_THREADS:
                return HomeLatestThreadsFragment.newInstance(position);
            case TYPE_THEMATIC_THREADS:
                return HomeThematicThreadsFragment.newInstance(position, tab.getThematic());
            case TYPE_VIDEOCHANNEL:
                return VideoChannelFragment.newInstance();
            case TYPE_HOTTOPIC:
            default:
                return HomeFocusFragment.newInstance();
        }
    }
}
