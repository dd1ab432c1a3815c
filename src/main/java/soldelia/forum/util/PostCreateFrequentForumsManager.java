/*
 * Keeps, for each user profile, a short list of the forums most recently chosen for new posts: at
 * most three, newest first, with the new item's forum id never repeated after it. The list is held
 * in mHistoryArr and stored through PrefUtil as a TForumItemWrapper. getHistoryItems reloads it
 * from storage on every call, and addHistoryItem and clearAllHistory write the whole list back.
 * The shared instance from getInstance fixes the profile-specific file name when it is built, and
 * keeps using it until destroy drops the instance. The same file also holds a collapsed flag for
 * the view.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumItemWrapper;

/**
 * This manager keeps the forums most recently used for creating posts.
 * The history is user profile specific.
 */
public class PostCreateFrequentForumsManager {

    private static final String LOG_TAG = "PostCreateFrequentForumsManager";
    /**
     * Format pattern whose %s takes the profile from MemberManager. The unformatted constant is
     * also handed to PrefUtil, next to the formatted name, when the history is read and written.
     */
    private static final String PREF_FILENAME     = "postCreateHistoryForums-v2-%s";

    /**
     * Null until the first getInstance call, and null again after destroy.
     */
    public static PostCreateFrequentForumsManager sManager;

    private static final String PREF_KEY_RECENTLY_VISITED_VIEW_COLLAPSED = "PREF_KEY_RECENTLY_VISITED_VIEW_COLLAPSED";

    public Context mContext;
    public String mPrefFileByUserProfile;

    /**
     * Replaced on each successful load and on each add, and returned as-is by getHistoryItems.
     */
    public ArrayList<TForum> mHistoryArr;

    public PostCreateFrequentForumsManager(@NonNull Context context) {
        if (context == null) {
            throw new IllegalStateException(LOG_TAG + " init data cannot be null.");
        }

        // The application context is kept rather than the caller's, so the long-lived shared
        // instance does not hold on to an Activity.
        mContext = context.getApplicationContext();
        // Resolved once here, so a later profile change does not affect this instance.
        mPrefFileByUserProfile = getSharedPreferenceFile(context);
        mHistoryArr = new ArrayList<>();

        TUtil.log(LOG_TAG, String.format("init, mPrefFileByUserProfile [%s]", mPrefFileByUserProfile));
    }

    /**
     * A later call with a different context still gets the existing instance, along with its
     * original profile file.
     */
    public static synchronized PostCreateFrequentForumsManager getInstance(@NonNull Context pContext) {
        if (sManager == null) {
            sManager = new PostCreateFrequentForumsManager(pContext);
            TUtil.log(LOG_TAG, "created new instance!");
        }
        return sManager;
    }

    /**
     * Puts pItem first, then keeps at most two older entries, and persists the result. Example:
     * stored [A, B, C] plus B gives [B, A, C]; plus D gives [D, A, B] and C is dropped. Returns
     * false without writing when pItem is null or its fid fails isValidStr.
     */
    public boolean addHistoryItem(TForum pItem) {
        if (pItem != null && AppUtil.isValidStr(pItem.getFid())) {
            String fid = pItem.getFid();
            // Reloads from storage first, so the merge starts from the persisted list.
            ArrayList<TForum> targetArr = getHistoryItems();
            ArrayList<TForum> resultArr = new ArrayList<>();
            resultArr.add(pItem);

            for (int idx = 0; idx < targetArr.size(); ++idx) {
                TForum theItem = targetArr.get(idx);
                // Case-insensitive, so ids that differ only in letter case count as the same
                // forum.
                if (theItem.getFid().equalsIgnoreCase(fid) == false) {
                    if (resultArr.size() < 3) {
                        resultArr.add(theItem);
                    } else {
                        break;
                    }
                }
            }

            mHistoryArr = resultArr;

            TUtil.log(LOG_TAG, String.format("addHistoryItem new size: %s",
                    (mHistoryArr != null) ? mHistoryArr.size() : -1));

            return PrefUtil.setClass(mContext, mPrefFileByUserProfile, PREF_FILENAME, new TForumItemWrapper(mHistoryArr));
        }
        return false;
    }

    /**
     * Clears the list in place, which also empties any list a caller got earlier from
     * getHistoryItems, since it is the same object.
     */
    public boolean clearAllHistory() {
        if (mContext != null && mHistoryArr != null) {
            mHistoryArr.clear();
            return PrefUtil.setClass(mContext, mPrefFileByUserProfile, PREF_FILENAME, new TForumItemWrapper(mHistoryArr));
        }
        return false;
    }

    /**
     * Only drops the shared reference and leaves the stored history in place. The next getInstance
     * builds a manager with the file name recomputed.
     */
    public synchronized void destroy() {
        sManager = null;
        TUtil.logError(LOG_TAG, "destroy() done");
    }

    /**
     * When nothing is stored, or the stored list is null, the previous in-memory list is returned
     * instead; at first that is an empty list.
     */
    public ArrayList<TForum> getHistoryItems() {
        TForumItemWrapper preference = (TForumItemWrapper) PrefUtil.getClass(mContext, mPrefFileByUserProfile, PREF_FILENAME, TForumItemWrapper.class);
        if (preference != null) {
            ArrayList<TForum> historyItems = preference.getForumItems();
            if (historyItems != null) {
                mHistoryArr = historyItems;
            }
        }

        TUtil.log(LOG_TAG, String.format("getHistoryItems size: %s",
                (mHistoryArr != null) ? mHistoryArr.size() : -1));

        return mHistoryArr;
    }

    public String getSharedPreferenceFile(Context context) {
        MemberManager mm = MemberManager.getInstance(context);
        return String.format(PREF_FILENAME, MemberManager.getUserProfile(context));
    }

    /**
     * Returns false when the flag was never stored.
     */
    public boolean isViewCollapsed() {
        return PrefUtil.getBoolean(mContext, mPrefFileByUserProfile, PREF_KEY_RECENTLY_VISITED_VIEW_COLLAPSED, false);
    }

    public void setViewCollapsed(boolean pIsCollapsed) {
        PrefUtil.setBoolean(mContext, mPrefFileByUserProfile, PREF_KEY_RECENTLY_VISITED_VIEW_COLLAPSED, pIsCollapsed);
    }
}
