package soldelia.forum.app;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TMultipleReadingProgress;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.ExtendedReadingListView;
import soldelia.forum.ui.ExtendedReadingSuggestionView;
import soldelia.forum.ui.PostPopularView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.HomeLatestThreadReadManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NotificationCenterManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListLastReadPositionManager;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.PostPopularManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThreadReadingProgressHelper;
import soldelia.forum.util.WaterPostFilterManager;
import unnamed.ForumHelper;

/**
 * Post list screen for a single thread. It handles bookmarking, swiping to the next or previous
 * thread, reading progress, the moderator console, toolbar state, reply-count sync,
 * extended-reading suggestions and the water-post filter.
 */
public class PostListFragment extends PostListBaseFragment
{
    public static final String TAG = PostListFragment.class.getSimpleName();
    public long                mAdPostListScreenTimeStarted;
    /**
     * Static, so it is shared by every instance of this fragment. It stays -1 until
     * updateERSLastShownTime runs.
     */
    public static long         mERSLastShownTime = -1;

    public View        furtherActionView;
    /**
     * Stays -1 unless set. updateStickySubjectHeaderAfterApiCalled only reacts to values above 1.
     */
    public int mSelectedFloor         = -1;

    //////////////////////////////////////////////////////////////
    // Object Declaration

    public Toolbar      mToolbar;
    public ViewGroup    mOverlaySubject;
    public ViewGroup    loExtendedReadingSuggestion;
    public ArrayList<TThread> mExtendedReadingList          = new ArrayList<> ();
    public ArrayList<TThread> mExtendedReadingRelatedList     = new ArrayList<> (0);
    public Boolean      isUsingUIExtendedReadingSuggestion;

    public ExtendedReadingSuggestionView mExtendedReadingSuggestionView;
    public HeaderPostListAdapter mHeaderViewAdpater;

    //////////////////////////////////////////////////////////////
    // State

    public boolean isFavoriteCallInProgress;
    public boolean isBtnFavoriteSelected;
    public PostListLastReadPositionManager mPostListLastReadPositionManager;
    public PostPopularView  mPostPopularView;
    public PostPopularManager mPostPopularManager;
    public Boolean hasPostPopularViewFromPushTaskRunning;
    public boolean isEnabledExtendedReadingSuggestionPopup;

    //////////////////////////////////////////////////////////////
    // Methods - handle event

