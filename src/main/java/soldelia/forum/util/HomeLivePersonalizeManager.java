/*
 * Keeps, for the signed-in profile, lists of threads, authors and forums the user hid from the
 * home live feed, and drives the long-press menu that hides threads, bookmarks them or follows
 * their author. A shared instance loads the lists from a per-profile preference file through
 * initData(). The add and remove methods edit those lists and write them back through save().
 * populateIgnoredThreads() tags each incoming thread with its hide type and start time, and
 * filterOutIgnoredThreads() later drops the tagged threads whose hide is still inside the 30-day
 * window. Bookmark calls share the isFavoriteCallInProgress flag, so only one add or delete
 * request runs at a time.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.app.HomeFocusFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TAuthor;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.THomeLivePersonalizedWrapper;
import soldelia.forum.dto.TLiveTopic;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;

public class HomeLivePersonalizeManager
{
    /**
     * TYPE_NONE also equals the -1 that checkIfIgnoredThread returns and that
     * populateIgnoredThreads and filterOutIgnoredThreads test for, so these values must stay in
     * step.
     */
    public static final int TYPE_NONE                        = -1; // default: no action
    public static final int TYPE_IGNORE_THREAD_BY_TID        = 0;
    public static final int TYPE_IGNORE_THREAD_BY_AUTHOR     = 1;
    public static final int TYPE_IGNORE_THREAD_BY_FID        = 2;
    public static final int TYPE_BOOKMARK_THREAD             = 3;
    public static final int TYPE_FOLLOW_AUTHOR               = 4;
    /**
     * The trailing L makes the product a long: 30*24*60*60 is 2,592,000, and times 1000 gives
     * 2,592,000,000 milliseconds, which is above the int maximum of 2,147,483,647.
     */
    public static final long THREAD_HIDDEN_TIME   = 30 * 24 * 60 * 60  * 1000L; // 30 days

    /**
     * Values of the tr_reason field sent by
     * generalLog_HomeLivePersonalizeUserOptionCancelTracking. Only the three hide actions are used
     * in this class.
     */
    public static final String GA_ACTION_HIDE_TID         = "hide_tid";
    public static final String GA_ACTION_HIDE_USER        = "hide_user";
    public static final String GA_ACTION_HIDE_FID         = "hide_fid";
    public static final String GA_ACTION_UNBOOKMARK_TID   = "unbookmark";
    public static final String GA_ACTION_BOOKMARK_TID     = "bookmark";
    public static final String GA_ACTION_UNFOLLOW_USER    = "unfollow";
    public static final String GA_ACTION_FOLLOW_USER      = "follow";

    /**
     * Set by getInstance and cleared by destroy(). After destroy(), the next getInstance builds a
     * fresh instance that reads the current user profile again.
     */
    public static HomeLivePersonalizeManager sManager = null;
    /**
     * Holds the preference file name with the user profile inserted, so each profile reads and
     * writes its own hidden lists.
     */
    public String mPrefFileByUserProfile;

    public Context context;
    /**
     * Persisted container for the three lists. save() copies the current list references into it
     * before each write.
     */
    public THomeLivePersonalizedWrapper wrapper;
    public ArrayList<TThread> ignoredThreads;
    public ArrayList<TAuthor> ignoredAuthors;
    public ArrayList<TForum> ignoredFids;
    /**
     * Set to true before a bookmark add or delete request and cleared in that request's success or
     * error listener. bookmarkThread returns early while it is true.
     */
    public boolean isFavoriteCallInProgress = false;

    /**
     * Throws IllegalStateException on a null context. The annotation alone does not stop a null.
     */
    public HomeLivePersonalizeManager(@NonNull Context context)
    {
        if (null == context)
        {
            throw new IllegalStateException("init data cannot be null.");
        }
        // Only the application context is kept, so the long-lived shared instance holds no
        // Activity.
        this.context = context.getApplicationContext();

        // MemberManager is obtained before getUserProfile is read. The profile value then forms
        // the preference file name that initData() loads from.
        MemberManager.getInstance(context);
        mPrefFileByUserProfile = String.format( "homeLivePersonalize-v2-%s", MemberManager.getUserProfile(context) );
        TUtil.log("HomeLivePersonalizeManager", String.format("init, mPrefFileByUserProfile [%s]", mPrefFileByUserProfile));
        initData();
    }

    /**
     * Lazily creates the shared instance under the class lock. The context passed is used only on
     * the first call, or on the first call after destroy().
     */
    public static synchronized HomeLivePersonalizeManager getInstance(@NonNull Context context) {
        if(sManager == null) {
            sManager = new HomeLivePersonalizeManager(context);
            TUtil.log("HomeLivePersonalizeManager", "created new instance!");
        }
        return sManager;
    }

    public synchronized void destroy()
    {
        sManager = null;
        TUtil.logError("HomeLivePersonalizeManager", "destroy() done");
    }

    /////////////////////////////////////////////////////////////////////////
    // SECTION:  Static Methods
    /////////////////////////////////////////////////////////////////////////
    public static boolean isFeatureOn(Context context) {
        // Checks the "home_hot_extended_options" feature through FeatureManager.
        return FeatureManager.shouldFeatureOn(context, "home_hot_extended_options");
    }

    /**
     * Returns without showing anything if the activity, its application context or the thread is
     * null. The listener receives the clicked row index, which getTypeByMenuDialogOptionIndex
     * turns into a TYPE_ constant.
     */
    public static void showMenuDialog(final Activity activity, final TThread thread, DialogInterface.OnClickListener onCLickListener) {
        if (null == activity || null == activity.getApplicationContext() || null == thread) { return; }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // init title
        View titleView = activity.getLayoutInflater().inflate(R.layout.view_dialog_custom_title, null);
        ((TextView) titleView.findViewById(com.lorvera.sdk.R.id.text1)).setText(String.format("%s", thread.getSubject()));
        builder.setCustomTitle(titleView);

        // init list view to show menu items
        ArrayList<MenuItem> menuItems = new ArrayList<>();

        // Falls back to "FID-<fid>" when no forum name is found, so the hide-forum row always
        // shows some label.
        String forumName = getForumName(activity.getApplicationContext(), thread.getFid());

        // The three hide rows are appended first, at indices 0 to 2.
        MenuItem menuItem = new MenuItem();
        menuItem.name = activity.getString(R.string.xd_home_hide_tid);
        menuItem.icon = R.drawable.ico_rem_hidepost;
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.name = activity.getString(R.string.xd_home_hide_author, thread.getAuthor().getUsername());
        menuItem.icon = R.drawable.ico_rem_hideuser;
        menuItems.add(menuItem);

        menuItem = new MenuItem();
        menuItem.name = activity.getString(R.string.xd_home_hide_fid, forumName);
        menuItem.icon = R.drawable.ico_rem_hidefid;
        menuItems.add(menuItem);

        String followString;
        int followStringResId;
        // A followed value of "1" offers the stop-following text and icon; any other value,
        // including null, offers follow.
        if ("1".equals(thread.getFollowed())) {
            followString = activity.getString(R.string.xd_home_followuser_stop, thread.getAuthor().getUsername());
            followStringResId = R.drawable.ico_rem_followuser0;
        } else {
            followString = activity.getString(R.string.xd_home_followuser, thread.getAuthor().getUsername());
            followStringResId = R.drawable.ico_rem_followuser1;
        }
        menuItem = new MenuItem();
        menuItem.name = followString;
        menuItem.icon = followStringResId;
        // Inserting at the front shifts the hide rows down one place, to indices 1 to 3.
        menuItems.add(0, menuItem);

        String bookmarkString;
        int bookmarkStringResId;
        if ("1".equals(thread.getSubscribed())) {
            bookmarkString = activity.getString(R.string.xd_home_recieve_notifications_stop);
            bookmarkStringResId = R.drawable.ico_rem_receivenotifications0;
        } else {
            bookmarkString = activity.getString(R.string.xd_home_recieve_notifications);
            bookmarkStringResId = R.drawable.ico_rem_receivenotifications1;
        }
        menuItem = new MenuItem();
        menuItem.name = bookmarkString;
        menuItem.icon = bookmarkStringResId;
        // Inserting at the front again gives the final order: bookmark 0, follow 1, hide thread 2,
        // hide author 3, hide forum 4. getTypeByMenuDialogOptionIndex depends on exactly this
        // order.
        menuItems.add(0, menuItem);

        // The -1 layout id is never inflated, because getView below inflates its own row layout.
        MenuOptionsAdapter menuOptionsAdapter = new MenuOptionsAdapter(activity, -1, menuItems);
        builder.setAdapter(menuOptionsAdapter, onCLickListener);
        builder.show();
    }

    /**
     * Maps a menu row index to an action type using the row order built in showMenuDialog. For
     * example, index 3 gives TYPE_IGNORE_THREAD_BY_AUTHOR, and any index outside 0 to 4 gives
     * TYPE_NONE.
     */
    public static int getTypeByMenuDialogOptionIndex(int optionIndex) {
        switch (optionIndex) {
            case 0:
                return HomeLivePersonalizeManager.TYPE_BOOKMARK_THREAD;

            case 1:
                return HomeLivePersonalizeManager.TYPE_FOLLOW_AUTHOR;

            case 2:
                return HomeLivePersonalizeManager.TYPE_IGNORE_THREAD_BY_TID;

            case 3:
                return HomeLivePersonalizeManager.TYPE_IGNORE_THREAD_BY_AUTHOR;

            case 4:
                return HomeLivePersonalizeManager.TYPE_IGNORE_THREAD_BY_FID;

            default:
                return HomeLivePersonalizeManager.TYPE_NONE;
        }
    }

    public static class MenuItem {
        public String name;
        public int icon;
    }

    public static class MenuOptionsAdapter extends ArrayAdapter<MenuItem> {
        public class ViewHolder {
            public TextView tvName;
            public ImageView imgIcon;
        }
        public MenuOptionsAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<MenuItem> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a row and stores a ViewHolder in its tag only when the list has no view to
            // recycle. A recycled view already carries its holder, so the cast on the next line
            // relies on every row having come through this branch.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_home_live_personalize_menu_item, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvDisplayName);
                viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                convertView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            TextView tv = holder.tvName;
            if(tv != null){
                tv.setText(getItem(position).name);
            }

            ImageView img = holder.imgIcon;
            if (img != null) {
                img.setImageResource(getItem(position).icon);
            }

            return convertView;
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // SECTION:  Public Methods
    /////////////////////////////////////////////////////////////////////////
    public void initData()
    {
        // Reads the stored wrapper from the per-profile preference file. The list fields are
        // assigned directly from the wrapper, so the wrapper and the fields share the same list
        // objects.
        wrapper = (THomeLivePersonalizedWrapper) PrefUtil.getClass(context, mPrefFileByUserProfile, "PREF_KEY_HOME_LIVE_PERSONALIZE_CONFIG", THomeLivePersonalizedWrapper.class);

        if ( null != wrapper )
        {
            if ( null != wrapper.getIgnoredThreads() )
            {
                ignoredThreads = wrapper.getIgnoredThreads();
            }
            if ( null != wrapper.getIgnoredAuthors() )
            {
                ignoredAuthors = wrapper.getIgnoredAuthors();
            }
            if ( null != wrapper.getIgnoredFids() )
            {
                ignoredFids = wrapper.getIgnoredFids();
            }
        }

        // A missing or empty store leaves the fields null, so empty lists are put in their place.
        // Every other method then iterates without null checks. A list field that is already
        // non-null keeps its contents when the wrapper lacks that list.
        if (null == ignoredThreads) { ignoredThreads = new ArrayList<>(); }
        if (null == ignoredAuthors) { ignoredAuthors = new ArrayList<>(); }
        if (null == ignoredFids) { ignoredFids = new ArrayList<>(); }

        TUtil.log("HomeLivePersonalizeManager", String.format("initData ignoredThreads[size: %s], ignoredAuthors[size: %s], ignoredFids[size: %s]",
                ignoredThreads.size(), ignoredAuthors.size(), ignoredFids.size()));
    }

    /**
     * Uses the same order as checkIfIgnoredThread (thread id, then author uid, then forum id), so
     * the start time returned belongs to the same hide rule that decides the type. Returns null
     * when no rule matches.
     */
    public String getIgnoredThreadStartTime(TThread thread)
    {

        for ( TThread ignoredThread : ignoredThreads )
        {
            if ( ignoredThread.getTid().equals(thread.getTid()) )
            {
                return ignoredThread.getPersonalizeStartTime();
            }
        }

        for ( TAuthor ignoredAuthor : ignoredAuthors )
        {
            if ( ignoredAuthor.getUid().equals(thread.getAuthor().getUid()) )
            {
                return ignoredAuthor.getPersonalizeStartTime();
            }
        }

        for ( TForum ignoredFid : ignoredFids )
        {
            if ( ignoredFid.getFid().equals(thread.getFid()) )
            {
                return ignoredFid.getPersonalizeStartTime();
            }
        }

        return null;
    }

    // 0: hide tid, 1: hide user, 2: hide fid, -1: none (active)
    public int checkIfIgnoredThread(TThread thread)
    {
        for ( TThread ignoredThread : ignoredThreads )
        {
            if ( ignoredThread.getTid().equals(thread.getTid()) )
            {
                return TYPE_IGNORE_THREAD_BY_TID;
            }
        }

        for ( TAuthor ignoredAuthor : ignoredAuthors )
        {
            if ( ignoredAuthor.getUid().equals(thread.getAuthor().getUid()) )
            {
                return TYPE_IGNORE_THREAD_BY_AUTHOR;
            }
        }

        for ( TForum ignoredFid : ignoredFids )
        {
            if ( ignoredFid.getFid().equals(thread.getFid()) )
            {
                return TYPE_IGNORE_THREAD_BY_FID;
            }
        }

        return -1;
    }

    /**
     * Sends a hide request to the matching per-type method. TYPE_NONE, a null thread or a type
     * outside the three hide types does nothing.
     */
    public void addIgnoredThread(int type, TThread thread)
    {
        if ( TYPE_NONE == type || null == thread)
            return;

        switch ( type )
        {
            case TYPE_IGNORE_THREAD_BY_TID:
                addIgnoredThreadByTid(thread);
                break;
            case TYPE_IGNORE_THREAD_BY_AUTHOR:
                addIgnoredThreadByAuthor(thread.getAuthor());
                break;
            case TYPE_IGNORE_THREAD_BY_FID:
                addIgnoredThreadByFid(thread.getFid());
                break;
            default: ;
        }
    }

    /**
     * The passed thread object itself is stamped and stored, so the caller's thread gets the new
     * start time too.
     */
    public void addIgnoredThreadByTid(TThread thread)
    {
        if (thread == null) { return; }

        // remove all existing thread with same tid, then insert it.
        Iterator<TThread> iterator = ignoredThreads.iterator();
        // Removing every entry with the same tid first keeps at most one record per thread.
        // Re-hiding a thread therefore restarts its 30-day window rather than keeping the old
        // start time.
        while ( iterator.hasNext() )
        {
            TThread t = iterator.next();
            if ( t.getTid().equals(thread.getTid()) )
            {
                iterator.remove();
            }
        }
        thread.setPersonalizeStartTime(AppUtil.genSystemTime());
        // New entries go to the front, so the list runs from newest hide to oldest.
        ignoredThreads.add(0, thread);

        TUtil.log("HomeLivePersonalizeManager", String.format("addIgnoredThreadByTid done, [tid: %s][remain size: %s]", thread.getTid(), ignoredThreads.size()));
        // Each change is written straight away; nothing here batches writes.
        save();
    }

    /**
     * Drops every stored entry with the thread's tid and saves, even when nothing matched.
     */
    public void removeIgnoredThreadByTid(TThread thread) {
        if (thread == null) { return; }
        Iterator<TThread> iterator = ignoredThreads.iterator();
        while ( iterator.hasNext() )
        {
            final TThread t = iterator.next();
            if ( t.getTid().equals(thread.getTid()) )
            {
                iterator.remove();
            }
        }
        TUtil.logError("HomeLivePersonalizeManager", String.format("removeIgnoredThreadByTid done, [tid: %s][remain size: %s]", thread.getTid(), ignoredThreads.size()));
        save();
    }

    /**
     * Mirrors addIgnoredThread: TYPE_NONE, a null thread or an unknown type does nothing.
     */
    public void removeIgnoredThread(int type, TThread thread)
    {
        if ( TYPE_NONE == type || null == thread)
            return;

        switch ( type )
        {
            case TYPE_IGNORE_THREAD_BY_TID:
                removeIgnoredThreadByTid(thread);
                break;
            case TYPE_IGNORE_THREAD_BY_AUTHOR:
                removeIgnoredThreadByAuthor(thread.getAuthor());
                break;
            case TYPE_IGNORE_THREAD_BY_FID:
                removeIgnoredThreadByFid(thread.getFid());
                break;
            default: ;
        }
    }

    /**
     * Replaces any stored entry with the same uid. The given author object is stamped with the
     * current time and put at the front, then the list is saved.
     */
    public void addIgnoredThreadByAuthor(TAuthor author) {
        if (author == null) {
            return;
        }

        // remove all existing authors with same uid, then insert it.
        Iterator<TAuthor> iterator = ignoredAuthors.iterator();
        while ( iterator.hasNext() )
        {
            final TAuthor u = iterator.next();
            if (u.getUid().equals(author.getUid())) {
                iterator.remove();
            }
        }

        author.setPersonalizeStartTime(AppUtil.genSystemTime());
        ignoredAuthors.add(0, author);

        TUtil.log("HomeLivePersonalizeManager", String.format("addIgnoredThreadByAuthor done, [uid: %s][username: %s][remain size: %s]",
                author.getUid(), author.getUsername(), ignoredAuthors.size()));
        save();
    }

    /**
     * Matches by uid only, so it removes the stored record even when the username on the passed
     * author differs.
     */
    public void removeIgnoredThreadByAuthor(TAuthor author) {
        if (author == null) {
            return;
        }
        Iterator<TAuthor> iterator = ignoredAuthors.iterator();
        while ( iterator.hasNext() )
        {
            final TAuthor u = iterator.next();
            if (u.getUid().equals(author.getUid())) {
                iterator.remove();
            }
        }
        TUtil.logError("HomeLivePersonalizeManager", String.format("removeIgnoredThreadByAuthor done, [uid: %s][username: %s][remain size: %s]",
                author.getUid(), author.getUsername(), ignoredAuthors.size()));
        save();
    }

    /**
     * Stores a new TForum that holds only the fid and a start time, after removing any earlier
     * record for the same fid.
     */
    public void addIgnoredThreadByFid(String fid) {
        if (fid == null) { return; }

        // remove all existing forums with same fid, then insert it.
        Iterator<TForum> iterator = ignoredFids.iterator();
        while ( iterator.hasNext() )
        {
            final TForum existing = iterator.next();
            if ( existing.getFid().equals(fid) )
            {
                iterator.remove();
            }
        }

        TForum forum = new TForum();
        forum.setFid(fid);
        forum.setPersonalizeStartTime(AppUtil.genSystemTime());
        ignoredFids.add(0, forum);

        TUtil.log("HomeLivePersonalizeManager", String.format("addIgnoredThreadByFid done, [fid: %s][remain size: %s]", fid, ignoredFids.size()));
        save();
    }

    /**
     * Removes every record with this fid and saves the list.
     */
    public void removeIgnoredThreadByFid(String fid) {
        if (fid == null) { return; }
        Iterator<TForum> iterator = ignoredFids.iterator();
        while ( iterator.hasNext() )
        {
            final TForum forum = iterator.next();
            if ( forum.getFid().equals(fid) )
            {
                iterator.remove();
            }
        }
        TUtil.logError("HomeLivePersonalizeManager", String.format("removeIgnoredThreadByFid done, [fid: %s][remain size: %s]", fid, ignoredFids.size()));
        save();
    }

    /**
     * Writes a new wrapper to storage and returns the write result. The in-memory lists
     * ignoredThreads, ignoredAuthors and ignoredFids are not touched here.
     */
    public boolean clearAll() {
        wrapper = new THomeLivePersonalizedWrapper();
        return PrefUtil.setClass(context, mPrefFileByUserProfile, "PREF_KEY_HOME_LIVE_PERSONALIZE_CONFIG", wrapper);
    }

    /**
     * Creates the wrapper when initData found nothing stored. The write result is only logged, so
     * callers cannot tell if it failed.
     */
    public void save()
    {
        if ( null == wrapper )
            wrapper = new THomeLivePersonalizedWrapper();

        wrapper.setIgnoredThreads(ignoredThreads);
        wrapper.setIgnoredAuthors(ignoredAuthors);
        wrapper.setIgnoredFids(ignoredFids);
        boolean isSuccess = PrefUtil.setClass(context, mPrefFileByUserProfile, "PREF_KEY_HOME_LIVE_PERSONALIZE_CONFIG", wrapper);
        TUtil.log("HomeLivePersonalizeManager", String.format("save() isSuccess: %s", isSuccess));
    }
    
    /**
     * Uses a default callback. On success it reloads the lists from storage and posts a sticky
     * refresh message for the home list, so a subscriber that registers later still receives it.
     */
    public void sync()
    {
        sync(new Callbacks()
        {
            @Override
            public void onSyncFinished(boolean isSuccess, THomeLivePersonalizedWrapper wrapper, VolleyError errorResponse)
            {
                if ( null == context ) return;

                // do not overwrite local data, when sync fails
                if (isSuccess)
                {
                    initData();
                    EventBus.getDefault().postSticky(new HomeFocusFragment.RefreshListViewMsg(context.getString(R.string.xd_ga_login)));
                }
            }
        });
    }

    /**
     * No request is sent: the callback is called at once, on the calling thread, with success
     * true, a null wrapper and a null error, and the method returns null. With a null context the
     * callback is not called.
     */
    public Request<?> sync(final Callbacks cb)
    {
        TUtil.log("HomeLivePersonalizeManager", "sync() w/ Callbacks");
        if ( null == context ) return null;

        if ( null != cb )
        {
            cb.onSyncFinished(true, null, null);
        }

        return null;
    }

    public interface Callbacks
    {
        void onSyncFinished(boolean isSuccess, THomeLivePersonalizedWrapper wrapper, VolleyError errorResponse);
    }

    /////////////////////////////////////////////////////////////////////////
    // SECTION:  App Logic
    /////////////////////////////////////////////////////////////////////////
    public synchronized void bookmarkThread(final Activity activity, TThread thread, boolean isFavorite)
    {
        if (null == activity) { return; }

        MemberManager memberManager = MemberManager.getInstance(activity);
        if (memberManager.isLogin()) {
            if (isFavoriteCallInProgress) { // disable api call
                return;
            }

            String gid = thread.getGid();
            String fid = thread.getFid();
            String groupName = ForumTreeManager.getGroupNameByGidOrFid(activity, gid);
            String forumName = ForumTreeManager.getForumNameByFid(activity, fid);

// GA - Click on Favourite button of Hot tab on Home page
            TUtil.log("HomeLivePersonalizeManager", String.format("bookmarkThread isBookmarked: %s", isFavorite));
            String isActiveFlag;
            if (isFavorite) {
                fireDelFavorite(activity, thread);
                isActiveFlag = "n";
            } else {
                fireAddFavorite(activity, thread);
                isActiveFlag = "y";
            }
            // The event is logged as soon as the request is sent, before its result is known. "n"
            // marks a removal and "y" an addition.
            GAHelper.log_click_on_add_remove_bookmark_thread_event(activity, "Home", gid, groupName, fid, forumName, thread.getTid(), isActiveFlag);
        }
    }

    public final synchronized void fireAddFavorite(final Activity activity, final TThread thread)
    {
        TUtil.log("HomeLivePersonalizeManager", "fireAddFavorite()");

        // Set before the request is built, so a second bookmarkThread call made before the
        // response arrives returns early.
        isFavoriteCallInProgress = true; // disable api call

        try
        {
            final String tid = thread.getTid();
            final String gaPostId = "0";
            TPhoneService.newInstance(this).addMyBookmark(
                    new Response.Listener<TStatusWrapper>()
                    {
                        @Override
                        public void onResponse(TStatusWrapper response)
                        {
                            // Cleared first, before the activity checks, so the flag is released
                            // even when the screen has gone.
                            isFavoriteCallInProgress = false;
                            if (null == activity || null == activity.getApplicationContext()) return;

                            // Sticky, so the home list picks up the bookmarked state even if it
                            // subscribes after this response.
                            EventBus.getDefault().postSticky(new HomeFocusFragment.RefreshDataListForBookmarked(true, tid, "Home"));
                            Toast.makeText(activity.getApplicationContext(), R.string.xd_bookmark_addSuccess_thread, Toast.LENGTH_LONG).show();

// GA - Notification enabled when thread is added to favorite list
                            SettingManager settingManager = SettingManager.getInstance(activity);
                            settingManager.checkIfEnableNotificationSettingNeeded(activity, "NOTIFICATION_TYPE_FAV", activity.getString(R.string.xd_ga_screen_postlist));

// GA - Count user how many subscribe event they do in each fid and gid
                            Context applicationContext = activity.getApplicationContext();
                            // Subscribe counts are keyed by "gid + group name" and by "fid + forum
                            // name". For example, fid "12" with forum name "News" gives "12News".
                            if (applicationContext != null && thread != null) {
                                String gid = thread.getGid();
                                String fid = thread.getFid();
                                String groupName = ForumTreeManager.getGroupNameByGidOrFid(applicationContext, gid);
                                String forumName = ForumTreeManager.getForumNameByFid(applicationContext, fid);
                                FabricHelper.logSubscribeContent(applicationContext, ForumHelper.concatStrings(gid, groupName), fid + forumName);
                            }
                        }
                    },
                    new ToastErrorListener(activity) {
                        @Override
                        public boolean handleErrorResponse(VolleyError errorResponse) {
                            // Returning true tells ToastErrorListener that the error is handled
                            // here, through the error dialog.
                            isFavoriteCallInProgress = false;
                            AppUtil.showSimpleErrorDialog(activity, errorResponse);
                            return true;
                        }
                    },
                    "thread", tid, "", "", gaPostId
            );
        }
        catch (Exception e)
        {
            TUtil.printException(e);
        }
    }

    public final synchronized void fireDelFavorite(final Activity activity, final TThread thread)
    {
        TUtil.log("HomeLivePersonalizeManager", "fireDelFavorite()");

        // Shares the add request's flag, so an add and a delete can never be in flight together
        // through bookmarkThread.
        isFavoriteCallInProgress = true; // disable api call

        try
        {
            // The delete call takes a list of tids, and here it holds only this thread's tid. The
            // success event reads that same tid back from index 0.
            ArrayList<String> tidList = new ArrayList<>();
            tidList.add(thread.getTid());

            TPhoneService.newInstance(this).deleteMyBookmark(
                    new Response.Listener<TStatusWrapper>()
                    {
                        @Override
                        public void onResponse(TStatusWrapper response)
                        {
                            isFavoriteCallInProgress = false;
                            if ( null == activity ) return;

                            EventBus.getDefault().postSticky(new HomeFocusFragment.RefreshDataListForBookmarked(false, tidList.get(0), "Home"));
                            Toast.makeText(activity, R.string.xd_bookmark_delSuccess_thread, Toast.LENGTH_LONG).show();

// GA - Count user how many unsubscribe event they do in each fid and gid
                            Context applicationContext = activity.getApplicationContext();
                            if (applicationContext != null && thread != null) {
                                String gid = thread.getGid();
                                String fid = thread.getFid();
                                String groupName = ForumTreeManager.getGroupNameByGidOrFid(applicationContext, gid);
                                String forumName = ForumTreeManager.getForumNameByFid(applicationContext, fid);
                                FabricHelper.logUnsubscribeContent(applicationContext, ForumHelper.concatStrings(gid, groupName), fid + forumName);
                            }
                        }
                    },
                    new ToastErrorListener(activity) {
                        @Override
                        public boolean handleErrorResponse(VolleyError errorResponse) {
                            isFavoriteCallInProgress = false;
                            AppUtil.showSimpleErrorDialog(activity, errorResponse);
                            return true;
                        }
                    },
                    "thread", tidList
            );
        }
        catch (Exception e)
        {
            TUtil.printException(e);
        }
    }

    /**
     * Passes the author's uid and username, the tid, and the fid or "" to UserFollowingManager,
     * which decides whether to follow or unfollow from isFollowing.
     */
    public void followUser(Activity activity, TThread thread, boolean isFollowing, String refScreenName)
    {
        if (activity == null) { return; }
        if (null == thread) { return; }
        TUtil.log("HomeLivePersonalizeManager", String.format("followUser isFollowed: %s", isFollowing));

        String fid = thread.getFid() != null ? TUtil.Null2Str(thread.getFid()) : "";
        String tid = TUtil.Null2Str(thread.getTid());
        UserFollowingManager.getInstance(activity).followBtnClick( activity, thread.getAuthor().getUid(), thread.getAuthor().getUsername(), isFollowing, "Home", null, fid, tid, refScreenName);

    }
    /**
     * Returns null for a null context or fid. When ForumTreeManager has no valid name, it returns
     * the fid with a prefix instead; for example, fid "12" gives "FID-12".
     */
    public static String getForumName(Context context, String fid) {
        if (context == null || fid == null) {
            return null;
        }
        String fname = ForumTreeManager.getForumNameByFid(context, fid);
        if (!AppUtil.isValidStr(fname)) {
            fname = String.format("FID-%s", fid);
        }
        return fname;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers skip save() until the next add
     * or remove.
     */
    public ArrayList<TThread> getIgnoredThreads() {
        return ignoredThreads;
    }

    public ArrayList<TAuthor> getIgnoredAuthors() {
        return ignoredAuthors;
    }

    public ArrayList<TForum> getIgnoredFids() { return ignoredFids; }

    /**
     * Tags every thread in place with its hide type, or -1, and with its hide start time when
     * hidden. The lookup goes through the shared instance from getInstance rather than through
     * this object. Run this before filterOutIgnoredThreads, which reads only these tags.
     */
    public void populateIgnoredThreads(List<? extends TThread> threads) {
        for (TThread thread : threads) {
            int ignoredType = getInstance(context).checkIfIgnoredThread(thread);
            thread.setPersonalizeType(ignoredType);
            if (ignoredType != -1) {
                String startTime = getIgnoredThreadStartTime(thread);
                thread.setPersonalizeStartTime(startTime);
            }
        }
        TUtil.log("HomeLivePersonalizeManager", "populateIgnoredThreads DONE");
    }

    /**
     * Returns a new list, except when AppUtil.isValidList rejects the input, in which case the
     * input itself is returned. Threads hidden by forum are kept. Only threads hidden by tid or by
     * author, still inside the 30-day window, are dropped.
     */
    public ArrayList<TLiveTopic> filterOutIgnoredThreads(ArrayList<TLiveTopic> origin)
    {
        if (!AppUtil.isValidList(origin)) {
            return origin;
        }

        ArrayList<TLiveTopic> topics = new ArrayList<>();

        for (int i = 0, l = origin.size() ; i < l ; i++) {
            TLiveTopic thread = origin.get(i);
            if ( thread.getPersonalizeType() > -1 ) {
                if ( thread.getPersonalizeType() == TYPE_IGNORE_THREAD_BY_TID || TYPE_IGNORE_THREAD_BY_AUTHOR == thread.getPersonalizeType() ) {
                    if ( isIgnoredThreadActive(thread.getPersonalizeStartTime()) ) {
                        TUtil.logError("HomeLivePersonalizeManager", String.format("filterOutIgnoredThreads removed thread [tid: %s]", thread.getTid()));
                        continue;
                    }
                }
            }
            topics.add(thread);
        }
        TUtil.logError("HomeLivePersonalizeManager", String.format("filterOutIgnoredThreads DONE [original size: %s][filtered size: %s]", origin.size(), topics.size()));
        return topics;
    }

    /**
     * A record time of zero or less counts as not active. Otherwise the hide is active while less
     * than THREAD_HIDDEN_TIME has passed since it began, measured in the units
     * AppUtil.genSystemTime produces. For example, with a record of 1,000,000,000,000 and a
     * current time of 1,002,592,000,000, the difference is exactly 2,592,000,000, so the hide is
     * no longer active; one unit earlier it still would be.
     */
    public boolean isIgnoredThreadActive(String recordTimeString) {
        long recordTime = NumberUtil.parseLong(recordTimeString);
        if (recordTime <= 0) {
            return false;
        }
        long currentTime = NumberUtil.parseLong(AppUtil.genSystemTime());

        return currentTime - recordTime < THREAD_HIDDEN_TIME;
    }

// GA - Home Live Personalize User Option Cancel Tracking
    public static void generalLog_HomeLivePersonalizeUserOptionCancelTracking(Context context, int type, String name, String fidOrGid) {
        // Nothing is logged without a context or without a name and fid/gid that pass
        // AppUtil.isValidStr.
        if (context == null || !AppUtil.isValidStr(name) || !AppUtil.isValidStr(fidOrGid)) {
            return;
        }

        Bundle args = new Bundle();
        // Any type other than the three hide types leaves tr_reason unset; only tr_info and tr_ref
        // are sent.
        switch (type) {
            case HomeLivePersonalizeManager.TYPE_IGNORE_THREAD_BY_TID:
                args.putString("tr_reason", GA_ACTION_HIDE_TID);
                break;
            case HomeLivePersonalizeManager.TYPE_IGNORE_THREAD_BY_AUTHOR:
                args.putString("tr_reason", GA_ACTION_HIDE_USER);
                break;
            case HomeLivePersonalizeManager.TYPE_IGNORE_THREAD_BY_FID:
                args.putString("tr_reason", GA_ACTION_HIDE_FID);
                break;
            default:;
        }
        args.putString("tr_info", TUtil.Null2Str(name));
        args.putString("tr_ref", fidOrGid);
        ABTestManager.getInstance(context).generalLog_HomeLivePersonalizeUserOptionCancelTracking(args);
    }

}
