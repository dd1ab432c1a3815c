/*
 * Volley success handler that applies one page of a thread's posts to a PostListFragment, reading
 * and writing the fragment's fields directly. While the fragment is attached and the response
 * carries a thread, it updates thread info and navigation, first-load history and ad scheduling,
 * header state, per-post hide flags, the adapters, images, footer ad, hashtags, floor selection,
 * tracking and extended reading. After that block, every attached response clears the refreshing
 * state, posts delayed scroll, page-control and pending-action runnables, and calls the closing
 * fragment hooks. The page moves from retrievingPages to retrievedPages only when a thread
 * supplied a positive page number.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import com.android.volley.Response;

import java.util.ArrayList;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ads.DfpTrackingPixel;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.PostListScrollToSelectedFloorRunnable;
import soldelia.forum.app.PostListHashTagSearchCallbacks;
import soldelia.forum.app.PostListPageControlRefreshRunnable;
import soldelia.forum.app.PostListExtendedReadingResponseListener;
import soldelia.forum.app.PostListQuoteListOpenRunnable;
import soldelia.forum.dto.TExtendReadingWrapper;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.ThreadsBankViewModel;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.CacheDataByIdHelper;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VisitedFidsHistoryManager;

public final class PostListResponseListener implements Response.Listener<TPostListWrapper> {
  public final PostListFragment fragment;
  /**
   * Pid of a post whose quote count is raised by one among the posts already loaded; null skips
   * that step.
   */
  public final String quotedPid;
  /**
   * Pid used to find the floor to select within this page and to drive the scroll check.
   */
  public final String selectedPid;

  public PostListResponseListener(PostListFragment fragment, String quotedPid, String selectedPid) {
    this.fragment = fragment;
    this.quotedPid = quotedPid;
    this.selectedPid = selectedPid;
  }

  @Override
  public void onResponse(TPostListWrapper jsonWrapper) {
    PostListFragment fragment = this.fragment;
    String quotedPid = this.quotedPid;
    String selectedPid = this.selectedPid;
    // Stays -1 when the response or its thread is null, which keeps the
    // retrievingPages/retrievedPages update below from running.
    int page = -1; // default = invalid page number

    // Stamped before the attachment check, so the finish time is recorded even when the fragment
    // has lost its activity.
    fragment.mTimePostListApiFinish = System.currentTimeMillis();

    // Everything below needs a host activity; a detached fragment only gets the timestamp.
    if (fragment.getLifecycleActivity() != null) {
      TThread jsonWrapperThread = null;
      int currentPage = 1;

      if (jsonWrapper != null) {
        jsonWrapperThread = jsonWrapper.getThread();
        if (jsonWrapperThread != null) {
          int threadPage = NumberUtil.parseInt(jsonWrapperThread.getPage()); // Update the current page number
          currentPage = threadPage;
          page = threadPage;

          // Keep the previous popular intervals if the response has none
          if (jsonWrapperThread.getPostPopularIntervals() == null && fragment.mPostPopularIntervals != null) {
            // A new ArrayList is built from the fragment's intervals, so the thread does not hold
            // the fragment's own list instance.
            jsonWrapperThread.setPostPopularIntervals(new ArrayList<>(fragment.mPostPopularIntervals));
          }

          TUtil.log(PostListFragment.TAG, String.format("getApiGetPostListResponseListener() [tid: %s] is this thread archived? [%s]", jsonWrapperThread.getTid(), jsonWrapperThread.getArchived()));
          // Hashtags are replaced only by a non-empty list, so a response without tags keeps the
          // ones loaded earlier for the footer.
          if (AppUtil.isValidList(jsonWrapperThread.getHashTags())) {
            fragment.mThreadHashTags = jsonWrapperThread.getHashTags();
          }

          // Update viewthread info
          fragment.setThreadInfo(jsonWrapperThread);
          // Later steps read thread info and navigation back through the fragment's getters, so
          // these two setters must run before them.
          fragment.setNavigation(jsonWrapperThread.getNavigation());

          //<editor-fold desc="Log thread in recently visited of welcome activity">
          if (fragment.isFirstDataApiCall) {
            // Reset the referer source
            fragment.mRefererFrom = null;
            fragment.mRefererFid = null;
            fragment.mRefererSrchtxt = null;
            // The forum name is optional; null goes to addFid when navigation or its forum is
            // missing.
            String forumName = null;
            if (fragment.getNavigation() != null && fragment.getNavigation().getForum() != null) {
              forumName = fragment.getNavigation().getForum().getName();
            }
            if (fragment.getLifecycleActivity() != null) {
              // Visited history records the fid on the first load only, and the reminder count is
              // bumped once in that same case.
              VisitedFidsHistoryManager.getInstance(fragment.getLifecycleActivity()).addFid(fragment.getFid(), forumName);

              // Add threads count for QuickGen password reminder
              MemberManager.getInstance(fragment.getLifecycleActivity()).addQuickGenSetPasswordReminderCount(fragment.getLifecycleActivity());
            }
            // The water-post log runs only when the parsed water-post total is above zero.
            if (fragment.getThreadInfo() != null && NumberUtil.parseInt(fragment.getThreadInfo().getWaterPostTotal()) > 0) {
              fragment.generalLog_WaterPostTotal();
            }
          } else {
            // Later loads clear isFirstDataApiCalled; isFirstDataApiCall itself is reassigned from
            // the dataset size at the end of this block.
            fragment.isFirstDataApiCalled = false;
          }
          //</editor-fold>
          fragment.updateGoogleAdExcluded(currentPage, fragment.getThreadInfo());

          //<editor-fold desc="Manage a runnable to PREPARE a loading of exit splash ad for the quit message popup">
          if (fragment.isFirstDataApiCall) {
            // The exit splash ad timer is scheduled only on the first load and only while the
            // feature flag is on.
            if (!Feature.ENABLE_POST_LIST_EXIT_SPLASH_AD) {
              TUtil.logError(PostListFragment.TAG, "initPrepareExitSplashAd This feature is not enabled!");
            } else {
              // We will request the exit splash ad slightly before the schedule for an empty fetch
              int scheduleMs = NWAdManager.getInstance(fragment.getLifecycleActivity()).getAdPostListScreenTime() * 1000;
              // reduce by 5 seconds if scheduleMs is more than 10 seconds, otherwise divide by 1.2
              int delayBeforePrepare = (scheduleMs > 10000) ? scheduleMs - 5000 : Math.round(((float) scheduleMs / 1.2f));
              // Without a handler nothing is scheduled, and any earlier runnable stays as it was.
              if (fragment.mHandler != null) {
                // Clean up if any previous runnables
                if (fragment.mPrepareExitSplashAdRunnable != null) {
                  // Removing the old runnable first leaves only one pending prepare task when the
                  // first-load path runs again.
                  fragment.mHandler.removeCallbacks(fragment.mPrepareExitSplashAdRunnable);
                }

                fragment.mPrepareExitSplashAdRunnable = new PrepareExitSplashAdRunnable(fragment);
                fragment.mHandler.postDelayed(fragment.mPrepareExitSplashAdRunnable, delayBeforePrepare);
              }
              String.format("Schedule to run PrepareExitSplashAdRunnable after %s ms", delayBeforePrepare);
            }
          }
          //</editor-fold> END Manage a runnable to PREPARE a loading of exit splash ad for the quit message

          fragment.initDmpExtrasForGTM();

          // Refresh quick reply footer
          if (fragment.mFooterQuickReply != null && fragment.getNavigation() != null && fragment.getNavigation().getForum() != null) {
            // Both navigation and its forum are checked here.
            fragment.mFooterQuickReply.setGa_fid(fragment.getNavigation().getForum().getFid());
            fragment.mFooterQuickReply.setTid(fragment.getTid());
          }
          // The stored draft is loaded only while the reply box is empty, so text the user has
          // already typed is not overwritten.
          if (fragment.mFooterQuickReply != null && fragment.mEtInputReply != null && fragment.mEtInputReply.getText().length() == 0) {
            fragment.mFooterQuickReply.loadPostDraft(); // Extract stored post draft from SharedPrefs and update apiParam
          }
          //Check if string is empty or not
          if (fragment.mEtInputReply != null && AppUtil.isValidStr(fragment.mEtInputReply.getText().toString()) == false) {
            // Focus is dropped only when the reply text fails AppUtil.isValidStr; a box with
            // content keeps focus.
            fragment.mEtInputReply.clearFocus();
          }

          //**********************************************************************************************************
          //                      Refresh header [BEGIN]
          //**********************************************************************************************************

          // Set favorite icon status
          fragment.setBtnFavoriteSelected("1".equals(jsonWrapperThread.getIsBookmarked()), false);

          // Filtering by one user is on when mFilterUserId is a valid string, and in that mode the
          // popular-intervals view is not updated further down.
          boolean isFilterPostByUser = AppUtil.isValidStr(fragment.mFilterUserId);

          // Update total posts
          int total = NumberUtil.parseInt(jsonWrapperThread.getTotal());
          // A total of zero or less leaves the post count that was set before.
          if (total > 0) {
            fragment.setTotalPosts(total);
          }

          // Set Title
          if (fragment.isAdminSelectionMode() == false && fragment.getNavigation() != null) {
            // The title is left unchanged in admin selection mode, or when navigation or its forum
            // is missing.
            TForum forum = fragment.getNavigation().getForum();
            if (forum != null) {
              fragment.setTitle(TUtil.Null2Str(forum.getName()));
            }
          }
          //**********************************************************************************************************
          //                      Refresh header [END]
          //**********************************************************************************************************

          //<editor-fold desc="quotedPid search">
          // Increase the quote count of the post whose pid matches quotedPid by 1
          if (quotedPid != null && fragment.mDataset != null) {
            // The labelled break leaves both loops at the first match, so only one already-loaded
            // post is incremented even if the pid appears on several pages.
            search:
            for (int i = 0; i < fragment.mDataset.size(); i++) {
              // Null page slots in mDataset are skipped.
              if (fragment.mDataset.get(i) != null) {
                for (int p = 0; p < fragment.mDataset.get(i).size(); p++) {
                  TPost post = fragment.mDataset.get(i).get(p);
                  if (quotedPid.equals(post.getPid())) {
                    // Add 1 to the current counter and updated to the item, and use it for the posts.
                    int count = NumberUtil.parseInt(post.getQuotedCount()) + 1;
                    // For a stored quoted count of "4" this gives 5, written back as "5".
                    String countString = String.format("%s", count);
                    fragment.mDataset.get(i).get(p).setQuotedCount(countString);
                    break search;
                  }
                }
              }
            }
          }
          //</editor-fold>

          // Return the post list
          ArrayList<TPost> postList = jsonWrapper.getPost();
          // When no member info is available, the loop below falls back to the moderator check for
          // every post.
          TMember myInfo = MyInfoManager.getInstance(fragment.getLifecycleActivity()).getMemberInfo();

          // Each post on this page gets its hide flags before it reaches the adapter. The water
          // and auto-hide flags are only ever set to "1" here, never cleared.
          if (postList != null) {
            //<editor-fold desc="Check violation post display">
            for (int i = 0; i < postList.size(); i++) {
              // Verify member info is not null
              if (myInfo != null && AppUtil.isValidStr(myInfo.getShowBanPost())) {
                // When showBanPost is set, "1" unhides violation posts and any other value hides
                // them, whatever the moderator status.
                if ("1".equals(myInfo.getShowBanPost())) {
                  postList.get(i).setIsViolationHidden("0");
                } else {
                  postList.get(i).setIsViolationHidden("1");
                }
              }
              // Otherwise only moderators see violation posts
              else if (PostListUtil.isModerator(fragment.getThreadInfo())) {
                postList.get(i).setIsViolationHidden("0");
              } else {
                postList.get(i).setIsViolationHidden("1");
              }

              //<editor-fold desc="Check if water post is hidden">
              if ("1".equals(postList.get(i).getWaterPost())) {
                postList.get(i).setIsWaterPostHidden("1");
              }
              //</editor-fold>

              //<editor-fold desc="Check if auto-hide post (post has reach report alert limit) is hidden">
              if ("1".equals(postList.get(i).getReportPostAutoHide())) {
                postList.get(i).setIsReportPostAutoHidden("1");
              }
              //</editor-fold>
            }
            //</editor-fold>
          }

          //<editor-fold desc="Save data into list adapter">
          // Pass the information to the adapter that required to form the UI of header
          if (fragment.mListAdapter != null) {
            // Header data is handed to the adapter before this page's posts are added below.
            fragment.mListAdapter.setTid(fragment.getTid());
            fragment.mListAdapter.setNavigation(fragment.getNavigation());
            fragment.mListAdapter.setThreadInfo(fragment.getThreadInfo());
            fragment.mListAdapter.setFilterAuthorId(fragment.mFilterUserId);
            fragment.mListAdapter.setGoogleAdBlockMap(fragment.mGoogleAdBlockMap);
            fragment.mListAdapter.setVponCoveredViews(fragment.getVponCoveredViews());
          }

          // 更新数据集，因为列表有可能是分页进来的
          if (AppUtil.isValidList(postList)) {
            // Without a header view adapter, this page's posts are not added anywhere.
            if (fragment.mHeaderViewAdpater != null) {
              fragment.mHeaderViewAdpater.add(fragment.getTotalPosts(), currentPage, postList);
            }
          } else {
            TUtil.logError(PostListFragment.TAG, String.format("loadDataByPage(%s) getPostList EMPTY!!!", page));
          }
          //</editor-fold>

          //**********************************************************************************************************
          //                      Process image [BEGIN]
          //**********************************************************************************************************
          ArrayList<TImage> imageList = jsonWrapper.getImage();
          if (AppUtil.isValidList(imageList)) {
            // Images are keyed by page number. An empty list only logs and leaves any earlier
            // entry for that page untouched.
            fragment.mPostListImageMap.put(page, imageList);
          } else {
            TUtil.logError(PostListFragment.TAG, String.format("loadDataByPage(%s) getImage list EMPTY!!!", page));
          }
          //**********************************************************************************************************
          //                      Process image [END]
          //**********************************************************************************************************

          //<editor-fold desc="Sync footer Ad banner with a given scenario, duplicate the content when you modify">
          if (fragment.getLifecycleActivity() != null && fragment.mFooterAdContainer != null) {
            // Prepare the TAdParam
            TNavigation navi = fragment.getNavigation();
            // Ad targeting ids default to empty strings when navigation or the matching part of it
            // is missing.
            String gid = "";
            String fid = "";
            String fup = "";
            if (navi != null) {
              if (navi.getGroup() != null) {
                gid = ForumHelper.groupGidOrEmpty(navi);
              }
              if (navi.getFup() != null) {
                fup = TUtil.Null2Str(navi.getFup().getFid());
              }
              if (navi.getForum() != null) {
                fid = ForumHelper.forumFidOrEmpty(navi);
              }
            }

            int totalPosts = fragment.getTotalPosts();
            // A footer ad is shown only past five posts and when the total has changed since the
            // last one. For example, with mLastFooterAdPos at 20, a total of 20 skips, while 25
            // replaces the ad and records 25.
            if (totalPosts > 5 && fragment.mLastFooterAdPos != totalPosts) {
              // Destroy the old one and show the new one
              fragment.destroyFooterAd();

              // Show the ad and adjust the position in the container
              final TAdParam param = new TAdParam();
              param.setAdContainer(fragment.mFooterAdContainer);
              param.setPageClassName("POST_LIST");
              param.setPosition(Integer.MAX_VALUE); // Very large int value
              param.setGid(gid);
              param.setFid(fid);
              param.setFup(fup);
              param.setTid(fragment.getTid());
              if (fragment.getThreadInfo() != null && fragment.getThreadInfo().getAuthor() != null) {
                param.setAuthorId(fragment.getThreadInfo().getAuthor().getUid());
              }
              // The content URL always names page 1, whichever page this response holds.
              param.setContentUrl(String.format("https://forum.example/viewthread.php?tid=%s&page=%s", fragment.getTid(), 1));
              param.setGoogleAdsExcluded(fragment.isGoogleAdExcluded(1)); // Always use 1st page as default value so it won't turn on for other pages
              if (fragment.getThreadInfo() != null && fragment.getThreadInfo().getDfpKv() != null) {
                param.setDfpKvTargeting(fragment.getThreadInfo().getDfpKv());
              }
              param.setVponCoveredViews(fragment.getVponCoveredViews());
              NWAdManager.getInstance(fragment.getLifecycleActivity()).showAd(param, null);

              fragment.mFooterAdContainer.setVisibility(View.VISIBLE);
              fragment.mLastFooterAdPos = totalPosts; // Update this flag
              TUtil.log(NWAdManager.TAG, String.format("showFooterAd() add a new Ad banner at # %s (gid: %s, fup: %s, fid: %s)", totalPosts, gid, fup, fid));
            }
          }
          //</editor-fold>

          //<editor-fold desc="Thread tags">

          if (fragment.footerHashTagsView != null && fragment.wrapperThreadHashTags != null) {
            // This reads mThreadHashTags, which keeps the last non-empty tags, so the footer
            // section is hidden only when no load has supplied any.
            if (AppUtil.isValidList(fragment.mThreadHashTags)) {
              fragment.footerHashTagsView.setData(fragment.mThreadHashTags);
              fragment.footerHashTagsView.setCallbacks(new PostListHashTagSearchCallbacks(fragment));
              fragment.wrapperThreadHashTags.setVisibility(View.VISIBLE);
            } else {
              fragment.wrapperThreadHashTags.setVisibility(View.GONE);
            }
          }

          //</editor-fold>

          //<editor-fold desc="Select the target floor, such as view the original post">
          int selectedFloor = PostListUtil.getFloorByPidAndList(selectedPid, postList);
          // A floor of zero or less leaves mSelectedFloor as it was.
          if (selectedFloor > 0) {
            fragment.mSelectedFloor = selectedFloor;
            TUtil.log(PostListFragment.TAG, String.format("loadDataByPage() pid[%s] -> floor: %s", selectedPid, selectedFloor));
          }
          //</editor-fold>

          fragment.updateLastVisitedSession();

          fragment.updateStickySubjectHeaderAfterApiCalled();

          // The scroll check runs after mSelectedFloor may have been updated just above.
          fragment.checkIfScrollToSelectedFloor(selectedPid);

          // Post heat status (popular intervals)
          if (!isFilterPostByUser) {
            // Skipped while posts are filtered by one user.
            fragment.updatePopularPushView(jsonWrapperThread);
          }

          //<editor-fold desc="Always sync total threads from your history">
          fragment.updateTotalRepliesByTidIfNeeded();
          //</editor-fold>

          fragment.updateViewThread_To_HomeLatestThreads(jsonWrapperThread);
          fragment.logGAScreenAndSubmit(false, false, false, null, false);

          // utm_param is static on PostListFragment, so it is logged with every thread load while
          // it stays non-empty.
          if (PostListFragment.utm_param != null && !PostListFragment.utm_param.isEmpty()) {
            GAHelper.log_utm(fragment.getLifecycleActivity(), "Post List", PostListFragment.utm_param);
          }

          //<editor-fold desc="DFP Tracking pixels">
          if (fragment.getLifecycleActivity() != null && jsonWrapperThread.getTid() != null && !jsonWrapperThread.getTid().equals(DfpTrackingPixel.loggedTid_postList)) {
            // Tracking pixels fire once per tid. The static loggedTid_postList keeps the last
            // logged tid, so more pages of the same thread skip this block and a different thread
            // logs again.
            DfpTrackingPixel.loggedTid_postList = jsonWrapperThread.getTid();
            String group_gid = "";
            String forum_fid = "";

            if (fragment.mNavigation != null) {
              if (fragment.mNavigation.getGroup() != null) {
                group_gid = ForumHelper.groupGidOrEmpty(fragment.mNavigation);
              }
              if (fragment.mNavigation.getForum() != null) {
                forum_fid = ForumHelper.forumFidOrEmpty(fragment.mNavigation);
              }
            }

            DfpTrackingPixel logger = new DfpTrackingPixel();
            logger.log(fragment.getLifecycleActivity().getApplicationContext(), group_gid, forum_fid);
          }
          //</editor-fold>

          // Track viewthread (Fabric)
          FabricHelper.logContentView(fragment.getLifecycleActivity(), jsonWrapperThread.getSubject(), "thread", jsonWrapperThread.getTid());

          // Report the "viewthread" click track for audience targeting
          ABTestManager.logAudienceTrackViewthread(fragment.getContext(), jsonWrapperThread);

          //<editor-fold desc="Extended reading list">
          if (fragment.mExtendedReadingList != null && fragment.mExtendedReadingList.size() == 0 && fragment.getLifecycleActivity() != null && fragment.getNavigation() != null && fragment.getNavigation().getForum() != null) {
            // Extended reading loads only while the fragment's list is non-null and empty and the
            // forum is known. The extras of any earlier session code are removed before a new code
            // is generated.
            if (fragment.getABTestExtendedThreadListSessionCode() != null) {
              ThreadsBankViewModel.removeExtra(fragment.getABTestExtendedThreadListSessionCode());
            }
            fragment.setABTestExtendedThreadListSessionCode(ABTestManager.genSessionCode(fragment.getLifecycleActivity()));
            fragment.is_generalLog_ExtendedThreadList_done = false;

            CacheDataByIdHelper cacheHelper = CacheDataByIdHelper.init(fragment.getLifecycleActivity(), null, "extendedreadinglocalcache_secs", -1);
            Object cacheExtendedReading = (cacheHelper != null && cacheHelper.isCacheCanBeExtract("KEY_EXTENDED_READING", fragment.getTid())) ? cacheHelper.getDataFromCache("KEY_EXTENDED_READING", fragment.getTid()) : null;

            // A cached TExtendReadingWrapper for this tid is used when the cache allows
            // extraction. Otherwise the list is requested from the network, and errors are shown
            // as a toast.
            if (cacheExtendedReading != null && cacheExtendedReading instanceof TExtendReadingWrapper) {
              fragment.handleExtendingReadingList(((TExtendReadingWrapper) cacheExtendedReading));
            } else {
              TPhoneService.newInstance(PostListFragment.TAG).get_extendedReading(new PostListExtendedReadingResponseListener(fragment),
                  new ToastErrorListener(fragment.getLifecycleActivity()), ForumHelper.getForumFid(fragment), fragment.getTid());
            }
          }
          //</editor-fold>

          //<editor-fold desc="Run the pending quote action ONLY if the load is finished">
          synchronized (fragment) {
            // Under the fragment's lock, the pending quote pid is posted once, 400 ms later, and
            // then cleared so the next response does not open it again.
            if (fragment.getLifecycleActivity() != null && fragment.getView() != null && fragment.mPendingQuotePid != null) {
              // Delay 400 msec before processing the pending quote
              fragment.getView().postDelayed(new PostListQuoteListOpenRunnable(fragment, fragment.mPendingQuotePid), 400);
              fragment.mPendingQuotePid = null;
            }
          }
          //</editor-fold>


          fragment.updateMenuCreatePostIcon1();
          // The next response counts as a first load only while mDataset is still empty.
          fragment.isFirstDataApiCall = (fragment.mDataset.size() == 0);
        }
      }

      // Safety check for using # page to do calculation required by other UI component
      if (page > 0) {
        // A page moves from in-flight to retrieved only when its number is positive; the -1 from a
        // missing thread skips this.
        fragment.retrievingPages.remove(page);
        fragment.retrievedPages.add(page);
      }

      // Refreshing stops for every attached response, with or without a thread.
      fragment.setRefreshing(false);

      if (fragment.lvPost != null) {
        final int delayMillis = 500;
        // The scroll runnable receives page, which is still -1 here when no thread came back.
        fragment.lvPost.postDelayed(new PostListScrollToSelectedFloorRunnable(fragment, page), delayMillis);
      }

      if (fragment.mLoPageControl != null && fragment.mLoPageControl.isShown()) {
        // Page control is refreshed after 500 ms only while it is shown.
        fragment.mLoPageControl.postDelayed(new PostListPageControlRefreshRunnable(fragment), 500);
      }

      synchronized (fragment) {
        if (fragment.getLifecycleActivity() != null) {
          try {
            // A pending action is posted on mHandler after 500 ms, and the field is then set to
            // null so it is not posted again. Any exception in this block is printed and not
            // rethrown.
            if (fragment.mPendingActionRunnable != null) {
              final Handler handler = fragment.mHandler;
              final Runnable runnable = fragment.mPendingActionRunnable;
              int delay = 500;
              handler.postDelayed(runnable, delay);
              TUtil.log(PostListFragment.TAG, "processPendingActionIfAny() run");
            }

            fragment.mPendingActionRunnable = null;
          } catch (Exception ex) {
            TUtil.printException(ex);
          }
        }
      }

      fragment.processStartTutorial();

      fragment.handleThreadClosedIfNeeded();

      //<editor-fold desc="Buy/Sale handler">
      fragment.handleThreadForBuySaleIfNeeded();
      //</editor-fold>

      // Reset counter after scheduling
      fragment.resetNextUpdatePostPopularDelayTimeCount();
      // Post heat
      fragment.scheduleToUpdatePostPopularView();

      fragment.checkIfReplyAllowed();
    }
  }
}