    public final void toggleBtnFavorite ()
    {
        // Both checks return silently. The permission check runs first, so the inactive-user check
        // is skipped whenever bookmarking is not allowed.
        if (!checkIfBookmarkAllowed ("bookmark")) return;
        if (MemberManager.getInstance (getLifecycleActivity ()).isInactiveUser (getLifecycleActivity (), "bookmark")) return;

        if ((getNavigation () != null) &&
            (getThreadInfo () != null))
        {
            // This guard is only set on the remove path below. The add paths go through
            // fireAddFavorite and do not touch it here.
            if (isFavoriteCallInProgress) return;

            String isTidBookmarked  = null;
            String gid              = null;
            String fid              = null;
            String groupName        = null;
            String forumName        = null;

            if (getNavigation () != null)
            {
                gid         = getNavigation ().getGroup ().getGid ();
                fid         = ForumHelper.getForumFid (this);
                groupName   = ForumTreeManager.getGroupNameByGidOrFid (getLifecycleActivity (), gid);
                forumName   = ForumTreeManager.getForumNameByFid (getLifecycleActivity (), fid);
            }

            if (isBtnFavoriteSelected) // Remove bookmark
            {
                TUtil.log (TAG, "fireDelFavorite()");
                isFavoriteCallInProgress = true;

                try
                {
                    ArrayList<String> topicList = new ArrayList<> ();
                    topicList.add (getTid ());

                    Response.Listener<TWrapper> listener = new Response.Listener<TWrapper> ()
                    {
                        @Override
                        public void onResponse (TWrapper response)
                        {
                            // Both the success and error listeners clear the flag, so the button
                            // works again after either outcome.
                            isFavoriteCallInProgress = false;
                            if ((getLifecycleActivity () != null) &&
                                from_current_forum &&
                                (mViewPager != null))
                            {
                                EventBus.getDefault ().post (new SubForumFragment.NoticeRefreshThreadListEvent (
                                        mViewPager.getCurrentItem ()));
                            }
                            else
                            {
                                TUtil.logError (TAG, "unknown error - mViewPager is null!");
                            }
                            // The changed flag is reset on success as well as on error.
                            bFavoriteChanged = false;

                            if ((getLifecycleActivity () != null) && response != null)
                            {
                                AppUtil.showToastStatusMsg (getLifecycleActivity (), response.getInfo (), null);
                            }
                        }
                    };

                    Response.ErrorListener error = new ToastErrorListener (getLifecycleActivity ())
                    {
                        @Override
                        public void onErrorResponse (VolleyError t)
                        {
                            isFavoriteCallInProgress = false;
                            bFavoriteChanged = false;
                            super.onErrorResponse (t);
                        }
                    };

                    TPhoneService.newInstance (TAG).deleteMyBookmark (listener, error,
                                                                      "thread", topicList);
                }
                catch (Exception ex)
                {
                    TUtil.printException (ex);
                }

                if (getNavigation () != null)
                {
                    isTidBookmarked = "n";
                }
            }
            else // Add Bookmark
            {
                // In the Uwants app the bookmark is added at once, with no subscribe dialog.
                if (AppUtil.isUwantsApp ())
                {
                    fireAddFavorite (false);
                    isTidBookmarked = "y";
                }
                else
                {
                    boolean isOwner = false;

                    if (mThreadInfo != null)
                    {
                        MemberManager mMemberManager = MemberManager.getInstance (getLifecycleActivity ());

                        // If the user is not logged in or any uid is null, isOwner stays false and
                        // the dialog is shown.
                        if ( mMemberManager.isLogin () &&
                            (mMemberManager.getMember () != null) &&
                            (mMemberManager.getMember ().getUid () != null) &&
                            (mThreadInfo.getAuthor () != null) &&
                            (mThreadInfo.getAuthor ().getUid () != null))
                        {
                            isOwner = MemberManager.getInstance (getLifecycleActivity ()).
                                    getMember ().getUid ().equals (mThreadInfo.getAuthor ().getUid ());
                        }
                    }

                    if (isOwner) // The thread author bookmarks directly, without the subscribe dialog
                    {
                        fireAddFavorite (false);
                        isTidBookmarked = "y";
                    }
                    else
                    {
                        final Dialog dialog = new Dialog (getLifecycleActivity (), R.style.TransparentDialog);
                        dialog.setCanceledOnTouchOutside (true);
                        dialog.setCancelable (true);

                        LayoutInflater inflater = LayoutInflater.from (getLifecycleActivity ());
                        View view               = inflater.inflate (R.layout.dlg_bookmark, null);

                        dialog.setContentView (view);

                        // The flag passed to fireAddFavorite follows the button: true for
                        // subscribe-all, false for author-only.
                        view.findViewById (R.id.btnSubscribeAll).setOnClickListener (new View.OnClickListener ()
                        {
                            @Override
                            public void onClick (View v)
                            {
                                fireAddFavorite (true);
                                dialog.dismiss ();
                            }
                        });

                        view.findViewById (R.id.btnSubscribeAuthorOnly).setOnClickListener (new View.OnClickListener ()
                        {
                            @Override
                            public void onClick (View v)
                            {
                                fireAddFavorite (false);
                                dialog.dismiss ();
                            }
                        });

                        dialog.show ();
                    }
                }
            }

            // The event is logged before the user picks in the dialog, so on the dialog path
            // isTidBookmarked is still null here.
            GAHelper.log_click_on_add_remove_bookmark_thread_event (getLifecycleActivity (), "Post List",
                                                                    gid, groupName, fid, forumName,
                                                                    getTid (), isTidBookmarked);

        }
        else
        {
            TUtil.logError (TAG, String.format ("toggleBtnFavorite state not init"));
        }
    }

    public synchronized void updateAdPostListScreenTime ()
    {
        // Marks when ad screen time starts counting. This method is also called when the
        // extended-reading popup resumes.
        mAdPostListScreenTimeStarted = System.currentTimeMillis ();

        String.format ("updateAdPostListScreenTime --> %s",
                       mAdPostListScreenTimeStarted);
    }

