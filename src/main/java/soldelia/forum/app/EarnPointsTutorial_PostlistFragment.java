/*
 * Shows a scripted thread as a paged post list and lets the user type a quick reply into it. Each
 * load parses one bundled JSON asset and swaps in the current member's name, avatar and group, the
 * time and the new post's title and text. It then passes the page to PostListAdapter, which
 * HeaderPostListAdapter wraps to add a footer. Showing the quick reply starts autoTyping, which
 * types a fixed string letter by letter. Sending calls scrollToBottom with the typed text, which
 * reloads page 1 with that text added as a fourth post, and then fires the finish call.
 * onViewCreated binds the views and adapters before onActivityCreated makes the first load.
 * EventBus handlers, registered in onStart and released in onDestroyView, handle refresh, login,
 * admin, text size and page control messages.
 */
package soldelia.forum.app;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import soldelia.forum.dto.TAuthor;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.ui.BubbleTextGetter;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.LlmFastScroller;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.PostPageControlView;
import soldelia.forum.ui.SnappingLinearLayoutManager;
import soldelia.forum.ui.VoteView;
import soldelia.forum.ui.simple_webview.MyImageGetter;
import soldelia.forum.ui.simple_webview.SimpleWebView;
import soldelia.forum.util.AdhocFix;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.EarnPointsTutorialManager;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NotificationCenterManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListLastReadPositionManager;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VisitedThreadManager;

/**
 * The adapters, loaders and scroll helpers here share state declared in PostListBaseFragment:
 * mDataset, mTotalPosts, retrievedPages, retrievingPages, lvPost, mThreadInfo and
 * NUM_POSTS_PER_PAGE.
 */
public class EarnPointsTutorial_PostlistFragment extends PostListBaseFragment {
	public static final String TAG = EarnPointsTutorial_PostlistFragment.class.getSimpleName();

	public Toolbar mToolbar;

	public SwipeRefreshLayout      mSwipeLayout;
	public LinearLayoutManager     mLayoutManager;
	public HeaderPostListAdapter   mHeaderViewAdpater;
	public PostListAdapter         mListAdapter;
	public RecyclerViewPositionHelper mRecyclerViewHelper;
	/**
	 * A 1-based floor to scroll to once its data is bound; -1 means no scroll is pending.
	 * checkIfScrollToSelectedFloor reads it and sets it back to -1 after it scrolls.
	 */
	public int                        mSelectedFloor        = -1;

	public VoteView mVoteView;

	public QuickReplyView	mFooterQuickReply;
	public EditText			mEtInputReply;
	public View				mBtnReplyNew;
	public View				mBtnReplySend;
	public View 			mProgressView;

