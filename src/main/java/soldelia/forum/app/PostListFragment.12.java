package soldelia.forum.app;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.dto.TAdminRate;
import soldelia.forum.dto.TAdminRateListResponse;
import soldelia.forum.dto.TPhoneResponse;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadFigures;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.ui.BubbleTextGetter;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.PostPageControlView;
import soldelia.forum.ui.VoteView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VideoHelper;
import unnamed.ForumHelper;
import unnamed.PostListPopularFlagResetRunnable;

public class PostListFragment extends PostListBaseFragment {

	public static final String TAG = PostListFragment.class.getSimpleName();
	public static final Long UPDATE_POPULAR_VIEW_DELAYED = 3000L;

	public Handler mHandler = new Handler();
	public boolean isAdminRateListCallInProgress = false;
	public String video_url;
	public HeaderPostListAdapter mHeaderViewAdpater;
	public VoteView mVoteView;

	//Page Controls
	public PostPageControlView mLoPageControl;
	public TextView mTvFabCurrentPage;
	public Boolean hasPostPopularViewFromPushTaskRunning;

	//EventBus
	public void onEventMainThread(EventBusMsg.AdminPasswordVerifiedDoneActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminPasswordVerifiedDoneActionMsg) action: " + msg.action);
		// The six Action_Control_Panel_Admin_* actions are left sticky and every other action is
		// consumed here. Null2Str makes a null action count as an ordinary action, so it is
		// removed.
		if (!TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_Highlight") && !TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_MoveAway") && !TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_Remove")
				&& !TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_MoveThread") && !TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_Bump") && !TUtil.Null2Str(msg.action).equals("Action_Control_Panel_Admin_Close")) {
			EventBus.getDefault().removeStickyEvent(msg);
		}

		// This check comes after the sticky removal, so a consumed message is not replayed when
		// the fragment registers again, even if it arrives while detached.
		if (getLifecycleActivity() == null)
			return;

		ForumAdminUtil.updateAdminSession();
		if ("adminBanPost".equals(msg.action)) {
			if (msg.data != null && msg.data instanceof TPost) {
				startAdminSelectionMode((TPost) msg.data);
			}
		} else if ("adminThread".equals(msg.action)) {
			if (getView() != null)
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						PostListFragment.showAdminThreadMenu(PostListFragment.this);
					}
				}, 2000);
		} else if ("adminBanMember".equals(msg.action)) {
			if (msg.data != null && msg.data instanceof TPost) {
				startAdminBanMember((TPost) msg.data);
			}
		} else if ("adminRatePost".equals(msg.action)) {
			if (msg.data != null && msg.data instanceof TPost) {
				startAdminRatePost((TPost) msg.data);
			}
		} else if ("adminHideReply".equals(msg.action)) {
			if (msg.data != null && msg.data instanceof TPost) {
				startAdminHideReply((TPost) msg.data, ((TPost) msg.data).getPosition());
			}
		} else if ("adminCloseThread".equals(msg.action)) {
			// The close-thread flow waits 2000 ms and then another 250 ms, 2250 ms in all. The
			// inner runnable checks the view again because the fragment may lose it during the
			// first wait.
			if (getView() != null)
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getView() != null)
							getView().postDelayed(new Runnable() {
								@Override
								public void run() {
									TPost threadInfo = getSavedThreadInfo(savedState);
									List<TPost> data = new ArrayList<TPost>();
									data.add(threadInfo);
									PostListUtil.constructAdminMenuConfigOfHideReply(data, getLifecycleActivity(), threadInfo);

									// Only the menu entry whose SId is "adminCloseThread" is used.
									// If the built menu has no such entry, no reason selector is
									// posted.
									AdminActionMenu moveAwayMenuItem = null;
									for (int i = 0; i < data.size(); i++) {
										if ("adminCloseThread".equals(data.get(i).getSId())) {
											moveAwayMenuItem = (AdminActionMenu) data.get(i).getAction();
											break;
										}
									}

									if (moveAwayMenuItem != null) {
										EventBus.getDefault().postSticky(new ReasonSelectorActionMsg(threadInfo, moveAwayMenuItem));
									}

								}
							}, 250);

					}
				}, 2000);
		}
	}

	public void onEventMainThread(EventBusMsg.AdminReasonDoneActionMsg msg) {

		TUtil.log(TAG, "onEventMainThread(AdminReasonDoneActionMsg) action: " + msg.action + ", from: " + msg.from);
		// The message is consumed before the activity check, so it is not redelivered after
		// reattaching.
		EventBus.getDefault().removeStickyEvent(msg);
		if (getLifecycleActivity() == null)
			return;

		if ("adminBanPost".equals(msg.action) || "adminRatePost".equals(msg.action) || "adminBanMember".equals(msg.action) || "adminCloseThread".equals(msg.action)) {

			ForumAdminUtil.updateAdminSession();
			EventBus.getDefault().post(new PostListBaseFragment.EnableAdminSelectionViewModeActionMsg(false));
			if ("adminCloseThread".equals(msg.action)) {
				isThreadClosedAlertShown = false;
			}

			if (lvPost != null) {
				lvPost.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getView() != null && lvPost != null) {
							// A position that maps to page 0 or below falls back to page 1.
							int page = PostListUtil.getTargetPageByPosition(getRecyclerViewHelper().findFirstVisibleItemPosition());
							page = page > 0 ? page : 1;
							TUtil.log(TAG, String.format("onEventMainThread(AdminReasonDoneActionMsg) refreshPostListByPage(%s)", page));
							// Both page sets are emptied before the refresh so that
							// refreshPostListByPage fetches again instead of treating pages as
							// loaded or in flight. The adapter and vote view are reset for the
							// same reload.
							retrievedPages.clear();
							retrievingPages.clear();
							mHeaderViewAdpater.clear();
							mVoteView = null;
							refreshPostListByPage(page, -1);
						}
					}
				}, 500);
			}
		} else if ("adminRemoveThread".equals(msg.action) || "adminMoveFocsuThread".equals(msg.action)) {
			if (getView() != null)
				getView().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getLifecycleActivity() != null && getView() != null) {
							EventBus.getDefault().post(new ContentActivity.RemovePostFragmentActionMsg(null));
							TUtil.log(TAG, "onEventMainThread(AdminReasonDoneActionMsg) ADMIN_ACTION_REMOVE_THREAD, Runnable sends event to remove post content!");
						}
					}
				}, 500);
		}
	}

	public void onEventMainThread(final PostPageControlView.PostPageControlMsg msg) {
		if (msg == null)
			return;
		// Type codes are 0 top, 1 bottom, 2 previous, 3 next, 4 fade out and 5 entered page. An
		// unknown code skips the switch but still refreshes the controls below.
		switch (msg.type) {
			case 0: // to top
				if (getRecyclerViewHelper().findFirstVisibleItemPosition() > 0) {
					scrollToTop();
				}
				break;
			case 1: // to bottom
				scrollToBottom();
				break;
			case 5: // entered page
				gotoPage(msg.page);
				break;
			case 3: // next page
				gotoPage(getCurrentPage() + 1);
				break;
			case 2: // previous page
				gotoPage(getCurrentPage() - 1);
				break;
			case 4: // fade out
				hidePageControl(true, true);
				break;
		}
		mLoPageControl.setup(getCurrentPage(), -1);
		// Here the arithmetic runs before the string join, so current page 2 shows "3", not "21".
		mTvFabCurrentPage.setText(getCurrentPage() + 1 + "");
	}

	public void onEventMainThread(PostListBaseFragment.AdminBanMemberActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminBanMemberActionMsg)");
		if (msg != null && msg.post != null && getView() != null) {
			final TPost post = msg.post;

			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					// savedState is replaced with an empty Bundle before the ban input is built
					// from the getters.
					savedState = new Bundle();
					TPost threadInput = new TPost();
					threadInput.setPId(post.getPId());
					threadInput.setBoardId(getBoardId());
					threadInput.setThreadId(getThreadId());
					threadInput.setAuthor(getSavedThreadAuthorInfo());
					EventBus.getDefault().postSticky(new AdminBanMemberSubmitActionMsg(threadInput));
				}
			}, 250);
		}
	}

	public void onEventMainThread(PostListBaseFragment.AdminRatePostActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminRatePostActionMsg)");
		if (msg == null || msg.post == null)
			return;

		final TPost sourcePost = msg.post;
		// The flag lets only one rate-list request run at a time. Messages that arrive while it is
		// set are dropped without feedback. The flag is cleared on success after the dialog is
		// shown, on failure and on connection error.
		synchronized (this) {
			if (!isAdminRateListCallInProgress && getView() != null) {
				isAdminRateListCallInProgress = true;
				AppUtil.showWaitDialog(getLifecycleActivity());
				TPhoneService.newInstance(TAG).getAdminRateList(new TPhoneService.ActionSuccess<TAdminRateListResponse>() {
					@Override
					public void onSuccess(final TAdminRateListResponse ret) {
						String str = getString(R.string.admin_action_anonymous);

						final PostListDialogBuilder dialog = new PostListDialogBuilder(getLifecycleActivity()).setTextHeading(getString(R.string.str_admin_action_post_rate_dialog_title)).setTextMessage(str).setTwoButtons("", getString(R.string.label_button_accept), getString(R.string.label_button_cancel), true);
						final AlertDialog dialogAlert = dialog.create();
						dialog.setTi5mOnClicks(new PostListAdapter.TimeoutOnclick(dialogAlert, false) {
							@Override
							public void onClick(View v) {
								super.onClick(v);
								if (!v.isEnabled())
									return;

								switch (v.getId()) {
									case R.id.btn_negative:
										dialogAlert.dismiss();
										AppUtil.dismissWaitDialog();
										break;
									case R.id.btn_positive:
										dialogAlert.dismiss();
										EventBus.getDefault().postSticky(new ShowAdminRateInputDialogActionMsg(sourcePost, ret));
										break;
								}
							}
						});
						dialogAlert.show();
						isAdminRateListCallInProgress = false;

						// The two-button layout adjustment is applied only above API 17.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
							ForumHelper.fixDialogTwoButtonsLayout(dialogAlert);
						}
					}
				}, new TPhoneService.ActionFail(getLifecycleActivity()) {

					@Override
					public void onFail(TPhoneResponse ret) {
						isAdminRateListCallInProgress = false;
						super.onFail(ret);
					}

					@Override
					public void onConnectionError(boolean showErrorMsg) {
						isAdminRateListCallInProgress = false;
						super.onConnectionError(showErrorMsg);
					}
				});
			}
		}
	}

	public void onEventMainThread(PostListBaseFragment.AdminHideReplyActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminHideReplyActionMsg)");
		if (msg == null || msg.post == null)
			return;

		hideReply(msg.post, msg.position);
	}

	public void onEventMainThread(RefreshFollowBtn msg) {
		// This removes any sticky RefreshFollowBtn, not only this instance.
		EventBus.getDefault().removeStickyEvent(RefreshFollowBtn.class);
		TUtil.log(TAG, "onEventMainThread(RefreshFollowBtn) msg.isFollowed " + msg.isFollowed);
		// The follow state is written to the author of the post at position 0 as "1" or "0".
		PostListUtil.getPostByPosition(0, mTotalPosts, mDataset).getAuthor().setHasFollow(msg.isFollowed ? "1" : "0");
		mHeaderViewAdpater.notifyDataSetChanged();

	}

	// 攫取url
	public void onEventMainThread(PostListHeaderVideo msg) {
		EventBus.getDefault().removeStickyEvent(msg);
		// The URL is always recorded. The video view is set up only when the message comes from
		// the post list.
		if (msg != null && msg.url != null) {
			TUtil.log(TAG, "onEventMainThread msg.url = " + msg.url);
			video_url = msg.url;
			if (msg.isFrom_postlist) {
				VideoHelper.getInstance().setupVideoView(this.getLifecycleActivity(), getView(), msg.url);
			}
		}
	}

	public void onEventMainThread(RefreshPostListAfterBlockUserAction msg) {
		if (getLifecycleActivity() == null || msg == null)
			return;

		EventBus.getDefault().removeStickyEvent(msg);
		// Without a list, page stays -1 and is then clamped to 1.
		int page = -1;
		if (lvPost != null) {
			page = PostListUtil.getTargetPageByPosition(getRecyclerViewHelper().findFirstVisibleItemPosition());
		}
		page = page > 0 ? page : 1;
		TUtil.log(TAG, String.format("onEventMainThread(RefreshPostListAfterBlockUserAction) from: %s, refreshPostListByPage(%s)", msg.from, page));
		retrievedPages.clear();
		retrievingPages.clear();
		refreshPostListByPage(page, -1);

	}

	public void onEventMainThread(RefreshPostListInOnePage msg) {
		TUtil.log(TAG, "onEventMainThread(RefreshPostListInOnePage) ");
		if (getLifecycleActivity() == null || msg == null)
			return;

		EventBus.getDefault().removeStickyEvent(msg);
		int page = -1;
		if (lvPost != null) {
			page = PostListUtil.getTargetPageByPosition(getRecyclerViewHelper().findFirstVisibleItemPosition());
		}
		page = page > 0 ? page : 1;
		retrievedPages.clear();
		retrievingPages.clear();
		refreshPostListByPage(page, -1);
	}

	public void onEventMainThread(PostReactBaseFragment.ReplaceUserNameTagMsg msg) {
		TUtil.log(TAG, "onEventMainThread(ReplaceUserNameTagMsg) ");
		EventBus.getDefault().removeStickyEvent(msg);
		if (msg != null) {

			loadUserNameTagIntoViews(msg.cursorStart, msg.userTag);
		}
	}

	public void onEventMainThread(RefreshHeaderViewMsg msg) {
		TUtil.logError(TAG, "onEventMainThread(RefreshHeaderViewMsg)");
		EventBus.getDefault().removeStickyEvent(msg);
		if (msg != null) {
			fireAddShare();
		}
	}

	public void onEventMainThread(MyInfoManager.UpdateBannedUserUI msg) {
		TUtil.log(TAG, "onEventMainThread(UpdateBannedUserUI) ");
		if (msg != null) {
			EventBus.getDefault().removeStickyEvent(msg);
		}
		updateBannedUserUI();
	}

	public void onEventMainThread(ThreadUpdateEvent threadUpdateEvent) {
		EventBus.getDefault().removeStickyEvent(threadUpdateEvent);
		// This throttles updates: while the flag is set, incoming figures are discarded, not
		// queued. The flag is a boxed Boolean, so it must hold a value before the first event
		// arrives.
		if (hasPostPopularViewFromPushTaskRunning) return;
		if (threadUpdateEvent.threadFigures != null
                && getThreadInfo() != null) {
            getThreadInfo().setNumOfShares(threadUpdateEvent.threadFigures.getShares());
            getThreadInfo().setBookmarks(threadUpdateEvent.threadFigures.getBookmarks());
            getThreadInfo().setTotal(threadUpdateEvent.threadFigures.getTotal());
            getThreadInfo().setReplies(threadUpdateEvent.threadFigures.getReplies());
            if (mHandler != null && getView() != null) {
				updatePopularViewIfNeeded();
				hasPostPopularViewFromPushTaskRunning = true;
                // PostListPopularFlagResetRunnable runs after UPDATE_POPULAR_VIEW_DELAYED, which
                // is 3000 ms.
                mHandler.postDelayed(new PostListPopularFlagResetRunnable(this), UPDATE_POPULAR_VIEW_DELAYED);
            }
        }
	}

	public void onEventMainThread(final ExtendedReadingLinkClickedActionMsg msg) {
		TUtil.log(TAG, String.format("onEventMainThread(ExtendedReadingLinkClickedActionMsg) from: %s", msg.from));
		if (getLifecycleActivity() == null || msg.dataset == null || msg.dataset.isEmpty())
			return;

		// A sender prefixed with TAG targets one instance in the form "<TAG>||<hashCode>". For
		// example, "PostListFragment||12345" is handled only by the fragment whose hashCode() is
		// 12345. A second part that fails to parse becomes -1. Senders without the prefix are
		// handled by every instance.
		if (msg.from.startsWith(TAG)) {
			// check valid
			String[] splitFrom = msg.from.split("\\|\\|");
			boolean isValid = splitFrom.length >= 2 && hashCode() == NumberUtil.parseInt(splitFrom[1], -1);
			if (!isValid) {
				TUtil.logError(TAG, String.format("onEventMainThread(ExtendedReadingLinkClickedActionMsg) from: %s, request is not for this fragment[%s], ignore action!", msg.from, hashCode()));
				// A rejected message stays sticky, so the matching instance can still receive it.
				return;
			}
		}

		EventBus.getDefault().removeStickyEvent(ExtendedReadingLinkClickedActionMsg.class);
		handleClicksOnExtendedReading(msg.itemPos, msg.dataset, AB_GeneralLog.VALUE_TR_DES_EX_MIDDLE_FULL);
	}

	public void onEventMainThread(PostListBaseFragment.HideExtendedReadingSuggestionViewsActionMsg msg) {
		TUtil.log(TAG, String.format("onEventMainThread(HideExtendedReadingSuggestionViewsActionMsg) from: %s", msg.from));
		if (getLifecycleActivity() == null)
			return;

		EventBus.getDefault().removeStickyEvent(HideExtendedReadingSuggestionViewsActionMsg.class);
		scheduleToDismissExtendedReadingSuggestionViews(true);
	}

	public void onEventMainThread(final PostListBaseFragment.ShowImagesByPidMsg msg) {
		TUtil.log(TAG, String.format("onEventMainThread(ShowImagesByPidMsg) fromPid: %s, isSettingUpdated: %s", msg.pid, msg.isSettingUpdated));
		EventBus.getDefault().removeStickyEvent(msg);

		// With the feature off, the message is consumed and ignored.
		if (!Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING) {
			TUtil.logError(TAG, "onEventMainThread(ShowImagesByPidMsg) This feature is not supported!");
			return;
		}

		// The allow flag is re-read from settings only when the message says the setting changed.
		// The pid is added to the per-post allow list either way.
		if (msg.isSettingUpdated) {
			isImageLoadingAllowed = SettingManager.getInstance(getContext()).isAutoLoadImageModeEnabled();
			if (mListAdapter != null) {
				mListAdapter.setImageLoadingAllowed(isImageLoadingAllowed);
			}
		}

		if (mListAdapter != null && msg.pid != null) {
			mListAdapter.addPidForImageLoadingAllowed(msg.pid);
		}

		if (mHeaderViewAdpater != null) {
			mHeaderViewAdpater.notifyDataSetChanged();
		}
	}

	/**
	 * Wraps the list adapter with header views. Its add and clear calls do nothing while
	 * mListAdapter is null.
	 */
	public class HeaderPostListAdapter extends HeaderViewAdpater implements BubbleTextGetter {

		public HeaderPostListAdapter(RecyclerView.Adapter adapter) {
			super(adapter);
		}

		public void add(int page, int scrollToPosition, ArrayList<TPost> data) {
			if (mListAdapter != null) {
				mListAdapter.add(page, scrollToPosition, data);
				notifyDataSetChanged();
			}
		}

		public void clear() {
			if (mListAdapter != null) {
				mListAdapter.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public String getTextToShowInBubble(int pos) {
			// The bubble shows the 1-based position capped at the total post count. For example,
			// pos 49 with 30 posts shows "30", so header or footer rows never show a number past
			// the last post.
			return String.valueOf(Math.min(pos + 1, getTotalPosts()));
		}
	}

	/**
	 * Fades the page-control FAB to transparent over 300 ms. It then parks the FAB below the root
	 * view and restores full alpha, so the next show only needs to animate translation.
	 */
	public static class HideFabPageControlRunnable implements Runnable {
		public View fabPageControl;
		public View rootView;

		public HideFabPageControlRunnable(View parentView, View fabPageControl) {
			this.fabPageControl = fabPageControl;
			this.rootView = parentView;
		}

		@Override
		public void run() {
			// Both references are dropped on every exit path so that a pending runnable does not
			// keep the views alive.
			if (fabPageControl == null || rootView == null) {
				fabPageControl = null;
				rootView = null;
				return;
			}

			fabPageControl.animate().alpha(0.0f).setDuration(300).setInterpolator(new AccelerateInterpolator()).setListener(new UserProfileFragment.SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

					if (rootView == null) {
						TUtil.log(TAG, "fabPageControl getView=null");

						if (fabPageControl != null)
							fabPageControl.clearAnimation();
						fabPageControl = null;
						rootView = null;
					} else {
						if (fabPageControl != null) {
							// The FAB moves so that its top sits at the root's bottom edge. For
							// example, root bottom 1800 and FAB top 1650 give a translation of
							// 150.
							fabPageControl.setTranslationY(rootView.getBottom() - fabPageControl.getTop());
							fabPageControl.setAlpha(1f);
						}
						fabPageControl.clearAnimation();
						fabPageControl = null;
						rootView = null;
					}
				}
			}).start();
		}
	}

	public static class RefreshFollowBtn {
		public boolean isFollowed;

		public RefreshFollowBtn(boolean isFollowed) {
			this.isFollowed = isFollowed;
		}
	}

	public static class RefreshBookmark {
		public boolean isBookmarked;

		public RefreshBookmark(boolean isBookmarked) {
			this.isBookmarked = isBookmarked;
		}
	}

	public static class PostListHeaderVideo {
		public String url;
		public boolean isFrom_postlist;

		public PostListHeaderVideo(String url, boolean isFrom_postlist) {
			this.url = url;
			this.isFrom_postlist = isFrom_postlist;
		}

		/**
		 * This constructor leaves isFrom_postlist false, so the handler records the URL without
		 * setting up the video view.
		 */
		public PostListHeaderVideo(String url) {
			this.url = url;
		}
	}

	/**
	 * A marker event with no payload.
	 */
	public static class ReloadQuickReplyEvent {
	}

	public static class RefreshPostListAfterBlockUserAction {
		public String from;

		public RefreshPostListAfterBlockUserAction(String from) {
			this.from = from;
		}
	}

	public static class RefreshPostListInOnePage {
	}

	public static class RefreshHeaderViewMsg {
	}

	/**
	 * Carries pushed share, bookmark, total and reply counts for the current thread. A null
	 * threadFigures is ignored by the handler.
	 */
	public static class ThreadUpdateEvent {
		public TThreadFigures threadFigures;

		public ThreadUpdateEvent(TThreadFigures threadFigures) {
			this.threadFigures = threadFigures;
		}
	}

	/**
	 * from may address a single fragment instance as "<TAG>||<hashCode>". itemPos indexes into
	 * dataset, which must be non-empty to be handled.
	 */
	public static class ExtendedReadingLinkClickedActionMsg {
		public String from;
		public int itemPos;
		public ArrayList<TThread> dataset;

		public ExtendedReadingLinkClickedActionMsg(String from, int itemPos, ArrayList<TThread> dataset) {
			this.from = from;
			this.itemPos = itemPos;
			this.dataset = dataset;
		}
	}
}