    public final void startViewThread (@NonNull TThread thread,
                                       String swipe)
    {
        if (AppUtil.isValidStr (thread.getTid ()))
        {
            // A target thread with no A/B session code or tracking ref inherits them from the
            // thread now shown, so tracking carries across swipes.
            if (!AppUtil.isValidStr (thread.getAB_sessionCode ()))
            {
                thread.setAB_sessionCode (mThreadSelection.thread.getAB_sessionCode ());
            }

            if (!AppUtil.isValidStr (thread.getAB_tr_ref ()))
            {
                thread.setAB_tr_ref (mThreadSelection.thread.getAB_tr_ref ());
            }

            if (AppUtil.isUwantsApp ())
            {
                // In Uwants, the fid is set to the current forum only when the thread has a
                // fromFid. Otherwise it is cleared to null.
                thread.setFid (AppUtil.isValidStr (thread.getFromFid ()) ?
                                       getFid () :
                                       null);
            }

            TUtil.log (TAG, String.format (">>>>> ThreadsBank startViewThread tid: %s (swipe: %s), thread: %s",
                                           thread.getTid (), swipe, GsonHelper.getGson ().toJson (thread)));
            // Any value other than "next", null included, is logged as swipe_prev.
            String swipeActionName = ("next".equals (swipe) ?
                    "swipe_next" :
                    "swipe_prev");

            String ga_from = GAHelper.getGa_from ();
            if (getLifecycleActivity () != null)
            {
                String gid          = null;
                String fid          = null;
                String groupName    = null;
                String forumName    = null;

                if (getNavigation () != null)
                {
                    gid         = getNavigation ().getGroup ().getGid ();
                    fid         = ForumHelper.getForumFid (this);
                    groupName   = ForumTreeManager.getGroupNameByGidOrFid (getLifecycleActivity (), gid);
                    forumName   = ForumTreeManager.getForumNameByFid (getLifecycleActivity (), fid);
                }

                GAHelper.log_swipe_tids_on_post_list_event (getLifecycleActivity (),
                                                            gid, groupName, fid, forumName,
                                                            getTid (),
                                                            swipeActionName, ga_from);
            }

            // Logging happens before the selection event is posted, while getTid() still returns
            // the thread being left.
            generalLog_ViewThread_by_swiping (thread);
            EventBus.getDefault ().post (new ContentActivity.ThreadSelection (-1, thread));
        }
    }

    //////////////////////////////////////////////////////////////
    // Methods

    public final void storeViewThreadProgress_to_server (int firstItemPosition)
    {
        // Progress is only stored for a logged-in user with an attached activity.
        if (getLifecycleActivity () == null) return;
        if (!MemberManager.getInstance (getLifecycleActivity ()).isLogin ()) return;

        // Positions past the end are pulled back to the last post. For example, 45 with
        // mTotalPosts 30 becomes 29.
        if (firstItemPosition > mTotalPosts)
        {
            firstItemPosition = mTotalPosts - 1; // to fix index out of bound
        }

        TPost post = PostListUtil.getPostByPosition (firstItemPosition, mTotalPosts, mDataset);

        if ((post != null) &&
            (post.getPid () != null) &&
            (mThreadInfo != null))
        {
            // With the feature on, progress goes to ThreadReadingProgressHelper. Otherwise it is
            // sent straight to the server.
            if (FeatureManager.shouldFeatureOn (getLifecycleActivity (), "usesetmultiprogress"))
            {
                TMultipleReadingProgress newProgress
                                = new TMultipleReadingProgress (mThreadInfo.getTid (), post.getPid ());
                ThreadReadingProgressHelper readingProgressHelper
                                = ThreadReadingProgressHelper.newInstance (getLifecycleActivity ());
                readingProgressHelper.addProgress (newProgress);
            }
            else
            {
                Response.Listener<TStatusWrapper> viewThreadStoreProgressListener
                        = new Response.Listener<TStatusWrapper> ()
                {
                    // The server reply is ignored on purpose. Errors still surface through
                    // ToastErrorListener.
                    @Override
                    public void onResponse (TStatusWrapper response)
                    {

                    }
                };

                // The position sent is 1-based, as a string. Index 29 is sent as "30".
                TPhoneService.newInstance (TAG).viewthread_store_progress (viewThreadStoreProgressListener,
                        new ToastErrorListener (getLifecycleActivity ()),
                        mThreadInfo.getTid (), post.getPid (),
                        String.format ("%s", firstItemPosition + 1));
            }
        }
    } // end: storeViewThreadProgress_to_server

