/*
 * Keeps two moderator forum lists in preferences. The frequent-forums list is fetched by sync()
 * from TPhoneService and saved under one fixed key. The local history, capped at ten entries, is
 * saved under a key built from the user profile. The shared instance comes from getInstance(), and
 * the history key is computed once in the constructor, so a profile change needs destroy() before
 * getInstance() builds a manager with the new key. sync() reports through Callbacks from
 * ResponseListener or CustomErrorListener, and both skip a null callback.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import soldelia.forum.app.R;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumItemWrapper;
import soldelia.forum.dto.TModFrequentForumsWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;

public class AdminModFrequentForumsManager {

    /**
     * Success gives the parsed wrapper and a null error. Failure gives a VolleyError, plus the
     * wrapper only when one was parsed without a forum list.
     */
    public interface Callbacks {
        void onSyncFinished(boolean isSuccess, TModFrequentForumsWrapper object, VolleyError error);
    }

    public Context mContext;
    public static final String PREF_ADMIN_MOD_FREQUENT_FORUMS = "modFrequentForums-v2";
    public static final String PREF_ADMIN_MOD_HISTORY_FORUMS_PATTERN = "modHistoryForums-v2-%s"; // This is the local history forum list
    /**
     * In-memory copy of the history, replaced by addHistoryItem and by getHistoryItems whenever
     * stored data exists.
     */
    public ArrayList<TForum> mHistoryArr;
    /**
     * History preference key for the profile seen at construction; profile "abc" gives
     * "modHistoryForums-v2-abc".
     */
    public String mPrefFileByUserProfile;
    public static AdminModFrequentForumsManager sManager;

    public static synchronized AdminModFrequentForumsManager getInstance(@NonNull Context context){
        if(sManager == null){
            sManager = new AdminModFrequentForumsManager(context);
            TUtil.log("AdminModFrequentForumsManager", "created new instance!");
        }
        return sManager;
    }

    /**
     * Only the shared reference is cleared. Holders of the old instance keep using it, and the
     * next getInstance() builds a fresh one.
     */
    public synchronized void destroy(){
        sManager = null;
        TUtil.logError("AdminModFrequentForumsManager", "destroy() done");
    }

    public AdminModFrequentForumsManager(@NonNull Context context){
        if(context == null){
            throw new IllegalStateException("PostListSearchHistoryManager init data cannot be null.");
        }

        // The application context is kept so the long-lived singleton does not hold the caller's
        // context.
        mContext = context.getApplicationContext();
        mPrefFileByUserProfile = getSharedPreferenceFile(context);
        mHistoryArr = new ArrayList<>();

        TUtil.log("AdminModFrequentForumsManager", String.format("init, mPrefFileByUserProfile [%s]", mPrefFileByUserProfile));
    }

    public Request<?> sync(Callbacks callback){
        TUtil.log("AdminModFrequentForumsManager", "sync() w/ Callbacks");
        // Returns null when there is no context; otherwise it returns the Request that
        // TPhoneService gives back.
        if(mContext == null) return null;

        return TPhoneService.newInstance("AdminModFrequentForumsManager").getAdminModFrequentForumsList(
                new ResponseListener(callback), new CustomErrorListener(mContext, callback));
    }

    private class ResponseListener implements Response.Listener<Object>{
        private Callbacks callbacks;

        public ResponseListener(Callbacks thisCallbacks){
            this.callbacks = thisCallbacks;
        }

        @Override
        public void onResponse(Object object){
            final TModFrequentForumsWrapper LIST = (TModFrequentForumsWrapper) object;
            // A response counts as valid only when it has a non-null forum list. It is saved
            // before the callback runs, so the callback can read it back with
            // getModFrequentForums().
            if(LIST != null && LIST.getModFrequentForums() != null){
                TUtil.log("AdminModFrequentForumsManager", ForumHelper.newBuilderFromString("sync() response: ").append(GsonHelper.getGson().toJson(LIST)).toString());

                AdminModFrequentForumsManager.this.saveModFrequentForums(LIST);
                if(callbacks != null) callbacks.onSyncFinished(true, LIST, null);
            }else{
                TUtil.logError("AdminModFrequentForumsManager", "sync(): Invalid response");
                // The error text comes from the no-data string resource, and LIST is passed
                // through even when it is null.
                if(callbacks != null) callbacks.onSyncFinished(false, LIST, new VolleyError(AdminModFrequentForumsManager.this.mContext.getString(R.string.xd_general_noData)));
            }
        }
    }

    public static class CustomErrorListener extends ToastErrorListener {
        public Callbacks callbacks;

        public CustomErrorListener(Context context, Callbacks thisCallbacks) {
            super(context);
            this.callbacks = thisCallbacks;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The parent handler runs first, then NWServiceStatusError details are logged, then
            // the callback reports failure with no object.
            super.onErrorResponse(error);
            if(error instanceof NWServiceStatusError){
                TUtil.logError("AdminModFrequentForumsManager", VolleyErrorHelper.getMessage(error, getContext()));
                NWServiceStatusError statusError = (NWServiceStatusError) error;
                Object response = statusError.getObject();
                if (response != null) {
                    TUtil.logError("AdminModFrequentForumsManager", ForumHelper.newBuilderFromString("onErrorResponse: ").append(GsonHelper.getGson().toJson(response)).toString());
                }
            }
            if(callbacks != null) callbacks.onSyncFinished(false, null, error);
        }
    }

    /**
     * 	List of forums where a Mod User is a moderator.
     */
    public ArrayList<TForum> getModFrequentForums(){
        // Returns null when nothing was saved or the wrapper has no list; the log then shows size
        // -1.
        TForumItemWrapper wrapper = (TForumItemWrapper) PrefUtil.getClass(mContext, PREF_ADMIN_MOD_FREQUENT_FORUMS, TForumItemWrapper.class);
        ArrayList<TForum> forumList = null;
        if(wrapper != null){
            forumList = wrapper.getForumItems();
        }

        TUtil.log("AdminModFrequentForumsManager", String.format("getModFrequentForums() size: %s",
                (forumList != null) ? forumList.size() : -1));
        return forumList;
    }

    public boolean saveModFrequentForums(TModFrequentForumsWrapper wrapper){
        TUtil.log("AdminModFrequentForumsManager", "saveModFrequentForums()");

        boolean isSuccess = false;
        if(mContext != null
           && wrapper != null
           && wrapper.getModFrequentForums() != null){
            // The list is copied into a new ArrayList before being wrapped and stored.
            ArrayList<TForum> list = new ArrayList<>(wrapper.getModFrequentForums());

            isSuccess = PrefUtil.setClass(mContext, PREF_ADMIN_MOD_FREQUENT_FORUMS, new TForumItemWrapper(list));
        }
        return isSuccess;
    }

    public boolean clearAllHistory(){
        // Empties both the in-memory list and the stored history for this profile; returns false
        // when there is no context or list.
        if(mContext != null && mHistoryArr != null){
            mHistoryArr.clear();
            return PrefUtil.setClass(mContext, mPrefFileByUserProfile, new TForumItemWrapper(mHistoryArr));
        }
        return false;
    }

    /**
     * Puts the forum at the front, drops any older entry with the same fid ignoring case, and
     * keeps at most ten; history [A,B,C] plus B gives [B,A,C]. A null forum, or a fid that
     * AppUtil.isValidStr rejects, leaves the history unchanged and returns false.
     */
    public boolean addHistoryItem(TForum task){
        if(task == null) return false;
        if(AppUtil.isValidStr(task.getFid())){
            String fid = task.getFid();
            ArrayList<TForum> oldArr = getHistoryItems();
            ArrayList<TForum> newArr = new ArrayList<>();
            newArr.add(task); // First One

            // Remove existing item
            for(int i=0; i<oldArr.size(); ++i){
                TForum each = oldArr.get(i);
                // Once ten items are held, the rest of the old list is skipped, so the oldest
                // entries fall off the end.
                if(newArr.size() >= 10){
                    continue;
                }

                if(!each.getFid().equalsIgnoreCase(fid)){
                    newArr.add(each);
                }
            }

            mHistoryArr = newArr;
            TUtil.log("AdminModFrequentForumsManager", String.format("addHistoryItem new size: %s", (newArr != null) ? newArr.size() : -1));
            return PrefUtil.setClass(mContext, mPrefFileByUserProfile, new TForumItemWrapper(mHistoryArr));
        }
        return false;
    }

    public ArrayList<TForum> getHistoryItems(){
        // With nothing stored, the current in-memory list is returned. That is the empty list from
        // construction unless addHistoryItem has replaced it.
        TForumItemWrapper wrapper =  (TForumItemWrapper)PrefUtil.getClass( mContext, mPrefFileByUserProfile, TForumItemWrapper.class );
        if(wrapper != null){
            ArrayList<TForum> tasks = wrapper.getForumItems();
            if(tasks != null) mHistoryArr = tasks;
        }

        TUtil.log("AdminModFrequentForumsManager", String.format("getHistoryItems size: %s", (mHistoryArr != null) ? mHistoryArr.size() : -1));
        return mHistoryArr;
    }

    public String getSharedPreferenceFile(Context context){
        // MemberManager.getInstance is called before the profile is read, and its return value is
        // not used.
        MemberManager.getInstance(context);
        return String.format(PREF_ADMIN_MOD_HISTORY_FORUMS_PATTERN, MemberManager.getUserProfile(context));
    }
}