	/**
	 * Runs only when checkIfPostReplyAllowed passes for the "post_reply" action. It hands the
	 * current quick-reply text to gotoPostReply and then empties the input so the same text is not
	 * carried over a second time.
	 */
	public View.OnClickListener mBtnReplyNewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkIfPostReplyAllowed("post_reply", null)) {
				if (getLifecycleActivity() == null) return;

				// Quick Reply.
				if (mEtInputReply != null) {
					gotoPostReply(mEtInputReply.getText().toString());
					mEtInputReply.setText("");
				}
			}
		}
	};
	/**
	 * Uses the "quick_reply_send" action key, one of the keys that the RequestLoginDoneActionMsg
	 * handler consumes. Text that is empty after trimming, such as "   ", gets a dialog instead of
	 * being submitted.
	 */
	public View.OnClickListener mBtnReplySendOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getLifecycleActivity() ==null) return;
			if (checkIfPostReplyAllowed("quick_reply_send", null)){
				if(mEtInputReply != null && mEtInputReply.getText().toString().trim().length() > 0) {
					fireSubmitQuickReply();
				} else {
					AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_quickReply_pleaseEnterMessage));
				}
			}
		}
	};

	/**
	 * Pull-to-refresh is turned into a no-op: the spinner is cleared as soon as it starts and no
	 * reload is requested.
	 */
	public SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			setRefreshing(false); // avoid swipe to refresh
		}
	};

	//Page Control - Gesture Detector
	public long mFabPageControlLastShowTs = 0;
	/**
	 * Flings are ignored for page control while the quick reply is open. Otherwise the
	 * page-control button slides back to translationY 0 if it is parked off-screen and the
	 * expanded panel is closed. The total shown is (posts-1)/NUM_POSTS_PER_PAGE+1; for example, 45
	 * posts at 20 per page give 44/20+1 = 3.
	 */
	public GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (isQuickReplyShowing())
				return super.onFling(e1, e2, velocityX, velocityY);

			// Each fling stamps this time. Any hide runnable posted earlier then carries an older
			// stamp and will skip itself.
			mFabPageControlLastShowTs = Calendar.getInstance().getTimeInMillis();

			if( (!mLoPageControl.isShown()) && mFabPageControl.getTranslationY()!= 0) { // fab page control is hidden
				mTvFabCurrentPage.setText("" + (getCurrentPage() + 1));
				mTvFabTotalPage.setText("" + ((getTotalPosts() - 1) / NUM_POSTS_PER_PAGE + 1));

				float y = 0; // move up the fab page control
				mFabPageControl.animate().translationY(y)
						.setInterpolator(new AnticipateOvershootInterpolator())
						.setDuration(250)
						.setListener(null)
						.start();
			}

			// Hide view after 3 s
			mFabPageControl.postDelayed(new HideFabPageControlRunnable(mFabPageControlLastShowTs), 3000);

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};
	public GestureDetectorCompat mGestureDetector;

	/**
	 * Fades the page-control button out over 300 ms. When the fade ends, it parks the button below
	 * the fragment view and sets alpha back to 1. The non-zero translation is what the fling
	 * handler checks to decide whether to slide it back up.
	 */
	public class HideFabPageControlRunnable implements Runnable {
		public long ts = 0;
		public HideFabPageControlRunnable(long currTs) {
			this.ts = currTs;
		}

		@Override
		public void run() {
			if (mFabPageControl == null || getView() == null) return;

			// Skip if the page control was shown again after this runnable was posted.
			if (ts < mFabPageControlLastShowTs)	return;

			mFabPageControl.animate().alpha(0f).setDuration(300)
					.setInterpolator(new AccelerateInterpolator())
					.setListener(new UserProfileFragment.SimpleAnimatorListener() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// Avoid crash caused by a duplicated runnable
							if(getView()== null) {
								TUtil.log(TAG, "mFabPageControl getView=null");
								return;
							}
							// The offset is the distance from the button's top to the bottom of
							// the fragment view, which places the button just past the visible
							// area.
							mFabPageControl.setTranslationY(getView().getBottom() - mFabPageControl.getTop());
							mFabPageControl.setAlpha(1f);
						}
					})
					.start();
		}
	}

	/**
	 * Records the first and last visible positions on every scroll and flags any change. When
	 * scrolling settles to idle after a change, it requests the pages that hold both ends, so a
	 * long jump ends with data on screen. These fields belong to the listener; its
	 * mRecyclerViewHelper hides the fragment field of the same name.
	 */
	public RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
		RecyclerViewPositionHelper mRecyclerViewHelper;
		boolean listIndexChanged = false;
		int previousFirstVisibleItem = 0;
		int previousLastListIndex= 0;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (listIndexChanged && newState == RecyclerView.SCROLL_STATE_IDLE) {
				listIndexChanged = false;
				int first = PostListUtil.getTargetPageByPosition(previousFirstVisibleItem);
				int last = PostListUtil.getTargetPageByPosition(previousLastListIndex);
				// The last visible position's page is requested before the first one's. Page
				// numbers of 0 or less are skipped.
				if (last > 0) {
					loadDataByPage(last);
				}
				if (first > 0) {
					loadDataByPage(first);
				}
			}

		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (getLifecycleActivity() == null) return;
			mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
			int visibleItemCount = recyclerView.getChildCount();
			int totalItemCount = mRecyclerViewHelper.getItemCount();
			int firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();
			int lastListIndex = mRecyclerViewHelper.findLastVisibleItemPosition();
			if (previousLastListIndex != lastListIndex) {
				previousLastListIndex = lastListIndex;
				listIndexChanged = true;
			}
			if(previousFirstVisibleItem != firstVisibleItem) {
				previousFirstVisibleItem = firstVisibleItem;
				listIndexChanged = true;
			}

			//update page control view
			mLoPageControl.setup(getCurrentPage(), -1);
			mTvFabCurrentPage.setText("" + (getCurrentPage() + 1));

			// Adds up the vertical scroll distance. onSaveInstanceState stores the total and
			// onActivityCreated restores it.
			scrolledY += dy;
		}
	};

	/**
	 * The list index most recently reported by the fast scroller while it is dragged; -1 means no
	 * jump is pending.
	 */
	public int     mFastScrollerTargetPosition=-1;
	public LlmFastScroller.FastScrollerListener mFastScrollerListener = new LlmFastScroller.FastScrollerListener() {
		@Override
		public void onProgressChanged(LlmFastScroller fastScroller, int index) {
			mFastScrollerTargetPosition = index;
		}

		@Override
		public void onStartTrackingTouch(LlmFastScroller fastScroller) {
			// Quick Reply Floating button.
			if (!isQuickReplyShowing() && !isAdminSelectionMode()) {
				// The reply bubble is hidden while the fast scroller is dragged, unless the quick
				// reply or admin selection already owns that area.
				animateFabQuickReplyView(false);
			}
		}

		@Override
		public void onStopTrackingTouch(LlmFastScroller fastScroller) {
			if (mFastScrollerTargetPosition >= 0) {
				// Clamps the jump to the last post index. When there are no posts the bound
				// becomes 1. Example: with 4 posts and a drag to index 10, min(10, 3) = 3, and the
				// page for position 3 is loaded.
				int totalPosts = getTotalPosts() > 0 ? getTotalPosts() - 1 : 1;
				int targetPosition = Math.min(mFastScrollerTargetPosition, totalPosts);
				int targetPage = PostListUtil.getTargetPageByPosition(targetPosition);
				loadDataByPage(targetPage);
				mFastScrollerTargetPosition = -1;
			}

			// QuickReply Floating button.
			if (!isQuickReplyShowing() && !isAdminSelectionMode()) {
				animateFabQuickReplyView(true);
			}
		}
	};

	public int  scrolledY    = -1;

	/**
	 * isAutoFilled marks that auto-typing has started for the current reply. auto_index is the
	 * number of characters of the fixed reply already written into the input.
	 */
	public boolean isAutoFilled = false;
	public int auto_index=1;

	/**
	 * A container above the list that holds a copy of the subject header. decoSubjectHeader
	 * creates it on first use, and checkIfScrollToSelectedFloor offsets its scroll by the
	 * container's height when it is visible.
	 */
	public ViewGroup mOverlaySubject;
	public View mMenuFav;
	public View mMenuShare;

	/**
	 * Stores the last read list position per thread id. onActivityCreated loads it and onStop
	 * saves it.
	 */
	public PostListLastReadPositionManager mPostListLastReadPositionManager;

	public View mFabPageControl;
	public TextView mTvFabCurrentPage, mTvFabTotalPage;
	public PostPageControlView mLoPageControl;

	/**
	 * Tracks whether the bookmark icon currently shows the selected state; setBtnFavoriteSelected
	 * keeps the two in step.
	 */
	public boolean isBtnFavoriteSelected = false;

	/**
	 * Set in onCreateView and cleared in onStop, so onResume can tell a first show from a return
	 * after the fragment was stopped.
	 */
	public boolean isFragFirstCreated = false;

	public CoordinatorLayout root;

	/**
	 * The title and body of the user's new post. It is Serializable so that it can travel in the
	 * fragment arguments under "KEY_TUTOR_NEWPOST". loadDataByPage puts the title into the thread
	 * subject and the body into the first post.
	 */
	public static class Tutor_NewPost implements Serializable{

		public String title;
		public String content;

		public Tutor_NewPost (String title, String content) {
			this.title = title;
			this.content = content;
		}

		public String getContent() {
			return content;
		}

		public String getTitle() {
			return title;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * Null when the fragment was built from a ThreadSelection. Every text that depends on it then
	 * falls back to the literal placeholders written in loadDataByPage.
	 */
	public Tutor_NewPost newPost;

	public final Runnable mStartTutorialForPostListRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * Use this factory method to create a new instance of this fragment using the provided parameters.
	 * @return A new instance of fragment PostListFragment.
	 */
	public static EarnPointsTutorial_PostlistFragment newInstance(ContentActivity.ThreadSelection threadSelection) {
		// Stores the selection under "BUNDLE_KEY_THREAD_SELECTION"; onViewCreated in this class
		// reads only "KEY_TUTOR_NEWPOST" from the arguments.
		EarnPointsTutorial_PostlistFragment fragment = new EarnPointsTutorial_PostlistFragment();
		Bundle args = new Bundle();
		args.putSerializable("BUNDLE_KEY_THREAD_SELECTION", threadSelection);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * The factory that feeds loadDataByPage the title and body it shows as the first post.
	 */
	public static EarnPointsTutorial_PostlistFragment newInstance(Tutor_NewPost newPost) {
		EarnPointsTutorial_PostlistFragment fragment = new EarnPointsTutorial_PostlistFragment();
		Bundle args = new Bundle();
		args.putSerializable("KEY_TUTOR_NEWPOST",newPost);
		fragment.setArguments(args);
		return fragment;
	}

	public EarnPointsTutorial_PostlistFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Marks a fresh view so that onResume skips the adapter refresh until the fragment has
		// been stopped at least once.
		isFragFirstCreated = true;
		return inflater.inflate(R.layout.fragment_earn_points_tutorial_postlist, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		new AdhocFix().fixPostListFragmentAnimation(getView());

		if (getArguments() != null) { // onCreate new fragment
			if (getArguments().containsKey("KEY_TUTOR_NEWPOST")) {
				newPost = (Tutor_NewPost) getArguments().getSerializable("KEY_TUTOR_NEWPOST");
			}
		}

		mProgressView = view.findViewById(R.id.progressView);

		imgReply = (ImageView) view.findViewById(R.id.imgReply);
		bubbleReply = (ImageView) view.findViewById(R.id.bubble_reply);
		// The floating reply button stays hidden, so bubbleReply is the only floating way to open
		// the quick reply. Tapping it runs setQuickReplyView(true), which also starts auto-typing.
		imgReply.setVisibility(View.GONE); // hide the [REPLY NEW] floating button
		bubbleReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setQuickReplyView(true);

			}
		});

		mToolbar = (Toolbar) getView().findViewById(com.lorvera.sdk.R.id.toolbar);
		if (getLifecycleActivity() != null) {
			if (mToolbar != null) {
				// Hosts of type SimpleContentActivity get the menu variant without profile items.
				// updateToolbarMenuIcon then sets the navigation icon and which items are visible.
				if (getLifecycleActivity() instanceof SimpleContentActivity) {
					mToolbar.inflateMenu(R.menu.viewthread_no_profile);
				} else {
					mToolbar.inflateMenu(R.menu.viewthread);
				}
				updateToolbarMenuIcon();
			}
		}

		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
		mSwipeLayout.setOnRefreshListener(mOnRefreshListener);

		lvPost = (PagingRecyclerView) view.findViewById(R.id.lvPost);
		lvPost.addOnScrollListener(mOnScrollListener);

		AppUtil.fixNestedScrolling(lvPost, mSwipeLayout, null);

		// The list scrolls vertically and is not reversed; position 0 is the first post at the
		// top.
		mLayoutManager = new SnappingLinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);
		lvPost.setLayoutManager(mLayoutManager);

		// FastScroller
		LlmFastScroller fastScroller = (LlmFastScroller) view.findViewById(R.id.fastscroller);
		// Keeps the drag handle visible. The listener turns a released drag into a page load
		// through loadDataByPage.
		fastScroller.setAutoHideHandle(false);
		fastScroller.setRecyclerView(lvPost);
		fastScroller.setFastScrollerListener(mFastScrollerListener);

		// The adapter instance is kept when the view is recreated. The header wrapper is built
		// again each time because it holds the footer inflated for this view.
		if (mListAdapter == null) {
			mListAdapter = new PostListAdapter();
		}
		mHeaderViewAdpater = new HeaderPostListAdapter(mListAdapter);

		// Footer
		LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
		View loFooter = inflater.inflate(R.layout.view_post_list_footer_refresh, lvPost, false);
		loFooter.findViewById(R.id.btnFooterRefresh);
		// The footer sits after the last post, so the wrapper's positions run one past the post
		// count; HeaderPostListAdapter caps its bubble text for that reason.
		mHeaderViewAdpater.addFooterView(loFooter);


		lvPost.setAdapter(mHeaderViewAdpater);

		// QuickReplyView supplies the input and both buttons. When the input gains focus, the
		// quick reply opens, which starts auto-typing if the input is empty.
		mFooterQuickReply = (QuickReplyView) view.findViewById(R.id.footerQuickReply);
		if (mFooterQuickReply != null) {
			mEtInputReply = mFooterQuickReply.getInput();

			mBtnReplyNew    = mFooterQuickReply.getBtnReplyNew();
			mBtnReplySend   = mFooterQuickReply.getBtnReplySend();
			if (mEtInputReply != null) {

				mEtInputReply.setHint(getString(R.string.xd_earnPoints_quickReply_placeholder));

				mEtInputReply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean isFocused) {
						if (isFocused) {
							setQuickReplyView(true);

						}
					}
				});
			}
		}

		//Footer Quick Reply
		mBtnReplyNew.setOnClickListener(mBtnReplyNewOnClickListener);
		mBtnReplySend.setOnClickListener(mBtnReplySendOnClickListener);

		// Any touch on the list closes an open quick reply and its keyboard first.
		lvPost.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hide Quick Reply if showing.
				if (isQuickReplyShowing()) {
					hideQuickReplyAndKeyboard();
				}

				// no super call to keep the RecyclerView touch functionality
				return false;
			}
		});

		mFooterQuickReply.setOnViewDismissListener(new EarnPointsTutorialQuickReplyDismissListener(this));

		ImageView btnAddEmoticon = (ImageView) mFooterQuickReply.findViewById(R.id.btnAddEmoticon);
		ImageView btnReplyNew = (ImageView) mFooterQuickReply.findViewById(R.id.btnReplyNew);

		// These run after the listeners set above. Any of these footer views that is also returned
		// by getBtnReplyNew ends up with no click action.
		btnAddEmoticon.setOnClickListener(null);
		btnReplyNew.setOnClickListener(null);

		// Announces this screen as "PostList" on the default bus as a plain, non-sticky event.
		EventBus.getDefault().post(new ContentActivity.ScreenName("PostList"));

		mFabPageControl = getView().findViewById(R.id.fabPageControl);

		//FAB Page Control
		mTvFabCurrentPage = (TextView) getView().findViewById(R.id.tvCurrentPage);
		mTvFabTotalPage = (TextView) getView().findViewById(R.id.tvTotalPage);
		mLoPageControl = (PostPageControlView) getView().findViewById(R.id.loPageControl);
		// The empty listener still makes the button clickable, so taps on it are consumed and do
		// not reach the list underneath.
		mFabPageControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//do nothing
			}
		});

	}

	/**
	 * Only changes bubbleReply, and does nothing at all until imgReply is bound. The bubble
	 * returns only while the input is empty, so it never covers text the user still has to send.
	 */
	public final void animateFabQuickReplyView(boolean isShow) {
		if (imgReply != null) {
			if (isShow) {
				if (bubbleReply != null && mEtInputReply != null && mEtInputReply.getText().toString().isEmpty()) {
					bubbleReply.setVisibility(View.VISIBLE);
				}
			} else {
				if (bubbleReply != null) {
					bubbleReply.setVisibility(View.GONE);
				}
			}
		}
	}

	public ImageView imgReply ;
	public ImageView bubbleReply;

	/**
	 * Showing hides the bubble, then after 200 ms opens the keyboard and calls onShow. If the
	 * input is empty, it also starts auto-typing 500 ms later. Hiding closes the keyboard and
	 * calls onBackPressed right away, then does both again after 200 ms.
	 */
	public void setQuickReplyView(boolean isShow) {
		TUtil.log(TAG, String.format("setQuickReplyView(%s)",isShow));
		if (getLifecycleActivity() == null) return;

		// Passes the forum id to the reply view whenever navigation data has been loaded.
		if (getNavigation() != null) mFooterQuickReply.setGa_fid(getNavigation().getForum().getFid());

		if (isShow) {
			animateFabQuickReplyView(false);
			mFooterQuickReply.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Show the quick reply view.
					TUtil.showKeyboard(getLifecycleActivity(), mFooterQuickReply);
					if (mFooterQuickReply != null) {
						mFooterQuickReply.onShow(); // Notify.
					}
				}
			}, 200);

			// Auto fill the QuickReply message.
			if (mEtInputReply != null) {
				// An empty input means any earlier auto-fill was sent or erased, so the flag is
				// cleared and typing can start over.
				if (mEtInputReply.getText().toString().isEmpty()) {
					isAutoFilled = false;
				}

				if (!isAutoFilled) {
					isAutoFilled = true;
					// Records "y" for the reply-filled value that EarnPointsTutorialManager keeps.
					EarnPointsTutorialManager.getInstance(getLifecycleActivity()).getGaParam()
							.setIsReplyFilled("y");
					auto_index = 1; // reset

					if (mEtInputReply.getText().toString().isEmpty()) {
						handler.postDelayed(autoTyping, 500);
					}
				}
			}

		} else {
			hideQuickReplyAndKeyboard();
			// Hide the quick reply view.
			mFooterQuickReply.postDelayed(new Runnable() {
				@Override
				public void run() {
					TUtil.closeKeyboard(getLifecycleActivity(), mFooterQuickReply);
					if (mFooterQuickReply != null) {
						mFooterQuickReply.onBackPressed(); // Notify.
					}
				}
			}, 200);
		}
	}

	public Handler handler = new Handler();

	/**
	 * Each tick writes the first auto_index characters of the fixed reply and schedules itself
	 * again 100 ms later. The input is made non-focusable during typing so the user cannot change
	 * it. Example: a 10-character string shows prefixes of length 1 to 10 on ten ticks; the
	 * eleventh tick takes the else branch, gives focus back and puts the cursor at the end.
	 */
	public Runnable autoTyping = new Runnable() {
		@Override
		public void run() {
			TUtil.log(TAG, "autoTyping runnable");

			String fullText = getString(R.string.xd_earnPoints_userQuickReply);

			if (auto_index <= fullText.length()) {

				if(mEtInputReply != null) {
					mEtInputReply.clearFocus();
					mEtInputReply.setFocusable(false);
					if (isAutoFilled) {
						mEtInputReply.setText(fullText.substring(0, auto_index));
					}
				}

				auto_index++;
				handler.postDelayed(autoTyping, 100);
			} else {
				// removeCallbacks drops every pending post of this runnable, so a second chain
				// started by another show also stops.
				handler.removeCallbacks(autoTyping); // stop postDelayed

				if(mEtInputReply != null) {
					mEtInputReply.setFocusableInTouchMode(true);
					mEtInputReply.setFocusable(true);
					mEtInputReply.requestFocus();
					mEtInputReply.setCursorVisible(true);
					mEtInputReply.setSelection(mEtInputReply.getText().length());
				}
			}
		}
	};

	/**
	 * Reports false before the footer view is bound.
	 */
	public boolean isQuickReplyShowing() {
		return mFooterQuickReply!= null? mFooterQuickReply.isShowing(): false;
	}

	/**
	 * Needs both the host activity and the footer view, and does nothing without them.
	 */
	public final void hideQuickReplyAndKeyboard() {
		if (getLifecycleActivity() == null || mFooterQuickReply == null) return;
		TUtil.closeKeyboard(getLifecycleActivity(), mFooterQuickReply);
		mFooterQuickReply.onBackPressed();
	}

	/**
	 * Return true if handled, otherwise false to continue onBackPressed() normal behavior.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			TUtil.logError(TAG, "onKeyDown BACK");
			if(isAdminSelectionMode()) {
				EventBus.getDefault().post(new EnableAdminSelectionViewModeActionMsg(false));
				return true;
			}
			// A true result from the reply view ends handling here, so an open reply is closed
			// before the vote view is asked.
			if (mFooterQuickReply.onBackPressed()) return true;
			if (mVoteView != null) return mVoteView.exitSelectMode();
		}
		return false;
	}

	/**
	 * Reuses the view fields of the app's PostListAdapter.ViewHolder (tvPostNum, tvUser, imgUser
	 * and others) for the layouts inflated below.
	 */
	public class ViewHolder extends soldelia.forum.app.PostListAdapter.ViewHolder {
		public ViewHolder(View v) {
			super(v);
		}
	}

	/**
	 * Reports mTotalPosts as its item count rather than the number of loaded posts. Positions
	 * whose page is not in mDataset yet bind a dummy cell until that page is added, and
	 * PostListUtil.getPostByPosition maps a position to its loaded post.
	 */
	public class PostListAdapter extends RecyclerView.Adapter<ViewHolder> implements BubbleTextGetter {
		public final EarnPointsTutorial_PostlistFragment fragment = EarnPointsTutorial_PostlistFragment.this;

		public PostListAdapter() {}

		public void clear() {
			// Empties the shared mDataset and redraws the header wrapper, which wraps this
			// adapter.
			mDataset.clear();
			if (mHeaderViewAdpater != null) {
				mHeaderViewAdpater.notifyDataSetChanged();
			}
		}

		/**
		 * The total only ever grows: after a load with 4, a later load with 3 keeps 4. The page's
		 * list is stored in mDataset under its page key, and the header wrapper is told to redraw
		 * because it is the adapter attached to the list.
		 */
		public void add(int totalPostOnServer, int page, ArrayList<TPost> list) {
			TUtil.log(TAG, String.format("list adapter page: %s, items size: %s, total: %s",
					page,
					(list!= null)? list.size(): null,
					totalPostOnServer));
			if (totalPostOnServer > mTotalPosts) {
				mTotalPosts = totalPostOnServer;
			}
			mDataset.put(page, list);
			if (mHeaderViewAdpater != null) { // PostPage added!
				mHeaderViewAdpater.notifyDataSetChanged();
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			View v;
			// Type 1 and type 2 are loaded posts and use the full cell; type 0, a position with no
			// post yet, uses the dummy layout.
			if (viewType == 1 || viewType ==2) { // Normal post
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_post, parent, false);
			} else { // Loading! Dummy post.
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_post_dummy, parent, false);
			}
			// Create ViewHolder
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {
			TUtil.log(TAG, "onBindViewHolder(" + position + ")");

			// Binding is skipped once the fragment is detached, since the calls below need the
			// activity and its resources.
			if (getLifecycleActivity() == null) return;
			if (!isAdded()) return;

			// reset
			holder.tvPostNum.setText("");
			// Holders are reused, so everything a previous post set is cleared first. Only holders
			// whose layout has tvUser, meaning full post cells, need this reset.
			if (holder.tvUser != null) {
				holder.tvUser.setText("");
				TUtil.recycleImageView(holder.imgUser);
				holder.tvContent.loadData("");
				holder.btnPullDownRight.setOnClickListener(null);
				holder.tvIsAuthor.setVisibility(View.GONE);
				holder.pollingContainer.removeAllViews();
				if (holder.subjectContainer != null) {
					holder.subjectContainer.setVisibility(View.VISIBLE);
				}

				holder.wrapperAdminSelectionContainer.setVisibility(View.GONE);
			}

			// The 1-based floor. It is shown plain on unloaded rows and as "#n" once the post is
			// known.
			int num = position+1;
			// Set Views.
			holder.tvPostNum.setText(String.valueOf(num));

			// Retrieve posting
			TPost currPost = PostListUtil.getPostByPosition(position, mTotalPosts, mDataset);
			if (currPost != null) {

				holder.btnPullDownRight.setVisibility(View.VISIBLE);

				holder.wrapperAdminSelectionContainer.setVisibility(View.GONE);
				holder.wrapperAdminSelectionContainer.setOnClickListener(null);

				String postNum = String.format("#%d", num);
				holder.tvPostNum.setText(postNum);

				// isAuthor
				holder.tvIsAuthor.setVisibility(PostListUtil.isAuthor(getThreadInfo(),
						currPost.getAuthor()) ? View.VISIBLE : View.GONE);

				holder.tvUser.setText(String.format("%s | %s",
						currPost.getAuthor().getUsername(), currPost.getAuthor().getGrouptitle()));

				if (getLifecycleActivity() != null) {
					// Thumb Img
					String urlAvatarStr = currPost.getAuthor().getAvatarThumb();
					// Positions 1 and 2 always show bundled profile images, whatever avatar URL
					// they carry. Other positions load the avatar with Glide unless the URL
					// contains "noavatar", and fall back to the bundled circular placeholder
					// otherwise.
					if(position ==1) {
						holder.imgUser.setImageBitmap(ImageUtil.getBitmapFromResources(getLifecycleActivity().getApplicationContext(),
								R.drawable.earnpoints_profile_momo, false));
					} else if(position ==2) {
						holder.imgUser.setImageBitmap(ImageUtil.getBitmapFromResources(getLifecycleActivity().getApplicationContext(),
								R.drawable.earnpoints_profile_ching, false));
					} else if (urlAvatarStr != null && !urlAvatarStr.contains("noavatar")) {
						Glide.with(getLifecycleActivity().getApplicationContext())
								.load(currPost.getAuthor().getAvatarThumb())
								.asBitmap()
								.centerCrop()
								.placeholder(R.drawable.noavatar_circle)
								.into(new BitmapImageViewTarget(holder.imgUser) {
									// Wraps the loaded bitmap in a RoundedBitmapDrawable set to
									// circular, so avatars are drawn as circles instead of the
									// plain centre-cropped square.
									@Override
									protected void setResource(Bitmap resource) {
										RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(getLifecycleActivity().getApplicationContext().getResources(), resource);
										circularDrawable.setCircular(true);
										holder.imgUser.setImageDrawable(circularDrawable);
									}
								});
					} else {
						holder.imgUser.setImageBitmap(ImageUtil.getBitmapFromResources(getLifecycleActivity().getApplicationContext(),
								R.drawable.noavatar_circle, false));
					}
				}

				// Tapping a post's content closes the quick reply and keyboard.
				holder.tvContent.setOnSingleTapUpListener(new SimpleWebView.OnSingleTapUpListener() {
					@Override
					public boolean onSingleTapUp() {
						hideQuickReplyAndKeyboard();
						return true;
					}
				});

				if(getView()!= null) {
					getView().getWidth();
				} else {
					DeviceUtil.getScreenWidthDp(BaseApplication.getAppContext());
				}

				holder.tvContent.setText(currPost.getContent());
				// Text size comes from the post-list content setting. The TextSizeChangedMsg
				// handler triggers a redraw so a changed size is applied here.
				holder.tvContent.setTextSize(SettingManager.getInstance(getLifecycleActivity())
						.getTextSize(SettingManager.TextSizeType.POST_LIST_CONTENT));

				holder.tvPostTime.setText(currPost.getDatelineStr());
				holder.pollingContainer.setVisibility(View.GONE);

				// Only the first post carries the subject header. decoSubjectHeader runs first and
				// may hide this root, but the next line shows it again. The inner subject layout
				// is inflated once per holder, checked by looking for rootPostSubject, and then
				// filled with setupSubjectView.
				if (position == 0 && holder.rootSubject!= null) {
					// Set Background Color
					holder.rootSubject.setBackgroundColor(getResources().getColor(R.color.div_thread_gallery_grey));

					decoSubjectHeader(holder.rootSubject);
					holder.rootSubject.setVisibility(View.VISIBLE);

					// Inflate the cell_post_subject if needed.
					if (holder.rootSubject != null && holder.rootSubject.findViewById(R.id.rootPostSubject) == null) {
						View loInnerSubjectView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_post_subject, null);
						holder.rootSubject.addView(loInnerSubjectView);
					}
					setupSubjectView(holder.rootSubject, false);
				} else {
					if(holder.subjectContainer!= null) {
						holder.subjectContainer.setVisibility(View.GONE);
					}
				}

			}

			// The first row gets the thick divider and every other row the thin one. Both are set
			// on each bind because holders are reused across positions.
			if(holder.dividerThick != null && holder.dividerThin != null) {
				if (position == 0) {
					holder.dividerThick.setVisibility(View.VISIBLE);
					holder.dividerThin.setVisibility(View.GONE);
				} else {
					holder.dividerThick.setVisibility(View.GONE);
					holder.dividerThin.setVisibility(View.VISIBLE);
				}
			}
			holder.btnFollow.setVisibility(View.GONE);
		}

		@Override
		public int getItemViewType(int position) {
			// Example: a loaded first post gives 2, a loaded later post gives 1, and any position
			// on an unloaded page gives 0.
			if(PostListUtil.getPostByPosition(
					position, mTotalPosts, mDataset) != null) {
				return position == 0 ? 2 : 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getItemCount() {
			return mTotalPosts;
		}

		@Override
		public String getTextToShowInBubble(int position) {
			return String.valueOf(position + 1);
		}
	}

	public class HeaderPostListAdapter extends HeaderViewAdpater implements BubbleTextGetter {

		public HeaderPostListAdapter(RecyclerView.Adapter adapter) {
			super(adapter);
		}

		@Override
		public String getTextToShowInBubble(int pos) {
			// Wrapper positions include the footer, so the value is capped at the post count. With
			// 4 posts, the footer at position 4 shows min(5, 4) = 4.
			return String.valueOf(Math.min(pos + 1, getTotalPosts()));
		}
	}

	public void scrollToTop() {
		if(mListAdapter!= null && mLayoutManager != null) {
			int totalItemCount = mListAdapter.getItemCount();
			// First jumps to position 1, then 100 ms later smooth-scrolls to 0, so the animation
			// covers only one row however far down the list was. Page 1 is then requested.
			mLayoutManager.scrollToPositionWithOffset(1, 0);
			lvPost.postDelayed(new Runnable() {
				@Override
				public void run() {
					mLayoutManager.smoothScrollToPosition(
							lvPost,
							null,
							0);
				}
			}, 100);

			loadDataByPage(1);

			TUtil.log(TAG, String.format("scrollToTop() scroll to floor: %s (data size: %s, total posts: %s, targetPage: %s)",
					0,
					totalItemCount,
					getTotalPosts(),
					1
			));
		}
	}

	/**
	 * Targets the last floor, the larger of the post total and the item count, and jumps to
	 * position floor-1; with 3 posts that is position 2. If that floor's page is not loaded yet,
	 * the floor is kept in mSelectedFloor for checkIfScrollToSelectedFloor after the load.
	 */
	public void scrollToBottom(String quoteStr) {
		if (mListAdapter!= null && mLayoutManager != null) {
			int totalItemCount = mListAdapter.getItemCount();
			int selectedFloor = Math.max(getTotalPosts(), totalItemCount);
			int targetPosition = -1;
			if (selectedFloor > 0) {
				targetPosition = selectedFloor - 1;
				mLayoutManager.scrollToPositionWithOffset(targetPosition, 0);
			}

			int targetPage = PostListUtil.getTargetPageByPosition(targetPosition);
			// Calculate target page.
			if (targetPage <= 0) {
				targetPage = 1;
			}

			if (!retrievedPages.contains(targetPage) && selectedFloor > 0) {
				mSelectedFloor = selectedFloor;
				TUtil.log(TAG, String.format("scrollToBottom() retrievedPages(%s) not found, set selected floor: %s)",
						targetPage,
						mSelectedFloor
				));
			}

			// The load always asks for page 1 and passes quoteStr along; that is how submitted
			// reply text becomes the added fourth post. The computed target page only decides
			// whether mSelectedFloor is set.
			loadDataByPage(
					1,
					null,
					quoteStr	);

			TUtil.log(TAG, String.format("scrollToBottom() scroll to floor: %s (data size: %s, total posts: %s, targetPage: %s)",
					targetPosition,
					totalItemCount,
					getTotalPosts(),
					targetPage
			));
		}
	}

	/**
	 * Page -1 reserves no page. The pid is resolved to a floor after the data is parsed.
	 */
	public void loadDataByPid(String targetPid) {
		loadDataByPage(-1, targetPid, null);
	}

	public void loadDataByPage(int val) {
		loadDataByPage(val, null, null);
	}

	/**
	 * Every call parses the same bundled asset, whatever page is asked for. The page the data is
	 * stored under comes from the thread's page field in the JSON, not from givenPage.
	 */
	public void loadDataByPage(int givenPage, String targetPid, String quoteStr) {
		TUtil.log(TAG, String.format("loadDataByPage(%s) pid: %s", givenPage, targetPid));

		// Prevent multiple [LoadData] request.
		if (givenPage > 0) {
			// Marks the page as in flight; the end of this method moves the parsed page into
			// retrievedPages.
			retrievingPages.add(givenPage);
		}

		if (givenPage > 0) {
			String.valueOf(givenPage);
		}

		// The tutorial post list is read from a bundled asset.
		TPostListWrapper postListWrapper = null;
		if (getLifecycleActivity() != null) {
			Context context = getLifecycleActivity();
			Gson gson = new Gson();
			String json = null;
			try {
				// The whole asset is read into a buffer sized by available(). An IOException
				// leaves json null, so nothing is parsed, but the refresh state and page control
				// below are still updated.
				InputStream is = context.getAssets().open("earnpoints_tutorial_postlist.json");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				json = new String(buffer, "UTF-8");
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			if (json != null) {
				postListWrapper = gson.fromJson(json, TPostListWrapper.class);
			}
		}

		int targetPage = -1;
		if (postListWrapper!= null) {

			TThread t = postListWrapper.getThread(); // Thread Object
			if(t != null) {

				// Replace Thread Author with My Info.
				TMember myMember = MyInfoManager.getInstance(getLifecycleActivity()).getMemberInfo();
				if (myMember == null) {
					myMember = MemberManager.getInstance(getLifecycleActivity()).getMember();
				}
				if (myMember == null) {
					myMember = new TMember();
				}
				// The thread author becomes the current member, and the dates are set to now, so
				// the thread appears as just posted by the user.
				t.getAuthor().setUsername(myMember.getUsername());
				t.getAuthor().setUid(myMember.getUid());
				t.getAuthor().setAvatar(myMember.getAvatar());
				t.getAuthor().setGroupid(myMember.getGroupid());
				t.getAuthor().setGrouptitle(myMember.getGrouptitle());
				t.setDatelineStr(TUtil.getViewDayWithTime(getLifecycleActivity(), System.currentTimeMillis(), true));
				t.setSubject(newPost!=null?newPost.getTitle():"New Post");

				ArrayList<TPost> list = postListWrapper.getPost();     // Post List

				if (AppUtil.isValidList(list)) {
					// Append the user's quick reply as the 4th post.
					if(quoteStr != null) {

						TPost extraPost = new TPost();
						TAuthor author = new TAuthor();
						author.setUsername(myMember.getUsername());
						author.setUid(myMember.getUid());
						author.setAvatarFull(myMember.getAvatar());
						author.setAvatarThumb(myMember.getAvatar());
						author.setGroupid(myMember.getGroupid());
						author.setGrouptitle(myMember.getGrouptitle());

						extraPost.setPid("123");
						extraPost.setNumber("4");
						extraPost.setAuthor(author);
						extraPost.setDatelineStr(TUtil.getViewDayWithTime(getLifecycleActivity(), System.currentTimeMillis(), true));
						extraPost.setContent(quoteStr);
						list.add(3, extraPost);
						t.setTotal("4");
						t.setReturned("4");
						t.setTo("4");
						t.setReplies("3");
					}

					//post 1
					list.get(0).getAuthor().setUsername(myMember.getUsername());
					list.get(0).getAuthor().setUid(myMember.getUid());
					list.get(0).getAuthor().setAvatarFull(myMember.getAvatar());
					list.get(0).getAuthor().setAvatarThumb(myMember.getAvatar());
					list.get(0).getAuthor().setGroupid(myMember.getGroupid());
					list.get(0).getAuthor().setGrouptitle(myMember.getGrouptitle());
					list.get(0).setDatelineStr(TUtil.getViewDayWithTime(getLifecycleActivity(), System.currentTimeMillis(), true));
					list.get(0).setSubject(newPost!=null?newPost.getTitle():"New Post");
					list.get(0).setContent(newPost!=null?newPost.getContent():"New Content");

					//post 2
					list.get(1).setDatelineStr(TUtil.getViewDayWithTime(getLifecycleActivity(), System.currentTimeMillis(), true));
					// The second post's text is a formatted string that includes the user's name;
					// the third gets a fixed string. Both show the current time.
					list.get(1).setContent(newPost!=null? String.format(getString(R.string.xd_earnPoints_firstReply), myMember.getUsername()):"New Content");

					//post 3
					list.get(2).setDatelineStr(TUtil.getViewDayWithTime(getLifecycleActivity(), System.currentTimeMillis(), true));
					list.get(2).setContent(newPost!=null?getString(R.string.xd_earnPoints_secondReply):"New Content");

					targetPage = NumberUtil.parseInt(t.getPage());

					t.getAuthor().getUid();

					setThreadInfo(t);
					setNavigation(t.getNavigation());

					// A bookmark value of "1" shows the selected icon; any other value shows the
					// plain one.
					setBtnFavoriteSelected("1".equals(t.getIsBookmarked()));

					int totalPosts = NumberUtil.parseInt(t.getTotal());
					TUtil.log(TAG, "apicall totalPosts  : " + totalPosts);
					TUtil.log(TAG, "apicall post list size   : " + list.size());
					// Only a positive parsed total replaces the stored count, so a missing or bad
					// total keeps the earlier one.
					if (totalPosts > 0) {
						setTotalPosts(totalPosts);
					}

					// In admin selection mode the toolbar shows a selection count, so the forum
					// name is not written over it.
					if (!isAdminSelectionMode() && getNavigation() != null) {
						TForum forum = getNavigation().getForum();
						if (forum != null) {
							setTitle(TUtil.Null2Str(forum.getName()));
						}
					}

					if (mListAdapter != null) {
						mListAdapter.add(getTotalPosts(), targetPage, list);
					}
				} else {
					TUtil.logError(TAG, String.format("loadDataByPage(%s) getPostList EMPTY!!!", targetPage));
				}

				// Add Image list to Map.
				ArrayList<TImage> imList = postListWrapper.getImage(); // Images List
				if (AppUtil.isValidList(imList)) {
					mPostListImageMap.put(targetPage, imList);
				} else {
					TUtil.logError(TAG, String.format("loadDataByPage(%s) getImage list EMPTY!!!", targetPage));
				}

				// A positive floor for the requested pid replaces any pending mSelectedFloor, so a
				// jump to a pid wins over a saved read position.
				int targetFloor = PostListUtil.getFloorByPidAndList(targetPid, list);
				if (targetFloor > 0) {
					mSelectedFloor = targetFloor;
					TUtil.log(TAG, String.format("loadDataByPage() pid[%s] -> floor: %s", targetPid, targetFloor));
				}

				// A pending floor past the first needs the overlay header in place before
				// scrolling, because its height sets the scroll offset.
				if (mSelectedFloor > 1 && mOverlaySubject == null) {
					decoSubjectHeader(null);
				}

				checkIfScrollToSelectedFloor();
			}
		}

		// Remove the page from the retrieving set
		if (targetPage > 0) {
			retrievingPages.remove(targetPage);
			retrievedPages.add(targetPage);
		}

		setRefreshing(false);

		// If the expanded page control is open, it is closed 500 ms later and its stored open
		// state is set to false.
		if (mLoPageControl != null && mLoPageControl.isShown()) {
			mLoPageControl.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Close the expanded page control once the page is loaded.
					if (mLoPageControl != null && mLoPageControl.isShown()) {
						PrefUtil.setBoolean(getLifecycleActivity(), "PREF_POST_PAGE_CONTROL_OPEN", false);
						mLoPageControl.setVisibility(View.GONE);
					}
				}
			}, 500);

		}
	}

	/**
	 * Also writes the thread into the visited table and then updates that row. The counts are
	 * formatted numbers, and a value of "0" hides the views or replies block. Bookmarks and shares
	 * are always hidden. The summary and line disappear only when all four counts are "0"; with no
	 * thread info they are empty strings, none equals "0", so the summary stays shown. Example:
	 * views "0" and replies "3" hide lyViews and show lyReplies.
	 */
	public final void setupSubjectView(View rootSubject, boolean isInvisible) {

		String subject = "";
		String views;
		String replies;
		String shares;
		String bookmarks;

		if (mThreadInfo != null) {

			// Write to Visited Thread Table
			VisitedThreadManager.addVisitedThread(getLifecycleActivity(), mThreadInfo);

			// Update, If exists
			VisitedThreadManager.updateExistingVisitedThread(getLifecycleActivity(), mThreadInfo.getTid(), mThreadInfo);

			if (mThreadInfo.getType() != null && AppUtil.isValidStr(mThreadInfo.getType().getValue())) {
				subject = getString(R.string.xd_postList_typeTemplate, mThreadInfo.getType().getValue());
			}
			subject = subject + TUtil.Null2Str(mThreadInfo.getSubject());
			views = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getViews());
			replies = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getReplies());
			shares = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getNumOfShares());
			bookmarks = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getNumOfBookmarks());
		} else {
			views = "";
			replies = "";
			shares = "";
			bookmarks = "";
		}

		// The overlay copy is built with isInvisible true; the copy inside the list is built
		// visible.
		if (isInvisible) {
			rootSubject.setVisibility(View.INVISIBLE);
		} else {
			rootSubject.setVisibility(View.VISIBLE);
		}

		TextView tvSubject	 	= (TextView) rootSubject.findViewById(R.id.tvSubject);
		TextView tvViews		= (TextView) rootSubject.findViewById(R.id.tvViews);
		TextView tvReplies		= (TextView) rootSubject.findViewById(R.id.tvReplies);
		TextView tvShares 		= (TextView) rootSubject.findViewById(R.id.tvShares);
		TextView tvBookmarks	= (TextView) rootSubject.findViewById(R.id.tvBookmarks);
		LinearLayout lyViews 	= (LinearLayout) rootSubject.findViewById(R.id.lyViews);
		LinearLayout lyReplies 	= (LinearLayout) rootSubject.findViewById(R.id.lyReplies);
		LinearLayout lyBookmarks 	= (LinearLayout) rootSubject.findViewById(R.id.lyBookmarks);
		LinearLayout lyShares 	= (LinearLayout) rootSubject.findViewById(R.id.lyShares);
		View lySummary = rootSubject.findViewById(R.id.lySummary);
		View lineView = rootSubject.findViewById(R.id.lineView);

		// In case inflate error.
		if (tvSubject == null) return;
		tvSubject.setText(subject);
		tvViews.setText(views);
		tvReplies.setText(replies);
		tvShares.setText(shares);
		tvBookmarks.setText(bookmarks);

		if(views.equals("0")) {
			lyViews.setVisibility(View.GONE);
		} else {
			lyViews.setVisibility(View.VISIBLE);
		}

		if(replies.equals("0")) {
			lyReplies.setVisibility(View.GONE);
		} else {
			lyReplies.setVisibility(View.VISIBLE);
		}

		lyBookmarks.setVisibility(View.GONE);
		lyShares.setVisibility(View.GONE);

		if(views.equals("0") && replies.equals("0") && bookmarks.equals("0") && shares.equals("0") ) {
			lineView.setVisibility(View.GONE);
			lySummary.setVisibility(View.GONE);
		} else{
			lineView.setVisibility(View.VISIBLE);
			lySummary.setVisibility(View.VISIBLE);
		}

		View loAdmin = rootSubject.findViewById(R.id.loAdmin);
		TextView 	   btnAdmin = (TextView) rootSubject.findViewById(R.id.btnAdmin);
		// The admin block is always hidden here.
		loAdmin.setVisibility(View.GONE);
	}

	/**
	 * Needs the activity, the view and thread info. The overlay is built once, with its inner
	 * subject invisible. A root passed in is hidden, and the overlay container is then made
	 * visible.
	 */
	public final void decoSubjectHeader(ViewGroup rootSubject) {
		TUtil.log(TAG, String.format("decoSubjectHeader mSelectedFloor: %s, mThreadInfo: %s, rootSubject@%s", mSelectedFloor, mThreadInfo, (rootSubject!= null? rootSubject.hashCode(): null)));

		if (getLifecycleActivity() != null && getView() != null && mThreadInfo != null) {

			if (mOverlaySubject == null) {
				mOverlaySubject = (ViewGroup) getView().findViewById(R.id.overlaySubject);
				mOverlaySubject.removeAllViews();
				LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
				View loInnerSubjectView = inflater.inflate(R.layout.cell_post_subject, null);
				mOverlaySubject.addView(loInnerSubjectView);
				setupSubjectView(loInnerSubjectView, true);
			}

			if (mOverlaySubject == null) {
				TUtil.logError(TAG, "decoSubjectHeader mOverlaySubject is NULL");
				return;
			}

			if (rootSubject != null) {
				// Hide the root
				rootSubject.setVisibility(View.GONE);
			}
			TUtil.log(TAG, "decoSubjectHeader update2");
			mOverlaySubject.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Turns the 1-based floor into a position and scrolls only if the floor is between 1 and the
	 * item count. With the overlay visible, it waits for layout to learn the overlay's height and
	 * offsets by that height minus the divider dimension. Example: floor 4 goes to position 3, and
	 * a 120 px overlay with a 2 px divider gives offset 118.
	 */
	public void checkIfScrollToSelectedFloor() {
		final int targetPosition = mSelectedFloor-1; // position offset: -1
		TUtil.log(TAG, String.format("checkIfScrollToSelectedFloor() scroll to floor: %s (pos: %s)",
				mSelectedFloor, targetPosition
		));


		//Scroll currPostList
		if (mListAdapter != null && mLayoutManager != null && getLifecycleActivity() != null) {
			int totalItemCount = mListAdapter.getItemCount();
			if (mSelectedFloor > 0 && totalItemCount > 0 &&
					mSelectedFloor <= totalItemCount) {

				if (mOverlaySubject!= null && mOverlaySubject.getVisibility() == View.VISIBLE) {
					mOverlaySubject.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (getLifecycleActivity() == null) {
								removeOnGlobalLayoutListener();
								return;
							}

							int parentHeight = mOverlaySubject.getMeasuredHeight();

							// While the overlay still measures 0, the listener stays attached and
							// scrolls again on each layout pass until a real height is known.
							if(parentHeight>0) { // check whether its measure if not wait until it is
								removeOnGlobalLayoutListener();
							}
							if(parentHeight<0) {
								parentHeight = 0;
							}

							mLayoutManager.scrollToPositionWithOffset(
									targetPosition,
									(parentHeight - (int) (getResources().getDimension(R.dimen.home_cell_divider))));
							mSelectedFloor = -1;

						}

						public final void removeOnGlobalLayoutListener() {
							if(mOverlaySubject!= null && mOverlaySubject.getViewTreeObserver()!= null) {
								mOverlaySubject.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						}
					});
				} else {
					mLayoutManager.scrollToPositionWithOffset(
							targetPosition,
							0);
					mSelectedFloor = -1;
				}
			}
		}
	}

	public final void setTitle(String text) {
		if (mToolbar != null) {
			mToolbar.setTitle(text);
		}
	}

	/**
	 * Changes the icon and the flag together only when the favorite item exists; otherwise the
	 * flag keeps its last value.
	 */
	public final void setBtnFavoriteSelected(boolean selected) {
		if (mToolbar != null && mToolbar.getMenu() != null) {
			MenuItem item = mToolbar.getMenu().findItem(R.id.action_favorite);
			if (item != null) {
				if (selected) {
					isBtnFavoriteSelected = true;
					item.setIcon(R.drawable.btn_bookmark_on);
				} else {
					isBtnFavoriteSelected = false;
					item.setIcon(R.drawable.btn_bookmark_off);
				}
			}
		}
	}

	/**
	 * The navigation icon depends on two-pane mode first, then on the host type. The favorite,
	 * more and app-menu items are always shown and the admin confirm item is always hidden.
	 */
	public final void updateToolbarMenuIcon() {
		TUtil.log(TAG, "updateToolbarMenuIcon() isAdminSelectionMode: "+isAdminSelectionMode());
		if (mToolbar != null) {
			MenuItem itemFollow  	= mToolbar.getMenu().findItem(R.id.action_favorite);
			MenuItem itemShareAnchor   	= mToolbar.getMenu().findItem(R.id.action_more);
			MenuItem itemAppOverflowMenu = mToolbar.getMenu().findItem(R.id.action_app_menu);
			MenuItem itemAdminConfirm = mToolbar.getMenu().findItem(R.id.action_admin_confirm);

			if (isTwoPane()) {
				mToolbar.setNavigationIcon(R.drawable.extend);
			} else {
				if (getLifecycleActivity() instanceof SimpleContentActivity) {
					mToolbar.setNavigationIcon(R.drawable.btn_back);
				} else {
					mToolbar.setNavigationIcon(R.drawable.gid);
				}
			}

			if (itemFollow != null) {
				itemFollow.setVisible(true);
			}
			if (itemShareAnchor != null) {
				itemShareAnchor.setVisible(true);
			}

			if (itemAppOverflowMenu != null) {
				itemAppOverflowMenu.setVisible(true);
			}

			if (itemAdminConfirm != null) {
				itemAdminConfirm.setVisible(false);
			}

		}
	}

	/**
	 * Built on first use for lvPost and reused afterwards, so callers must not use it before
	 * lvPost is bound.
	 */
	public final synchronized RecyclerViewPositionHelper getRecyclerViewHelper() {
		if (mRecyclerViewHelper == null) {
			mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(lvPost);
		}
		return mRecyclerViewHelper;
	}
	/**
	 * A 0-based page: the last visible position is clamped to the last post index and divided by
	 * the page size. Example at 20 per page: last visible 45 with 40 posts gives min(45, 39) = 39,
	 * and 39/20 = 1. With no rows, -1/20 truncates to 0.
	 */
	public final int getCurrentPage() {
		return Math.min(getRecyclerViewHelper().findLastVisibleItemPosition(), Math.max((getTotalPosts()-1), 0) )/ NUM_POSTS_PER_PAGE;
	}

	public final void gotoPage(int targetPage) {
		if(mListAdapter!= null && mLayoutManager != null) {
			// The page is 0-based, and its first floor is page*N+1, clamped to the total. Example
			// at 20 per page: page 1 gives floor 21, or 15 when there are only 15 posts, and
			// position 14. A page of -1 from the previous-page case gives a floor of 0 or less, so
			// there is no scroll and page 1 is requested.
			int selectedFloor = targetPage * NUM_POSTS_PER_PAGE + 1;

			int lastFloor = Math.min(getTotalPosts(), selectedFloor);
			int targetPosition = -1;
			if (lastFloor > 0) {
				targetPosition = lastFloor - 1; // 0-based
				mLayoutManager.scrollToPositionWithOffset(targetPosition, 0);
			}

			int tempTargetPage = PostListUtil.getTargetPageByPosition(targetPosition);

			if (tempTargetPage <= 0) {
				tempTargetPage = 1;
			}

			if (!retrievedPages.contains(tempTargetPage) && lastFloor > 0) {
				mSelectedFloor = lastFloor;
				TUtil.log(TAG, String.format("scrollToBottom() retrievedPages(%s) not found, set selected floor: %s)",
						tempTargetPage,
						mSelectedFloor
				));
			}

			loadDataByPage(
					tempTargetPage);

			TUtil.log(TAG, String.format("scrollToBottom() scroll to floor: %s (data size: %s, total posts: %s, targetPage: %s)",
					targetPosition,
					selectedFloor,
					getTotalPosts(),
					tempTargetPage
			));
		}
	}


	/**
	 * Touches the spinner only when its state actually changes. The progress view is hidden on
	 * every call, whatever the value.
	 */
	public final void setRefreshing(boolean val) {
		if (mSwipeLayout != null) {
			if (val) {
				if (!mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(true);
				}
			} else {
				if (mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}
			}
		}
		if(mProgressView!= null) {
			mProgressView.setVisibility(View.GONE);
		}
	}

	/**
	 * A full reset: page bookkeeping, the adapter's data and the vote view are cleared, and page 1
	 * is loaded with floor 1 pending. The progress view appears only if the swipe spinner is not
	 * already showing.
	 */
	public void refreshPostList() {
		// reset the pages.
		retrievedPages.clear();
		retrievingPages.clear();
		mListAdapter.clear();
		mSelectedFloor = 1; // Restart from page 1
		mVoteView = null;
		if (!mSwipeLayout.isRefreshing()) {
			mProgressView.setVisibility(View.VISIBLE);
		}
		loadDataByPage(1);
	}

	/**
	 * Page 1 with floor 1 means a full reset. Any other case forgets only that page's loaded mark
	 * and reloads it; a floor of 0 or less means no scroll. Page values of 0 or less are ignored.
	 */
	public void refreshPostListByPage(int page, int scrollToFloor) {
		if (page > 0) {
			if (page == 1 && scrollToFloor == 1) {
				refreshPostList();
				return;
			}

			mSelectedFloor = (scrollToFloor <= 0)? -1: scrollToFloor;
			retrievedPages.remove(page);
			loadDataByPage(page);
		}
	}

	public final void showAlertMsgForPostReply(final int floor) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				TUtil.log(TAG, String.format("showAlertMsgForPostReply() floor: %s", floor));
			}
		}, 1000);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("KEY_SCROLLED_Y", scrolledY);
	}

	/**
	 * Stops auto-typing so no tick touches the input after the view is gone. It also leaves both
	 * buses that onStart joined, so the fragment keeps receiving events between onStop and here.
	 */
	@Override
	public void onDestroyView() {

		if (getView() != null) getView().removeCallbacks(mStartTutorialForPostListRunnable);
		handler.removeCallbacks(autoTyping);

		EventBus.getDefault().unregister(this);
		SettingManager.getTextSizeEventBus().unregister(this);

		AppUtil.setToolbarAndStatusBarBgColor(getLifecycleActivity(), mToolbar, false);

		AppUtil.restartClick();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Cycle Cache.
		MyImageGetter.clearCache();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * On a restore it reposts the admin mode as a sticky message and restores the scroll total.
	 * The initial target is then chosen: a pid jumps straight to it and returns. Otherwise a saved
	 * read position sets the floor (position 5 gives floor 6) before page 1 loads.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null) {
			// To un-pin menu.
			EventBus.getDefault().postSticky(new EnableAdminSelectionViewModeActionMsg(isAdminSelectionMode()));
			if(savedInstanceState.containsKey("KEY_SCROLLED_Y")) {
				scrolledY = savedInstanceState.getInt("KEY_SCROLLED_Y");
			}
		}

		mGestureDetector = new GestureDetectorCompat(getLifecycleActivity(), mGestureListener);
		mPostListLastReadPositionManager = PostListLastReadPositionManager.newInstance(getLifecycleActivity());

		if(mThreadSelection != null && mLastReadPos < 0) {
			if (mThreadSelection.pid != null) {
				//Navigate to target pid
				loadDataByPid(mThreadSelection.pid);
				return;
			} else {
				if (mPostListLastReadPositionManager != null) {
					mLastReadPos = mPostListLastReadPositionManager.load(getTid());
					if (mLastReadPos >= 0) {
						mSelectedFloor = 1 + mLastReadPos;
					}
				}
			}
		}

		loadDataByPage(1);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mToolbar != null) {

			// Defaulted Icons
			MenuItem itemFav = mToolbar.getMenu().findItem(R.id.action_favorite);
			if (itemFav != null) {
				View itemView = mToolbar.findViewById(itemFav.getItemId());
				if (itemView != null) {
					mMenuFav = itemView;
				}
			}

			MenuItem itemMore = mToolbar.getMenu().findItem(R.id.action_more);
			if (itemMore != null) {
				View itemView = mToolbar.findViewById(itemMore.getItemId());
				if (itemView != null) {
					mMenuShare = itemView;
				}
			}
		}

		// A pending sticky refresh for this thread is consumed here without a reload. A fresh view
		// loads page 1 on its own, so the message is not acted on.
		RefreshListByPageActionMsg msg = EventBus.getDefault().getStickyEvent(RefreshListByPageActionMsg.class);
		if (msg != null && msg.tid != null && msg.tid.equals(getTid())) {
			TUtil.log(TAG, "onResume() EventBus StickyEvent found: RefreshListByPageActionMsg");
			EventBus.getDefault().removeStickyEvent(msg);
		}

		// Only on a return after onStop are both adapters redrawn, so bindings pick up anything
		// changed while the fragment was stopped.
		if (!isFragFirstCreated) {
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			if (mHeaderViewAdpater != null) {
				mHeaderViewAdpater.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
			// registerSticky also delivers any sticky events already posted, so messages sent
			// while the fragment was stopped still reach the handlers below.
			EventBus.getDefault().registerSticky(this);
		}
		if (!SettingManager.getTextSizeEventBus().isRegistered(this)) {
			SettingManager.getTextSizeEventBus().register(this);
		}
	}

	@Override
	public void onStop() {
		//save last read pos
		if (mPostListLastReadPositionManager != null && lvPost!= null && lvPost.getLayoutManager() != null) {
			// Saves the first visible position for this thread id. A bookmarked thread also stores
			// its reply count, which is the post total minus the first post.
			int p = getRecyclerViewHelper().findFirstVisibleItemPosition();
			mPostListLastReadPositionManager.save(getTid(), p);
			TUtil.logError(TAG, "onStop lastReadPos: "+mLastReadPos );
		}

		super.onStop();

		isFragFirstCreated = false;

		if (getThreadInfo() != null
				&& "1".equals(getThreadInfo().getIsBookmarked())) {
			NotificationCenterManager notiCenterMgr = NotificationCenterManager.newInstance(getLifecycleActivity());

			if (getTid() != null && notiCenterMgr != null && getTotalPosts() > 0) {
				notiCenterMgr.updateTotalRepliesByTid(getTid(), (getTotalPosts()-1));
			}
		}
	}

	/**
	 * The order matters. scrollToBottom reads the trimmed text before the input is cleared, and
	 * that text becomes the added post. Only then are the keyboard closed, the input emptied and
	 * the finish call given the root layout.
	 */
	public void fireSubmitQuickReply() {
		if (getLifecycleActivity() == null || mEtInputReply == null) return;
		TUtil.log(TAG, "fireSubmitQuickReply()");

		scrollToBottom(mEtInputReply.getText().toString().trim());

		if (getView() ==null || getLifecycleActivity() == null) return;
		root = (CoordinatorLayout) getView().findViewById(R.id.rootPostList);

		hideQuickReplyAndKeyboard();
		if (mEtInputReply != null) {
			mEtInputReply.setText("");
		}

		EarnPointsTutorialManager.getInstance(getLifecycleActivity()).fireFinishApi(getLifecycleActivity(), root);
	}

	/**
	 * The message carries the follow state; its handler copies it onto the first post's author.
	 */
	public static class RefreshFollowBtn {
		public boolean isFollowed;
		public RefreshFollowBtn(boolean isFollowed) {
			this.isFollowed = isFollowed;
		}
	}

	/**
	 * A snackbar request reloads the page without scrolling and schedules the floor alert.
	 * Otherwise the page is reloaded and scrolls to the given floor.
	 */
	public void onEventMainThread(RefreshListByPageActionMsg msg) {
		TUtil.logError(TAG, "onEventMainThread(RefreshListByPageActionMsg)");
		EventBus.getDefault().removeStickyEvent(msg);
		if (msg != null) {
			if (msg.showSnackBar) {
				refreshPostListByPage(msg.page, -1);
				showAlertMsgForPostReply(msg.floor);
			} else {
				refreshPostListByPage(msg.page, msg.floor);
			}
		}
	}

	/**
	 * Consumes the sticky login message only for the listed action keys. The page that holds the
	 * first visible row (at least page 1) is always reloaded so login-dependent content is
	 * refreshed.
	 */
	public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg) {
		if (getLifecycleActivity() == null || msg == null) return;

		String from = TUtil.Null2Str(msg.action);
		if (from.equals("bookmark") || from.equals("post_reply") || from.equals("quick_reply_send") || from.equals("join_vote")
				|| from.equals(getString(R.string.xd_ga_quotePostForm))
				|| from.equals(getString(R.string.xd_ga_quickReply))
				|| from.equals(getString(R.string.xd_ga_reportPostForm))
				|| from.contains(getString(R.string.xd_ga_postList)) || from.contains("follow_user_profile_postlist")) {
			EventBus.getDefault().removeStickyEvent(msg);
		}

		int targetPage;
		if (lvPost != null) {
			targetPage = PostListUtil.getTargetPageByPosition(getRecyclerViewHelper().findFirstVisibleItemPosition());
		} else {
			targetPage = -1;
		}
		if (targetPage <= 0) {
			targetPage = 1;
		}
		TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) from: %s, refreshPostListByPage(%s)", from, targetPage));
		refreshPostListByPage(targetPage, -1);

		TUtil.log(TAG, String.format("addPendingAction(%s)", msg.action));
		String action = TUtil.Null2Str(msg.action);
		if (!action.equals("bookmark") && !action.equals("join_vote") && !action.equals(getString(R.string.xd_ga_quickReply))) {
			if (action.equals(getString(R.string.xd_ga_quotePostForm))) {
				if (msg.data instanceof TPost) {
					TPost post = (TPost) msg.data;
				}
			} else if (action.equals(getString(R.string.xd_ga_reportPostForm))) {
				if (msg.data instanceof TPost) {
					TPost post = (TPost) msg.data;
				}
			} else {
				action.equals("follow_user_profile_postlist");
			}
		}
	}

	public void onEventMainThread(ContentActivity.FavoriteChangeMsg msg) {
		if (msg != null && getTid() != null && getTid().equals(msg.tid)) {
			setBtnFavoriteSelected(msg.isFavorite);
		}
	}

	public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
		if (msg != null && msg.type == SettingManager.TextSizeType.POST_LIST_CONTENT) {
			mHeaderViewAdpater.notifyDataSetChanged();
		}
	}

	/**
	 * Removes any selected post with the same pid, then adds the new one only if isAdded, so a
	 * post is never listed twice. The break after removal ends the loop, so the list is not
	 * iterated again after being changed.
	 */
	public void onEventMainThread(AddRemoveAdminSelectedPostActionMsg msg) {
		EventBus.getDefault().removeStickyEvent(msg);
		if (msg == null || msg.post == null) return;

		for (TPost post : mAdminPostSelectedList) {
			if (post != null && msg.post.getPid().equals(post.getPid())) {
				mAdminPostSelectedList.remove(post);
				break;
			}
		}
		if (msg.isAdded) {
			mAdminPostSelectedList.add(msg.post);
		}
		updateToolbarMenuIcon();
		setTitle(String.format("%s %s", getString(R.string.xd_postList_ban_post),
				getString(R.string.xd_admin_num_selected_item, mAdminPostSelectedList.size())));
		if (mHeaderViewAdpater != null) {
			mHeaderViewAdpater.notifyDataSetChanged();
		}
		TUtil.log(TAG, String.format("onEventMainThread(AddRemoveAdminSelectedPostActionMsg) %s selected post for Admin function use! Post #%s",
				msg.isAdded ? "added" : "removed", msg.post.getNumber()));

		ArrayList<String> pids = new ArrayList<>();
		for (TPost post : mAdminPostSelectedList) {
			pids.add(post.getPid());
		}
		TUtil.logError(TAG, String.format("AddRemoveAdminSelectedPostActionMsg >>> size: %s, pid: %s",
				mAdminPostSelectedList.size(), pids));
	}

	/**
	 * Switches the view mode and title, and shows or hides the reply bubble. Leaving the mode
	 * clears the selection. In two-pane layouts the dim-layer message follows 300 ms later.
	 */
	public void onEventMainThread(EnableAdminSelectionViewModeActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(EnableAdminSelectionViewModeActionMsg)");
		EventBus.getDefault().removeStickyEvent(msg);
		if (msg == null) return;

		final boolean isEnabled = msg.enable;
		String title;
		if (isEnabled) {
			setViewMode(1);
			title = String.format("%s %s", getString(R.string.xd_postList_ban_post),
					getString(R.string.xd_admin_num_selected_item, mAdminPostSelectedList.size()));
			animateFabQuickReplyView(false);
		} else {
			setViewMode(0);
			TForum forum;
			if (getNavigation() != null && (forum = getNavigation().getForum()) != null) {
				title = TUtil.Null2Str(forum.getName());
			} else {
				title = "";
			}
			mAdminPostSelectedList.clear();
			animateFabQuickReplyView(true);
		}
		AppUtil.setToolbarAndStatusBarBgColor(getLifecycleActivity(), mToolbar, isEnabled);
		setTitle(title);
		updateToolbarMenuIcon();
		if (mHeaderViewAdpater != null) {
			mHeaderViewAdpater.notifyDataSetChanged();
		}
		decoSubjectHeader(null);
		if (isTwoPane() && getView() != null) {
			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new ContentActivity.AdminDimLayerActionMsg(isEnabled));
				}
			}, 300);
		}
	}

	public void onEventMainThread(EventBusMsg.AdminPasswordVerifiedDoneActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminPasswordVerifiedDoneActionMsg) action: " + msg.action);
		EventBus.getDefault().removeStickyEvent(msg);
		if (getLifecycleActivity() == null) return;

		// Refreshes the admin session, then routes on the action: "adminBanPost" starts selection,
		// "adminBanMember" and "adminRatePost" start their own flows, and "adminThread" does
		// nothing here.
		ForumAdminUtil.updateAdminSession();
		if ("adminBanPost".equals(msg.action)) {
			if (msg.data instanceof TPost) {
				startAdminSelectionMode((TPost) msg.data);
			}
		} else if (!"adminThread".equals(msg.action)) {
			if ("adminBanMember".equals(msg.action)) {
				if (msg.data instanceof TPost) {
					startAdminBanMember((TPost) msg.data);
				}
			} else if ("adminRatePost".equals(msg.action)) {
				if (msg.data instanceof TPost) {
					startAdminRatePost((TPost) msg.data);
				}
			}
		}
	}

	public void onEventMainThread(EventBusMsg.AdminReasonDoneActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminReasonDoneActionMsg) action: " + msg.action + ", from: " + msg.from);
		EventBus.getDefault().removeStickyEvent(msg);
		if (getLifecycleActivity() == null) return;

		// Ban-post, rate-post and ban-member results take the else branch. They leave selection
		// mode, and 500 ms later clear all pages and reload the page of the first visible row.
		// "adminRemoveThread" instead asks for the post content to be removed after 500 ms.
		if (!"adminBanPost".equals(msg.action) && !"adminRatePost".equals(msg.action)
				&& !"adminBanMember".equals(msg.action)) {
			if ("adminRemoveThread".equals(msg.action) && getView() != null) {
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
		} else {
			ForumAdminUtil.updateAdminSession();
			EventBus.getDefault().post(new EnableAdminSelectionViewModeActionMsg(false));
			if (lvPost != null) {
				lvPost.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getView() == null || lvPost == null) return;

						int targetPage;
						if (lvPost != null) {
							targetPage = PostListUtil.getTargetPageByPosition(getRecyclerViewHelper().findFirstVisibleItemPosition());
						} else {
							targetPage = -1;
						}
						if (targetPage <= 0) {
							targetPage = 1;
						}
						TUtil.log(TAG, String.format("onEventMainThread(AdminReasonDoneActionMsg) refreshPostListByPage(%s)", targetPage));
						retrievedPages.clear();
						retrievingPages.clear();
						mListAdapter.clear();
						mVoteView = null;
						refreshPostListByPage(targetPage, -1);
					}
				}, 500);
			}
		}
	}

	public void onEventMainThread(PostPageControlView.PostPageControlMsg msg) {
		if (msg == null) return;

		// Case 0 scrolls to the top unless already there. Cases 2 and 3 move one page back or
		// forward. Case 4 closes the open panel. Case 5 goes to the page in the message. The
		// labels are refreshed after every case.
		switch (msg.type) {
			case 0:
				if (getRecyclerViewHelper().findFirstVisibleItemPosition() > 0) {
					scrollToTop();
				}
				break;
			case 2:
				gotoPage(getCurrentPage() - 1);
				break;
			case 3:
				gotoPage(getCurrentPage() + 1);
				break;
			case 4:
				if (mLoPageControl.isShown()) {
					PrefUtil.setBoolean(getLifecycleActivity(), "PREF_POST_PAGE_CONTROL_OPEN", false);
					TUtil.hideKeyboard(getLifecycleActivity());
					// The reveal runs from the panel's full width down to 0, centred on its left
					// edge at mid-height, so it closes as a shrinking circle. Example: bottom 800
					// and height 200 give cy 700.
					int cy = mLoPageControl.getBottom() - mLoPageControl.getHeight() / 2;
					SupportAnimator circularRevealAnim = ViewAnimationUtils.createCircularReveal(
							mLoPageControl, 0, cy, mLoPageControl.getWidth(), 0f);
					circularRevealAnim.addListener(new SupportAnimator.AnimatorListener() {
						@Override
						public void onAnimationStart() {
						}

						@Override
						public void onAnimationEnd() {
							mLoPageControl.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel() {
						}

						@Override
						public void onAnimationRepeat() {
						}
					});
					circularRevealAnim.setInterpolator(new AccelerateInterpolator());
					circularRevealAnim.setDuration(250);
					circularRevealAnim.start();
				}
				break;
			case 5:
				gotoPage(msg.page);
				break;
		}
		mLoPageControl.setup(getCurrentPage(), -1);
		mTvFabCurrentPage.setText("" + (getCurrentPage() + 1));
	}

	public void onEventMainThread(AdminBanMemberActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminBanMemberActionMsg)");
		if (msg == null) return;
		final TPost post = msg.post;
		if (post != null && getView() != null) {
			getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getLifecycleActivity() == null) return;
					TUtil.log(TAG, "AdminBanMemberActionMsg post#" + post.getNumber());
				}
			}, 250);
		}
	}

	public void onEventMainThread(AdminRatePostActionMsg msg) {
		TUtil.log(TAG, "onEventMainThread(AdminRatePostActionMsg)");
	}

	/**
	 * Needs the first post to be loaded, since its author is written to directly. The state is
	 * stored as "1" or "0" and the list is redrawn to show it.
	 */
	public void onEventMainThread(RefreshFollowBtn msg) {
		EventBus.getDefault().removeStickyEvent(RefreshFollowBtn.class);
		TUtil.log(TAG, "onEventMainThread(RefreshFollowBtn) msg.isFollowed "+ msg.isFollowed);

		PostListUtil.getPostByPosition(0, mTotalPosts, mDataset).getAuthor()
				.setHasFollow(msg.isFollowed? "1" : "0");
		mHeaderViewAdpater.notifyDataSetChanged();

	}
}