    public final void updateMenuCreatePostIcon1 ()
    {
        if (mToolbar != null)
        {
            MenuItem mCreatePostItem    = mToolbar.getMenu ().findItem (R.id.action_create_post);

            if (mCreatePostItem != null)
            {
                // The ban state is checked per forum, using this thread's fid.
                boolean isBanned    = MyInfoManager.getInstance (getContext ()).isUserBanned (getFid ());

                int res             = isBanned ? R.drawable.header_createpost_blocked : R.drawable.header_createpost;
                mCreatePostItem.setIcon (res);
            }
        }
    }

    public final void updateERSLastShownTime ()
    {
        // The static field is updated even when detached. It is only persisted to preferences when
        // a context is available.
        mERSLastShownTime = System.currentTimeMillis ();

        if (getContext () != null)
        {
            PrefUtil.setLong (getContext (), "KEY_POST_LIST_ERS_LAST_SHOWN_TIME", mERSLastShownTime);
        }

        return;
    }

    public final void updateAdminConsoleView (View rootView)
    {
        if ((getLifecycleActivity () != null) && (rootView != null))
        {
            final View      loAdmin     = rootView.findViewById (R.id.loAdmin);
            final TextView  btnAdmin    = (TextView) rootView.findViewById (R.id.btnAdmin);

            if (PostListUtil.isModerator (getThreadInfo ()))
            {
                loAdmin.setVisibility (View.VISIBLE);
                btnAdmin.setVisibility (View.VISIBLE);

                // In selection mode the button gets the disabled background and loses its
                // listener, so selection mode cannot be entered twice.
                if (isAdminSelectionMode ())
                {
                    btnAdmin.setBackgroundResource (R.drawable.bg_poll_btn_disable);
                    btnAdmin.setOnClickListener (null);
                }
                else
                {
                    btnAdmin.setBackgroundResource (R.drawable.bg_poll_btn);
                    btnAdmin.setOnClickListener (new View.OnClickListener ()
                    {
                        @Override
                        public void onClick (View view)
                        {
                            switchToAdminPostSelectionMode ();

                            AppUtil.log_PostList_Clicked_Event (getContext (),
                                                                "Overflow_Menu_Enabled_From_Footer",
                                                                mThreadInfo);
                        }
                    });
                }
            }
            else
            {
                btnAdmin.setVisibility (View.GONE);
            }
        }
    }

