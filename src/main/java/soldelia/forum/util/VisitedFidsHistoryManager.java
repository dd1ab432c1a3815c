/*
 * Keeps a short list of recently visited forums (fids) for the current user profile and stores it
 * through PrefUtil as one TWrapperHistory value, in a preference file whose name includes that
 * profile. One shared instance comes from getInstance(). getItems() reloads the stored list each
 * time and replaces the in-memory copy. addFid() rebuilds the list with pinned entries first and
 * caps it at three, then saves it. addFid(), and update() when marked as a user action, post a
 * sticky refresh message for the recently-visited view.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.app.LeftForumTreeFragment;
import soldelia.forum.dto.TVisitedForum;

import org.jetbrains.annotations.NotNull;

public class VisitedFidsHistoryManager {
    private static final String TAG = "VisitedFidsHistoryManager";
    private static final String KEY_HISTORY = "PREF_KEY_RECENTLY_VISITED_HISTORY";
    private static final String KEY_VIEW_COLLAPSED = "PREF_KEY_RECENTLY_VISITED_VIEW_COLLAPSED";

    /**
     * destroy() only clears this reference, so the next getInstance() builds a new manager whose
     * preference name comes from the profile active at that time.
     */
    public static VisitedFidsHistoryManager sManager;

    public Context context;
    public ArrayList<TVisitedForum> mHistoryArr;
    /**
     * Fixed at construction, so a profile switch has no effect on this instance until destroy()
     * and getInstance() replace it.
     */
    public String mPrefVisitedFidsHistoryByUserProfile;

    public VisitedFidsHistoryManager(@NonNull Context context) {
        if (context == null) throw new IllegalStateException("init data cannot be null.");
        // The instance lives on in a static field beyond any single screen, so it keeps the
        // application context and not the caller's context.
        this.context = context.getApplicationContext();
        MemberManager.getInstance(context);
        mPrefVisitedFidsHistoryByUserProfile = String.format("visitedFidsHistory-v2-%s", MemberManager.getUserProfile(context));
        mHistoryArr = new ArrayList<>();
        TUtil.log(TAG, String.format("init, mPrefVisitedFidsHistoryByUserProfile [%s]", mPrefVisitedFidsHistoryByUserProfile));
    }

    public static synchronized VisitedFidsHistoryManager getInstance(@NonNull Context context) {
        if (sManager == null) {
            sManager = new VisitedFidsHistoryManager(context);
            TUtil.log(TAG, "created new instance!");
        }

        return sManager;
    }

    public synchronized void destroy() {
        sManager = null;
        TUtil.logError(TAG, "destroy() done");
    }

    /**
     * Update the visited fid items
     *
     * @param historyArr Data source to replace mHistory
     * @param isUserAction Trigger by user's action?
     * @return  true if successfully
     */
    public boolean update(ArrayList<TVisitedForum> historyArr, boolean isUserAction) {
        // A null argument is saved as an empty history, so mHistoryArr is never set to null here.
        if (historyArr == null) {
            historyArr = new ArrayList<>(0);
        }
        // The caller's list object itself is kept, so changes the caller makes to it later also
        // show up in mHistoryArr.
        mHistoryArr = historyArr;
        boolean result = PrefUtil.setClass(context, mPrefVisitedFidsHistoryByUserProfile, KEY_HISTORY, new TWrapperHistory(mHistoryArr));
        // The message is sticky, so EventBus also delivers the latest one to a subscriber that
        // registers after it was posted.
        if (isUserAction) {
            EventBus.getDefault().postSticky(new LeftForumTreeFragment.RefreshRecentlyVisitedFidsViewActionMsg(TAG));
        }

        return result;
    }

    public ArrayList<TVisitedForum> getItems() {
        // If nothing is stored or the stored list is null, the last in-memory list is returned; on
        // a fresh instance that list is empty.
        TWrapperHistory history = (TWrapperHistory) PrefUtil.getClass(context, mPrefVisitedFidsHistoryByUserProfile, KEY_HISTORY, TWrapperHistory.class);
        if (history != null) {
            ArrayList<TVisitedForum> historyArr = history.getHistoryItems();
            if (historyArr != null) {
                mHistoryArr = historyArr;
            }
        }

        return mHistoryArr;
    }

    public boolean clearAll() {
        boolean result;

        // The list is cleared in place, so a list handed out earlier by getItems() or passed to
        // update() is emptied too, and unlike addFid() no refresh message is posted.
        mHistoryArr.clear();
        result = PrefUtil.setClass(context, mPrefVisitedFidsHistoryByUserProfile, KEY_HISTORY, new TWrapperHistory(mHistoryArr));

        return result;
    }

    /**
     * Order is every pinned entry in stored order, then the new fid unless it is already pinned,
     * then unpinned entries other than the new fid, stopping at three. Pinned entries are never
     * dropped, so three or more pinned entries leave no room for the new fid. Example: stored [A
     * pinned, B, C] and addFid(C) gives [A, C, B].
     */
    public boolean addFid(@NotNull String fid, String fname) {
        boolean result = false;
        if (fid == null || fid.length() == 0) {
            return result;
        }
        ArrayList<TVisitedForum> tmpHistoryArr = getItems();
        ArrayList<TVisitedForum> newArr = new ArrayList<>();
        boolean pinned;

        boolean hasNewFid = false;
        ArrayList<String> favFids = new ArrayList<>();
        for (int i=0; i<tmpHistoryArr.size(); i++) {
            TVisitedForum visitedForum = tmpHistoryArr.get(i);
            if (visitedForum == null) continue;
            pinned = visitedForum.isPinned();
            if (pinned) {  // Add pinned item first
                newArr.add(visitedForum);
                favFids.add(visitedForum.getFid());
                if (visitedForum.getFid() != null && visitedForum.getFid().equalsIgnoreCase(fid)) {
                    hasNewFid = true;
                }
            }
        }
        // With three pinned entries already in place, a new fid that is not pinned is not added at
        // all.
        if (!hasNewFid && newArr.size() < 3) {
            TVisitedForum newVisitedFid = new TVisitedForum(fid);
            newVisitedFid.setName(fname);
            newArr.add(newVisitedFid);
        }

        // This loop stops as soon as the list holds three entries, which drops the oldest unpinned
        // entries.
        for (int i=0; i<tmpHistoryArr.size() && newArr.size() < 3; i++) {
            TVisitedForum obj = tmpHistoryArr.get(i);
            if (obj == null) continue;
            if (obj.getFid() != null
             && !obj.getFid().equalsIgnoreCase(fid)
             && !favFids.contains(obj.getFid())){  // With validation, it will also exclude the pinned items which we added in the first loop
                newArr.add(obj);
            }
        }
        mHistoryArr = newArr;

        /* Update the prefs */
        // TODO: Fix me, replace this update() by calling this class's update() instead
        result = PrefUtil.setClass(context, mPrefVisitedFidsHistoryByUserProfile, KEY_HISTORY, new TWrapperHistory(mHistoryArr));
        // The refresh message is posted whether or not the save succeeded.
        EventBus.getDefault().postSticky(new LeftForumTreeFragment.RefreshRecentlyVisitedFidsViewActionMsg(TAG));

        return result;
    }

    public boolean isViewCollapsed() {

        // Stored in the same per-profile file under its own key, and read as false (expanded) when
        // never set.
        return PrefUtil.getBoolean(context, mPrefVisitedFidsHistoryByUserProfile, KEY_VIEW_COLLAPSED, false);
    }

    public void setViewCollapsed(boolean shouldCollaped) {

        PrefUtil.setBoolean(context, mPrefVisitedFidsHistoryByUserProfile, KEY_VIEW_COLLAPSED, shouldCollaped);
    }

    /**
     * Holds the list so PrefUtil can save and load it as a single value of class TWrapperHistory,
     * which is the class getItems() reads back.
     */
    public static class TWrapperHistory {
        public ArrayList<TVisitedForum> historyItems;

        public TWrapperHistory(ArrayList<TVisitedForum> historyItems) {
            this.historyItems = historyItems;
        }

        public ArrayList<TVisitedForum> getHistoryItems() {
            return historyItems;
        }

        public void setHistoryItems(ArrayList<TVisitedForum> historyItems) {
            this.historyItems = historyItems;
        }
    }
}
