/*
 * Keeps the post-search keyword history of the current user profile, newest first, and persists it
 * through PrefUtil. The preference name comes from the profile at the time the instance is built.
 * getInstance hands out one shared instance, and destroy drops it so the next call builds one for
 * the profile then in effect. Reads refresh the in-memory list from storage; add and clear rewrite
 * the stored list inside a TWrapperHistory.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class PostListSearchHistoryManager
{
    public Context context;
    public ArrayList<String> mHistoryArr;
    public String mPrefPostSearchHistoryByUserProfile;

    public static PostListSearchHistoryManager sManager;

    public static synchronized PostListSearchHistoryManager getInstance(@NonNull Context context)
    {
        if(sManager == null) {
            sManager = new PostListSearchHistoryManager(context);
            TUtil.log("PostListSearchHistoryManager", "created new instance!");
        }
        return sManager;
    }

    public PostListSearchHistoryManager(@NonNull Context context) {
        if(context == null)
            throw new IllegalStateException("PostListSearchHistoryManager init data cannot be null.");
        // The application context is kept, but the preference name is derived once from the given
        // context and stays fixed for this instance.
        this.context = context.getApplicationContext();
        mPrefPostSearchHistoryByUserProfile = getSharedPreferenceFile(context);
        mHistoryArr = new ArrayList<>();
        TUtil.log("PostListSearchHistoryManager", String.format("init, mPrefPostSearchHistoryByUserProfile [%s]", mPrefPostSearchHistoryByUserProfile));
    }

    public synchronized void destroy()
    {
        // Only the static reference is cleared; this object keeps its list and preference name.
        sManager = null;
        TUtil.logError("PostListSearchHistoryManager", "destroy() done");
    }

    public static final String PREF_HOME_POST_SEARCH_HISTORY_PATTERN = "postSearchHistory-v2-%s";
    public String getSharedPreferenceFile(Context context)
    {
        MemberManager mm = MemberManager.getInstance(context);
        String userProfile = MemberManager.getUserProfile(context);
        // Example: profile "abc" gives "postSearchHistory-v2-abc".
        String prefFileByUserProfile = String.format(PREF_HOME_POST_SEARCH_HISTORY_PATTERN, userProfile);
        return prefFileByUserProfile;
    }

    public boolean addHistory(String keyword)
    {
        boolean isSuccess = false;
        if(keyword == null || keyword.length() == 0)
            return isSuccess;

        // Puts the keyword first, drops stored entries equal to it ignoring case, and caps the
        // list at 50. Example: [Cat, dog] plus "cat" gives [cat, dog]. A null or empty keyword
        // saves nothing and returns false.
        ArrayList<String> list = getHistoryItems();
        ArrayList<String> newList = new ArrayList<>();
        newList.add(keyword);
        for(int i=0; i<list.size() && newList.size()<50; i++)
        {
            String key = list.get(i);
            if(key.equalsIgnoreCase(keyword)) continue;
            newList.add(key);
        }

        mHistoryArr = newList;
        // The in-memory list is replaced even if the PrefUtil write reports failure.
        isSuccess = PrefUtil.setClass(context, mPrefPostSearchHistoryByUserProfile, new TWrapperHistory(mHistoryArr));

        return isSuccess;
    }

    public boolean addHistoryRecord(String keyword)
    {
        return addHistory(keyword);
    }

    public boolean clearAllHistory()
    {
        mHistoryArr.clear();
        boolean isSuccess = PrefUtil.setClass(context, mPrefPostSearchHistoryByUserProfile, new TWrapperHistory(mHistoryArr));
        return isSuccess;
    }

    public ArrayList<String> getHistoryItems()
    {
        // If nothing is stored, or the stored list is null, the cached list is returned as it is.
        TWrapperHistory wrapper = (TWrapperHistory) PrefUtil.getClass(context, mPrefPostSearchHistoryByUserProfile, TWrapperHistory.class);
        if(wrapper != null)
        {
            ArrayList<String> list = wrapper.getHistoryItems();
            if(list != null)
                mHistoryArr = list;
        }
        return mHistoryArr;
    }

    public static class TWrapperHistory
    {
        public ArrayList<String> historyItems;

        public TWrapperHistory(ArrayList<String> list) {
            historyItems = list;
        }

        public ArrayList<String> getHistoryItems() {
            return historyItems;
        }

        public void setHistoryItems(ArrayList<String> historyItems) {
            this.historyItems = historyItems;
        }
    }
}