    public final void updateToolbarMenuIcon ()
    {
        TUtil.log (TAG, "updateToolbarMenuIcon() isAdminSelectionMode: " +
                                isAdminSelectionMode ());

        if (mToolbar != null)
        {
            MenuItem favoriteItem       = mToolbar.getMenu ().findItem (R.id.action_favorite);
            MenuItem actionMoreItem     = mToolbar.getMenu ().findItem (R.id.action_more);
            MenuItem overflowMenuItem   = mToolbar.getMenu ().findItem (R.id.action_app_menu);
            MenuItem adminConfirmItem   = mToolbar.getMenu ().findItem (R.id.action_admin_confirm);
            MenuItem controlPanelItem   = mToolbar.getMenu ().findItem (R.id.action_control_panel);
            MenuItem createPostItem     = mToolbar.getMenu ().findItem (R.id.action_create_post);

            // Selection mode hides every normal action and shows only the confirm item.
            if (isAdminSelectionMode ())
            {
                mToolbar.setNavigationIcon (R.drawable.btn_cross);

                if (favoriteItem != null)
                {
                    favoriteItem.setVisible (false);
                }
                if (actionMoreItem != null)
                {
                    actionMoreItem.setVisible (false);
                }
                if (overflowMenuItem != null)
                {
                    overflowMenuItem.setVisible (false);
                }
                if (controlPanelItem != null)
                {
                    controlPanelItem.setVisible (false);
                }
                if (adminConfirmItem != null)
                {
                    adminConfirmItem.setVisible (true);

                    // Confirm is only enabled once at least one post is selected.
                    if (mAdminPostSelectedList != null &&
                        mAdminPostSelectedList.size () > 0)
                    {
                        adminConfirmItem.setEnabled (true);
                    }
                    else
                    {
                        adminConfirmItem.setEnabled (false);
                    }
                }
                if (createPostItem != null)
                {
                    createPostItem.setVisible (false);
                }
            }
            else // default menu icons
            {
               if (isTwoPane ())
                {
                    mToolbar.setNavigationIcon (R.drawable.extend);
                }
                else
                {
                    if (isFeaturePostListBackNavEnabled ())
                    {
                        mToolbar.setNavigationIcon (R.drawable.gid);
                    }
                    else
                    {
                        // The back icon is used only when hosted in SimpleContentActivity.
                        mToolbar.setNavigationIcon (
                                getLifecycleActivity () instanceof SimpleContentActivity ?
                                        R.drawable.btn_back :
                                        R.drawable.gid);
                    }
                }

                if (favoriteItem != null)
                {
                    favoriteItem.setVisible (true);
                }
                if (actionMoreItem != null)
                {
                    actionMoreItem.setVisible (true);
                }
                if (overflowMenuItem != null)
                {
                    overflowMenuItem.setVisible (true);
                }
                if (controlPanelItem != null)
                {
                    controlPanelItem.setVisible (true);
                }
                if (adminConfirmItem != null)
                {
                    adminConfirmItem.setVisible (false);
                }
                if (createPostItem != null)
                {
                    createPostItem.setVisible (true);
                }
            }

            // This runs after both branches, so the flag hides these items in selection mode and
            // in default mode alike.
            if (Feature.UWANTS_SP25_NEW_CREATE_POST_UI_UX)
            {
                if (favoriteItem != null) favoriteItem.setVisible (false);
                if (actionMoreItem != null) actionMoreItem.setVisible (false);
                if (controlPanelItem != null) controlPanelItem.setVisible (false);
            }
        } // end: if (mToolbar != null)
    }

    public final void updateViewThread_To_HomeLatestThreads (TThread thread)
    {
        if ((thread != null) &&
            (getLifecycleActivity () != null))
        {
            if (thread.getTid () != null)
            {
                // The reply count is saved only when present. It is parsed from its string form.
                if (thread.getReplies () != null)
                {
                    HomeLatestThreadReadManager.
                            getInstance (getLifecycleActivity ()).
                            saveLastReplyCount (thread.getTid (),
                                                NumberUtil.parseInt (thread.getReplies ()));
                }

                // The thread is marked read even when its reply count is missing.
                HomeLatestThreadReadManager.getInstance (getLifecycleActivity ()).
                        saveThreadRead (thread.getTid ());
            }
        }
    }

    public final void updateLastVisitedSession ()
    {
        if (mPostListLastReadPositionManager != null &&
            getTid () != null)
        {
            // If thread info is missing, the tid is saved with an empty subject.
            String threadName = (getThreadInfo () != null ?
                    getThreadInfo ().getSubject () :
                    "");
            mPostListLastReadPositionManager.saveLastVisitedTid (getTid (), threadName);
        }
    }

    public final void updateBannedUserUI ()
    {
        String TAG = PostListFragment.TAG;
        MyInfoManager.Callbacks callbacks;

        // Ban status is only reloaded in the Uwants app.
        if (!AppUtil.isUwantsApp ())
        {
            TUtil.logError (TAG, "updateBannedUserUI This feature is not available. Ignore action!");
            return;
        }

        callbacks = new MyInfoManager.Callbacks ()
        {
            @Override
            public void onSyncDone (boolean isSuccess, TMemberWrapper tMemberWrapper, VolleyError error)
            {
                // A failed sync leaves the icon and quick reply unchanged. Member info is only
                // replaced when the response carries a member.
                if (isSuccess)
                {
                    if (tMemberWrapper != null &&
                        tMemberWrapper.getMember () != null)
                    {
                        MyInfoManager.getInstance (getContext ()).setMemberInfo (tMemberWrapper.getMember ());
                    }

                    // This runs after setMemberInfo, so the icon reads the refreshed ban state.
                    updateMenuCreatePostIcon1 ();

                    if (mFooterQuickReply != null)
                    {
                        mFooterQuickReply.handleIfIsBannedUser ();
                    }
                }
            }
        };

        MyInfoManager.getInstance (getContext ()).reload (getContext (), callbacks, TAG);
    } // end: updateBannedUserUI

    public final void updatePopularViewIfNeeded ()
    {
        if ((getLifecycleActivity () == null) ||
            (getView () == null)) return;

        if (mListAdapter != null)
        {
            boolean isUpdated               = false;
            int currentTotalPost            = mListAdapter.getItemCount ();
            // Takes the larger of the known total and the adapter count, so a partly loaded list
            // still points at the real last post.
            int itemCount                   = Math.max (getTotalPosts (), currentTotalPost);
            // An empty list gives -1. Any page of 0 or less from the helper is raised to page 1
            // below.
            int lastPostPosition            = (itemCount > 0 ? itemCount - 1 : -1);
            int targetPage                  = PostListUtil.getTargetPageByPosition (lastPostPosition);

            if (targetPage <= 0)
            {
                targetPage = 1;
            }

            // Read before setTotalPosts, so isUpdated compares against the earlier total.
            int oldTotalReply               = getTotalPosts ();
            int viewThread_totalReply       = NumberUtil.parseInt (getThreadInfo ().getTotal ());
            boolean isFromAimThisUser       = AppUtil.isValidStr (mFilterUserId);

        if (viewThread_totalReply > 0 &&
            viewThread_totalReply > getTotalPosts ())
        {
            isUpdated = viewThread_totalReply > oldTotalReply;

            if (!isFromAimThisUser)
            {   // total reply is not updated while the aim this user feature is on
                setTotalPosts (viewThread_totalReply);
            }
        }

        // Should update forum 'Total Replies' by TID if needed
        updateTotalRepliesByTidIfNeeded ();
        updateViewThread_To_HomeLatestThreads (getThreadInfo ());
        updateStickySubjectHeaderAfterApiCalled ();

        if (!isFromAimThisUser)
        {
            updatePopularPushView (getThreadInfo ());
        }

        if (isUpdated &&
                !isFromAimThisUser) // Not needed to refresh list if using aim this user feature!
            {
                // Reloads the page that holds the last post, so newly arrived replies show up.
                refreshPostListByPage (targetPage, -1);
            }

            // Only cleared when an adapter exists. With no adapter, the flag keeps its value.
            hasPostPopularViewFromPushTaskRunning = false;
        }
    } // end: updatePopularViewIfNeeded

    public synchronized void updatePopularPushView (TThread newThreadInfo)
    {
        if ((getLifecycleActivity () != null) &&
            (mPostPopularManager != null) &&
            (mPostPopularView != null) &&
            (newThreadInfo != null))
        {
            mPostPopularManager.showPopularPush (mPostPopularView,
                                                 newThreadInfo,
                                                 mFilterUserId,
                                                 false);
        }
    } // end: updatePopularPushView

    public final void updateTotalRepliesByTidIfNeeded ()
    {
     // Only bookmarked threads, marked "1", have their reply total synced to the notification
     // center.
     if ((getLifecycleActivity () == null) ||
         (getThreadInfo () == null) ||
         (!"1".equals (getThreadInfo ().getIsBookmarked ())))
     {
         return;
     }

     if (mFilterUserId != null)
     {
         TUtil.logError (TAG, "Using \"Aim this user\" mode, ignore to update on Total Replies by TID for the Notification Center");
         return;
     }

     NotificationCenterManager mgr = NotificationCenterManager.newInstance (getLifecycleActivity ());

     if ( (getTid () != null) &&
          (mgr != null) &&
          (getTotalPosts () > 0))
     {
         // The post count minus one is stored as the reply total. For example, 11 posts are saved
         // as 10.
         mgr.updateTotalRepliesByTid (getTid (), getTotalPosts () - 1);
     }
    }

    public final void updateStickySubjectHeaderAfterApiCalled ()
    {
        // A floor above 1 with no overlay yet builds the subject header. An existing overlay is
        // re-bound instead.
        if (mSelectedFloor > 1 && mOverlaySubject == null)
        {
            decoSubjectHeader (null);
        }

        else if (mOverlaySubject != null)
        {
            View subjectRoot = mOverlaySubject.findViewById (R.id.rootPostSubject);
            if (subjectRoot != null)
            {
                setupSubjectView (subjectRoot);
            }
        }
    }

    public final void updateExtendedReadingListViews ()
    {
        final String TAG = PostListFragment.TAG;
        TUtil.log (TAG, String.format ("updateExtendedReadingListViews [mExtendedReadingList size: %s]" +
                                               "[mExtendedReadingRelatedList size: %s]",
                                        mExtendedReadingList.size (),
                                        mExtendedReadingRelatedList.size ()));

        if ((furtherActionView != null) &&
            (furtherActionView instanceof ExtendedReadingListView))
        {
            ((ExtendedReadingListView) furtherActionView).setThread (mThreadInfo);
            ((ExtendedReadingListView) furtherActionView).setGoogleAdExcluded (isGoogleAdExcluded (1));
            ((ExtendedReadingListView) furtherActionView).setVponCoveredViews (getVponCoveredViews ());
            ((ExtendedReadingListView) furtherActionView).setData (mExtendedReadingList, mExtendedReadingRelatedList);
            TUtil.log (TAG, "updateExtendedReadingListViews setData done!");

            if ((getLifecycleActivity () != null) && isUsingUIExtendedReadingSuggestion)
            {
                // Returns after the list view has already received its data. Only the suggestion
                // popup is skipped.
                if (!isEnabledExtendedReadingSuggestionPopup)
                {
                    TUtil.logError (TAG, "updateFooterExtendedReadingSuggestionViews() This feature is not applicable!");
                    return;
                }

                // No suggestion view is built for an empty reading list.
                if ((loExtendedReadingSuggestion == null) ||
                    (getThreadInfo () == null)           ||
                    mExtendedReadingList == null || mExtendedReadingList.isEmpty ())
                {
                    return;
                }

                // Old views are cleared first, so the container holds only one suggestion view.
                loExtendedReadingSuggestion.removeAllViews ();
                mExtendedReadingSuggestionView = new ExtendedReadingSuggestionView (getLifecycleActivity ());
                mExtendedReadingSuggestionView.setData (getThreadInfo (), mExtendedReadingList);
                mExtendedReadingSuggestionView.setExtendedReadingSuggestionViewListener (new ExtendedReadingSuggestionView.ExtendedReadingSuggestionViewListener ()
                {
                    @Override
                    public void onItemSelected (int position, TThread thread)
                    {
                        // The suggestion views are refreshed before logging and before posting the
                        // selection for the chosen thread.
                        refreshExtendedReadingSuggestionViews ();
                        generalLog_ViewThread_by_ERS (position, thread);
                        EventBus.getDefault ().post (new ContentActivity.ThreadSelection (-1, thread));
                    }

                    @Override
                    public void onResumePopupMode ()
                    {
                        // Resuming the popup restarts both the suggestion shown-time and the ad
                        // screen-time clocks.
                        updateERSLastShownTime ();
                        updateAdPostListScreenTime ();
                    }

                    @Override
                    public void onPausePopupMode () {}
                });

                loExtendedReadingSuggestion.addView (mExtendedReadingSuggestionView);
                // Added hidden. The view's own popup mode decides when it appears.
                mExtendedReadingSuggestionView.setVisibility (View.GONE);

                TUtil.log (TAG, "updateFooterExtendedReadingSuggestionViews setData done!");
            }
        }
    } // end: updateExtendedReadingListViews

    /**
     * @param isFilterOn            if true, water posts are hidden.
     */
    public final void updateWaterPostFilterStatus (boolean isFilterOn)
    {
        if (getLifecycleActivity () == null) return;

        // The state is saved per tid before the header and adapter refresh, so both read the new
        // filter state.
        WaterPostFilterManager.getInstance (getLifecycleActivity ()).save (getTid (), isFilterOn);
        updateStickySubjectHeaderAfterApiCalled ();

        if (mHeaderViewAdpater != null)
        {
            mHeaderViewAdpater.notifyDataSetChanged ();
        }

        String      msg     = null;

        generalLog_WaterPostButtonClick (isFilterOn);
        msg = getString (isFilterOn ?
                R.string.xd_postList_hidewater_on_message :
                R.string.xd_postList_hidewater_off_message);
        AppUtil.showToastStatusMsg (getLifecycleActivity (), msg, null);
    }

} // end: PostListFragment
