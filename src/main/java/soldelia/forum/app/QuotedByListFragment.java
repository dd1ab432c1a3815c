/*
 * Shows, in a full-screen dialog, the posts of one thread that quote a given post, and loads them
 * page by page from TPhoneService. onViewCreated reads tid and quotePid from the arguments, lets
 * saved state override them, and wires the paging RecyclerView so that each load request calls
 * getQuotedList_nextPage. Each successful response is appended to mListQuoted, the same list
 * object QuotedListAdapter renders, and page is then advanced. Rows after the first get a popup
 * menu for a quote reply or a report, and each action passes login, verification and permission
 * checks first. EventBus registration lasts from onStart/onResume until onDestroyView, and a dim
 * layer fades in behind the list; tapping it or a post's content closes the fragment through an
 * EventBus message.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.PostImageGridListView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.ui.simple_webview.SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * All state lives in public fields so that the inner adapter, holder and popup listener classes
 * can read and change it directly.
 */
@Deprecated
public class QuotedByListFragment extends FullScreenDialogFragment
{
	public static final String TAG = QuotedByListFragment.class.getSimpleName();
	/**
	 * Argument keys; newInstance fills the tid and quote pid keys, and onViewCreated reads each
	 * key only when it is present.
	 */
	public static final String KEY_BUNDLE_TID = "KEY_BUNDLE_TID";
	public static final String KEY_BUNDLE_QUOTE_PID = "KEY_BUNDLE_QUOTE_PID";
	public static final String KEY_BUNDLE_GA_FROM = "KEY_BUNDLE_GA_FROM";
	/**
	 * Saved-state keys written in onSaveInstanceState; onViewCreated reads them after the
	 * arguments, so saved values replace argument values.
	 */
	public static final String KEY_SAVE_QUOTE_LIST = "KEY_SAVE_QUOTE_LIST";
	public static final String KEY_SAVE_TID = "KEY_SAVE_TID";
	public static final String KEY_SAVE_QUOTE_PID = "KEY_SAVE_QUOTE_PID";
	public static final String KEY_SAVE_PAGE = "KEY_SAVE_PAGE";
	public static final String KEY_SAVE_PID_TO_REPLY = "KEY_SAVE_PID_TO_REPLY";


	//data
	public ArrayList<TPost> mListQuoted = new ArrayList<>();
	/**
	 * Stays null until a list is attached; getQuotedList_nextPage creates it on the first
	 * successful response and afterwards only notifies it. It wraps the same list instance as
	 * mListQuoted, so onViewCreated nulls it whenever it replaces the list.
	 */
	public QuotedListAdapter mQuotedListAdapter;

	public String tid;
	/**
	 * Filled from the thread in each loaded response; it is the source of fid and gid for the
	 * reply, report and logging paths, and stays null until a response carries it.
	 */
	public TNavigation mNavigation;
	public TThread mThreadInfo;
	public TNavigation getNavigation()
	{
		return mNavigation;
	}
	public void setNavigation(TNavigation mNavigation)
	{
		this.mNavigation = mNavigation;
	}
	public TThread getThreadInfo()
	{
		return mThreadInfo;
	}
	public void setThreadInfo(TThread mThreadInfo) {
		this.mThreadInfo = mThreadInfo;
	}


	/**
	 * Returns false until thread info has loaded, so the Quote menu item stays available before
	 * the first response arrives.
	 */
	public boolean isThreadClosed() {
		if (null != mThreadInfo) {
			return "1".equals(mThreadInfo.getClosed());
		}
		return false;
	}

	//control
	public String quotePid;
	/**
	 * Holds the next page to request: -1 means nothing has been requested yet, onViewCreated sets
	 * it to 1 before the first fetch, and each successful response increments it (1, then 2 after
	 * the first page arrives).
	 */
	public int page = -1;

	//view
	public PagingRecyclerView rvQuotedList;
	/**
	 * Overlay behind the list that fades in after a short delay; tapping it closes the fragment.
	 */
	public View dimLayer;

	//click listener
	public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener() {
		@Override
		public boolean onItemClick(View view, int position) {
			boolean result = false;
			// In portrait, further clicks are paused for a while through AppUtil; in landscape the
			// listener is reset at once.
			if(DeviceUtil.isPortraitMode(getLifecycleActivity())){
				AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
			}else{
				mRecyclerItemClickListener.reset();
			}

			if (mListQuoted == null || position < 0 || position >= mListQuoted.size()) {
				return result;
			}

			return result;
		}

		@Override
		public boolean onItemLongClick(View view, int position) {
			// Returns true only when the fragment is no longer attached, and false otherwise.
			if (getLifecycleActivity() == null) {
				return true;
			}
			return false;
		}
	});

	/**
	 * The two layers of the dim-layer background: fully transparent first and a tinted color
	 * second.
	 */
	public ColorDrawable[] color = {new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.parseColor("#88808080"))};
	/**
	 * startTransition in onViewCreated cross-fades from the transparent layer to the tinted layer
	 * over 300 ms.
	 */
	public TransitionDrawable trans = new TransitionDrawable(color);

	/**
	 * Packs quotePid and tid into the arguments bundle under the two keys onViewCreated reads.
	 */
	public static QuotedByListFragment newInstance(String tid, String quotePid) {

		Bundle data = ForumHelper.bundleWithTwoStrings(KEY_BUNDLE_QUOTE_PID, quotePid, KEY_BUNDLE_TID, tid);

		QuotedByListFragment quotedByListFragment = new QuotedByListFragment();
		quotedByListFragment.setArguments(data);

		return quotedByListFragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates without attaching to the container; the dialog base class handles placement.
		return inflater.inflate(R.layout.fragment_quoted_by_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Arguments are read first so that the saved-state block below can overwrite tid and
		// quotePid on recreation.
		if (getArguments() != null) {
			if (getArguments().containsKey(KEY_BUNDLE_TID)) {
				tid = getArguments().getString(KEY_BUNDLE_TID);
			}
			if (getArguments().containsKey(KEY_BUNDLE_QUOTE_PID)) {
				quotePid = getArguments().getString(KEY_BUNDLE_QUOTE_PID);
			}
		}

		//restore state
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_SAVE_QUOTE_LIST)) {
				// Restores the already loaded posts; if these are non-empty, the branch below
				// reattaches an adapter instead of refetching.
				mListQuoted = (ArrayList<TPost>) savedInstanceState.getSerializable(KEY_SAVE_QUOTE_LIST);
			}
			if (savedInstanceState.containsKey(KEY_SAVE_TID)) {
				tid = savedInstanceState.getString(KEY_SAVE_TID);
			}
			if (savedInstanceState.containsKey(KEY_SAVE_QUOTE_PID)) {
				quotePid = savedInstanceState.getString(KEY_SAVE_QUOTE_PID);
			}
			if (savedInstanceState.containsKey(KEY_SAVE_PAGE)) {
				page = savedInstanceState.getInt(KEY_SAVE_PAGE);
			}

			if (savedInstanceState.containsKey(KEY_SAVE_PID_TO_REPLY)) {
				pid_to_reply = savedInstanceState.getString(KEY_SAVE_PID_TO_REPLY);
			}
		}

		//init disable list
		RatingManager.newInstance().resetAllCheckingData();

		rvQuotedList = (PagingRecyclerView) view.findViewById(R.id.rvQuotedList);
		rvQuotedList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
		rvQuotedList.addOnItemTouchListener(mRecyclerItemClickListener);
		// The paging view calls onLoadNextPage when more rows are wanted, which requests the page
		// currently stored in page.
		rvQuotedList.setPagingListener(new PagingListener() {
			@Override
			public void onLoadNextPage() {
				TUtil.log(TAG, "rvQuotedList.setPagingListener");
				getQuotedList_nextPage();
			}
		});


		// A fresh start (no posts and page still -1) fetches page 1, and the adapter is created
		// when the response arrives. Any restored state takes the else branch, which rebuilds the
		// adapter over the restored list at once. Example: a restored page of 3 with 50 posts
		// shows those 50 rows, and the next paging request asks for page 3.
		if (mListQuoted.isEmpty() && page < 0) {
			mListQuoted = new ArrayList<>();
			mQuotedListAdapter = null;

			// Set before the call because getQuotedList_nextPage sends the current value of page
			// as the page number.
			page = 1;
			getQuotedList_nextPage();

		} else {
			rvQuotedList.enablePaging(true);
			mQuotedListAdapter = new QuotedListAdapter(getLifecycleActivity(), mListQuoted);
			rvQuotedList.setAdapter(mQuotedListAdapter);
		}

		dimLayer = view.findViewById(R.id.dimLayer);
		// Hides the overlay first so it vanishes immediately, then posts
		// RemovePostFragmentActionMsg with a null argument on EventBus.
		dimLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getLifecycleActivity() == null) {
					return;
				}

				dimLayer.setVisibility(View.GONE);
				EventBus.getDefault().post(new ContentActivity.RemovePostFragmentActionMsg(null));
			}
		});
		if (getLifecycleActivity() != null && getView() != null && dimLayer != null) {
			// Waits 400 ms before showing the overlay; the runnable checks the activity and view
			// again because the fragment may have been detached during the delay.
			dimLayer.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getLifecycleActivity() == null || getView() == null) {
						return;
					}
					if (dimLayer != null) {
						dimLayer.setVisibility(View.VISIBLE);
						dimLayer.setBackgroundDrawable(trans);
						// The 300 ms fade starts only once the overlay is visible with trans as
						// its background.
						trans.startTransition(300);
					}
				}
			}, 400);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The isRegistered check lets onStart and onResume both try without registering twice;
		// registerSticky also delivers sticky events that were posted earlier.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().registerSticky(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().registerSticky(this);
		}
	}

	@Override
	public void onDestroyView() {
		// Unregistering with the view means that a recreated view registers again through
		// onStart/onResume.
		EventBus.getDefault().unregister(this);

		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Saves the loaded list, ids, page counter and pid_to_reply so that onViewCreated can
		// resume without refetching.
		outState.putSerializable(KEY_SAVE_QUOTE_LIST, mListQuoted);
		outState.putString(KEY_SAVE_TID, tid);
		outState.putString(KEY_SAVE_QUOTE_PID, quotePid);
		outState.putInt(KEY_SAVE_PAGE, page);
		outState.putString(KEY_SAVE_PID_TO_REPLY, pid_to_reply);
	}

	/**
	 * EventBus event type; its constructor ignores the string it is given.
	 */
	public static class RefreshQuoteList {
		public RefreshQuoteList(String isPullDown) {

		}
	}

	/**
	 * Removing the sticky event keeps the next registerSticky from delivering it again.
	 */
	public void onEventMainThread(RefreshQuoteList event) {
		TUtil.log(TAG, "onEventMainThread(RefreshFromInboxDetail)");

		EventBus.getDefault().removeStickyEvent(event);
	}


	/**
	 * Returns early when the login check fails. Otherwise it builds the report screen from tid,
	 * the post's pid and author name, and the group and forum ids.
	 */
	public void gotoReportPost(final TPost post) {
		if (getLifecycleActivity() == null) {
			return;
		}
		if (!checkIfReportPostAllowed(String.format("%s - report", getString(R.string.xd_ga_postList)), post)) {
			return;
		}

		TNavigation navigation = getNavigation();
		// Without navigation, gid and fid fall back to empty strings instead of failing.
		String gid = navigation != null ? TUtil.Null2Str(navigation.getGroup().getGid()) : "";
		String fid = navigation != null ? TUtil.Null2Str(navigation.getForum().getFid()) : "";
		NaviManager.reportPost(getLifecycleActivity(), tid, post.getPid(), post.getAuthor().getUsername(), gid, fid);
	}

	/**
	 * Carried only through save and restore, under KEY_SAVE_PID_TO_REPLY.
	 */
	public String pid_to_reply = "";

	/**
	 * Wraps the action name and post in a RequestLoginDoneActionMsg under the "actionMsg" extra
	 * and returns the result of MemberManager.checkIfLoginDone. It returns false when detached.
	 */
	public boolean checkIfReportPostAllowed(String action, TPost post) {
		if (getLifecycleActivity() == null) {
			return false;
		}

		//check if login is needed
		Intent action_intent = new Intent();
		MemberManager.RequestLoginDoneActionMsg actionMsg = new MemberManager.RequestLoginDoneActionMsg(action, post);
		action_intent.putExtra("actionMsg", actionMsg);
		if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), action_intent, action, getString(R.string.xd_login_pleaseLoginBeforeAction))) {
			return false;
		}

		return true;
	}

	/**
	 * Applies three gates in order: login, member verification, then the thread's reply
	 * permission. The first failing gate shows its own dialog and returns false; if thread info
	 * has not loaded, the permission gate is skipped.
	 */
	public boolean checkIfPostReplyAllowed(String action, TPost post) {

		if (getLifecycleActivity() == null) {
			return false;
		}

		//check if login is needed
		Intent action_intent = new Intent();
		action_intent.putExtra("actionMsg", new MemberManager.RequestLoginDoneActionMsg(action, post));
		if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), action_intent, action, getString(R.string.xd_login_pleaseLoginBeforeAction))) {
			return false;
		}

		//check if member has been verified
		if (MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
			// MyInfoManager and MemberManager must both report the member as verified; either one
			// failing blocks the reply.
			if (!MyInfoManager.getInstance(getLifecycleActivity()).isMemberVerified() || !MemberManager.getInstance(getLifecycleActivity()).isMemberVerified()) {

				String dlgMsg = getLifecycleActivity().getString(R.string.xd_createPost_verifyBeforeCreatePost);
				// When a username update is pending, the dialog text asks for a name change
				// instead of verification.
				if (MyInfoManager.getInstance(getContext()).isFbUpdateUsernameNeeded()) {
					dlgMsg = getLifecycleActivity().getString(R.string.xd_createPost_changeNameBeforeCreatePost);
				}

				// Logs the blocked new-post attempt with the unverified reason before the dialog
				// is shown.
				generalLog_NewThreadOrPostWarning(AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_POST, AB_GeneralLog.VALUE_TR_DES_REASON_MEMBER_NOT_VERIFIED);

				Bundle data = new Bundle();
				data.putSerializable("actionMsg", new MemberManager.RequestLoginDoneActionMsg(action, post));
				MemberManager.getInstance(getLifecycleActivity()).showDialogForMemberVerification(getLifecycleActivity(), dlgMsg, data);
				return false;
			}
		}

		//check if thread is allowed to reply
		if (getThreadInfo() != null) {
			// Reply is allowed only when allowreply is exactly "1"; any other value, including
			// null, opens the user-right dialog for REPLY.
			if (!"1".equals(getThreadInfo().getAllowreply())) {
				ForumUserRightManager.showUserRightDialog(getLifecycleActivity(),
						getNavigation().getForum().getFid(),
						ForumUserRightManager.PermType.REPLY,
						tid);
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends the forum id from the current navigation and this fragment's tid with the given type
	 * and reason to the AB test general log.
	 */
	public void generalLog_NewThreadOrPostWarning(String type, String reason) {
		String fid = TUtil.Null2Str(getNavigation().getForum().getFid());
		String tid1 = tid;
		ABTestManager.addGeneralLog_NewThreadOrPostWarning(getLifecycleActivity(), type, reason, fid, tid1);
	}

	/**
	 * Requests page page of the posts quoting quotePid in thread tid, passing "25" as the page
	 * size and "list" as the last argument. Volley errors go to ToastErrorListener, which leaves
	 * the paging state unchanged.
	 */
	public final void getQuotedList_nextPage() {
		if (getLifecycleActivity() == null) {
			return;
		}

		TUtil.log(TAG, "getQuotedList_nextPage page " + page);

		TPhoneService.newInstance(getLifecycleActivity()).getPostList_withQuotePid(
				new Response.Listener<TPostListWrapper>() {
					@Override
					public void onResponse(TPostListWrapper response) {
						if (getLifecycleActivity() == null) {
							return;
						}

						// Only a response with a post list counts as a loaded page; a null
						// response or null post list falls to the else branch, which stops paging.
						if (response != null && response.getPost() != null) {
							if (response.getThread() != null) {
								setThreadInfo(response.getThread());
								if (response.getThread().getNavigation() != null) {
									setNavigation(response.getThread().getNavigation());
								}
							}

							rvQuotedList.enablePaging(true);

							// Gives the inserted range; for example, 25 existing rows plus 25 new
							// posts notifies positions 25 to 49. The full notifyDataSetChanged
							// after it rebinds every row anyway.
							int oldSize = mListQuoted.size();
							int addCount = response.getPost().size();
							mListQuoted.addAll(response.getPost());
							// The first successful page creates and attaches the adapter; later
							// pages reuse it.
							if (mQuotedListAdapter == null) {
								mQuotedListAdapter = new QuotedListAdapter(getLifecycleActivity(), mListQuoted);
								rvQuotedList.setAdapter(mQuotedListAdapter);
							}
							else {
								mQuotedListAdapter.notifyItemRangeInserted(oldSize, addCount);
							}
							mQuotedListAdapter.notifyDataSetChanged();

							// Ends the loading state before page++ so the next paging request asks
							// for the following page.
							rvQuotedList.completeLoadingPage();
							page++;

							// Logs a screen view with tid and quotePid on every loaded page, not
							// only the first.
							GAHelper.log_quote_list_Screen_View(getLifecycleActivity(), GAHelper.getGa_from(), tid, quotePid);

						} else {
							// Paging is switched off, so no further page is requested until
							// enablePaging(true) is called again.
							rvQuotedList.completeLoadingPage();
							rvQuotedList.enablePaging(false);
						}
					}
				},

				new ToastErrorListener(getLifecycleActivity()) {
					@Override
					public boolean handleErrorResponse(VolleyError error) {
						return super.handleErrorResponse(error);
					}
				},

				tid, "" + page, "", "25", "", "", "", quotePid, "list");
	}

	/**
	 * Runs after a reply is created: shows a success toast and adds one to the quoted count of the
	 * first loaded post whose pid equals msg.quotePid. The count is stored as a string, so "3"
	 * becomes 4 and is written back as "4".
	 */
	public void onEventMainThread(PostListBaseFragment.RefreshListByPageActionMsg msg) {
		TUtil.logError(TAG, "onEventMainThread(RefreshListByPageActionMsg)");

		if (getLifecycleActivity() == null) {
			return;
		}

		if (msg != null) {

			Toast.makeText(getLifecycleActivity(), getResources().getString(R.string.xd_createPost_success), Toast.LENGTH_SHORT).show();

			if (mListQuoted != null) {
				for (int i = 0; i < mListQuoted.size(); i++) {
					// A null quotePid matches no row, so only the toast appears.
					if (msg.quotePid != null) {
						if (msg.quotePid.equals(mListQuoted.get(i).getPid())) {
							int numOfQuoted = NumberUtil.parseInt(mListQuoted.get(i).getQuotedCount());
							numOfQuoted++;
							mListQuoted.get(i).setQuotedCount(String.format("%s", numOfQuoted));
							if (mQuotedListAdapter != null && rvQuotedList != null) {
								mQuotedListAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * Opens ImageViewerActivity at initPos with an empty thumbnail list and a thumbnail position
	 * of -1.
	 */
	public void gotoImageViewer(final ArrayList<String> aryImageUrl, int initPos)
	{
		if (getLifecycleActivity() == null) {
			return;
		}

		Intent intent = new Intent(getLifecycleActivity(), ImageViewerActivity.class);
		Bundle data = new Bundle();
		data.putSerializable("ARGS_IMAGE_URLS", aryImageUrl);
		data.putInt("ARGS_INIT_POS", initPos);
		data.putSerializable("ARGS_THUMB_IMAGE_URLS", new ArrayList());
		data.putInt("ARGS_THUMB_INIT_POS", -1);
		intent.putExtras(data);

		// CLEAR_TOP with SINGLE_TOP reuses an existing viewer instance on the task stack instead
		// of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NaviManager.startActivity(getLifecycleActivity(), intent);

	}

	/**
	 * Caches the views of one list cell; any lookup can return null, so onBindViewHolder
	 * null-checks each view before use.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView imgAvatar;
		public TextView tvUserName;
		public TextView tvTime;
		public SimpleWebView tvContent;
		public PostImageGridListView imgList;

		public TextView tvAuthor_count;
		public TextView tvQuoted_count;
		public View line_divider;
		public ViewGroup wrapperAuthorDivider;
		public ImageView btnPullDownRight;
		public ImageView imgQuoteOpen;
		public ImageView imgQuoteClose;

		public ViewHolder(View itemView) {
			super(itemView);

			imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
			tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
			tvTime = (TextView) itemView.findViewById(R.id.tvTime);
			tvContent = (SimpleWebView) itemView.findViewById(R.id.tvContent);
			imgList = (PostImageGridListView) itemView.findViewById(R.id.imgList);

			TextView tvPostPos = (TextView) itemView.findViewById(R.id.tvPostPos);

			tvAuthor_count = (TextView) itemView.findViewById(R.id.tvAuthor_count);
			tvQuoted_count = (TextView) itemView.findViewById(R.id.tvQuoted_count);
			line_divider = itemView.findViewById(R.id.line_divider);
			wrapperAuthorDivider = (ViewGroup)itemView.findViewById(R.id.wrapperAuthorDivider);
			btnPullDownRight = (ImageView) itemView.findViewById(R.id.btnPullDownRight);
			imgQuoteOpen = (ImageView) itemView.findViewById(R.id.imgQuoteOpen);
			imgQuoteClose = (ImageView) itemView.findViewById(R.id.imgQuoteClose);

		}
	}



	/**
	 * Renders the shared post list; appends made by the fragment show up once the fragment
	 * notifies this adapter.
	 */
	public class QuotedListAdapter extends RecyclerView.Adapter<ViewHolder> {

		public Context context;
		public ArrayList<TPost> mPostList;

		public QuotedListAdapter(Context context, ArrayList<TPost> postList) {
			this.context = context;
			this.mPostList = postList;
		}

		@Override
		public int getItemCount() {
			// A null list reports zero rows, so no holder is bound.
			return mPostList != null ? mPostList.size() : 0;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_quote_list, parent, false));
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {
			// Bails out on an empty list, so a stale position is never read.
			if (holder == null || mPostList == null || mPostList.isEmpty()) {
				return;
			}

			final TPost post = mPostList.get(position);
			if (post == null) {
				return;
			}

			if (holder.tvUserName != null) {
				holder.tvUserName.setText(post.getAuthor() != null ? post.getAuthor().getUsername() : "");
			}

			// The avatar is set only while attached and when the post has an author; its URL falls
			// back to an empty string when the thumbnail is null.
			if (getLifecycleActivity() != null && holder.imgAvatar != null && post.getAuthor() != null) {

				String avatarUrl = "";
				if (post.getAuthor().getAvatarThumb() != null) {
					avatarUrl = post.getAuthor().getAvatarThumb();
				}
				final String uid = post.getAuthor().getUid();

				Glide.with(getLifecycleActivity().getApplicationContext())
						.load(avatarUrl)
						.asBitmap()
						.centerCrop()
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.placeholder(R.drawable.noavatar_circle)
						.into(new BitmapImageViewTarget(holder.imgAvatar) {
							@Override
							protected void setResource(Bitmap resource) {
								// The target may fire after the fragment detaches, so it checks
								// again before using getResources().
								if (resource == null || getLifecycleActivity() == null || getResources() == null) {
									return;
								}
								RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
								drawable.setCircular(true);
								holder.imgAvatar.setImageDrawable(drawable);
							}
						});

				// Copied into a final local so the click listener can capture it; the click opens
				// the profile with the avatar view as the shared element.
				final String finalAvatarUrl = avatarUrl;
				holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NaviManager.viewUserProfile(getLifecycleActivity(), uid, finalAvatarUrl, holder.imgAvatar);
					}
				});
			}

			if (holder.tvTime != null) {
				holder.tvTime.setText(post.getDatelineStr());
			}

			//handle divider between parent & child posts
			if (holder.wrapperAuthorDivider != null && holder.tvAuthor_count != null && holder.line_divider != null && holder.tvQuoted_count != null && holder.btnPullDownRight != null && holder.imgQuoteOpen != null && holder.imgQuoteClose != null) {
				// The first row is the header: it shows the post's quoted count, the open and
				// close quote marks, and no menu. INVISIBLE keeps the menu button's space, and
				// clearing its listener stops a recycled holder from keeping an old menu.
				if (position == 0)
				{
					holder.tvAuthor_count.setText(getResources().getString(R.string.xd_quotedList_numOfQuoted, post.getQuotedCount()));
					holder.wrapperAuthorDivider.setVisibility(View.VISIBLE);
					holder.line_divider.setVisibility(View.GONE);
					holder.tvQuoted_count.setVisibility(View.GONE);
					holder.btnPullDownRight.setVisibility(View.INVISIBLE);
					holder.btnPullDownRight.setOnClickListener(null);

					holder.imgQuoteOpen.setVisibility(View.VISIBLE);
					holder.imgQuoteClose.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.wrapperAuthorDivider.setVisibility(View.GONE);
					holder.line_divider.setVisibility(View.VISIBLE);
					holder.imgQuoteOpen.setVisibility(View.GONE);
					holder.imgQuoteClose.setVisibility(View.GONE);

					// The quoted-by badge appears only for a count above zero: "0" hides it and
					// "2" shows it.
					if (NumberUtil.parseInt(post.getQuotedCount()) > 0) {
						holder.tvQuoted_count.setVisibility(View.VISIBLE);
						holder.tvQuoted_count.setText(getResources().getString(R.string.xd_quotedList_quotedBy, post.getQuotedCount()));
					} else {
						holder.tvQuoted_count.setVisibility(View.GONE);
					}
					holder.btnPullDownRight.setVisibility(View.VISIBLE);
					holder.btnPullDownRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View view) {

							if (getLifecycleActivity() == null) {
								return;
							}

							LayoutInflater inflater = (LayoutInflater) getLifecycleActivity().getLayoutInflater();
							int layout = R.layout.cell_quote_list_popup_right;
							View popup = inflater.inflate(layout, null);
							// Focusable popup; giving it a background lets an outside touch
							// dismiss it.
							PopupWindow popupMessage = new PopupWindow(popup, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
							popupMessage.setBackgroundDrawable(new BitmapDrawable());
							popupMessage.setTouchable(true);
							popupMessage.setOutsideTouchable(true);

							if (popup != null && post != null) {
								View loQuote = popup.findViewById(R.id.loQuote);
								View btnQuote = popup.findViewById(R.id.btnQuote);
								if (loQuote != null && btnQuote != null) {
									// Closed threads hide the Quote entry and drop its listener;
									// Report stays available.
									if (isThreadClosed()) {
										btnQuote.setOnClickListener(null);
										loQuote.setVisibility(View.GONE);
									} else {
										btnQuote.setOnClickListener(new OnPopupMenuItemClickListener(post, popupMessage));
										loQuote.setVisibility(View.VISIBLE);
									}
								}

								View loReportThisUser = popup.findViewById(R.id.loReportThisUser);
								TextView btnReportThisUser = (TextView) popup.findViewById(R.id.btnReportThisUser);
								if (loReportThisUser != null && btnReportThisUser != null) {
									btnReportThisUser.setOnClickListener(new OnPopupMenuItemClickListener(post, popupMessage));
									loReportThisUser.setVisibility(View.VISIBLE);
								}
							}

							// Opens the popup downward unless the anchor's window y plus the
							// popup's measured height reaches the screen height. Example: screen
							// 1920, anchor at y=1700, popup 300 tall gives 2000 ≥ 1920, so it
							// opens upward.
							boolean pointDown = true;
							View contentView = popupMessage.getContentView();
							contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
							int totalHeight = contentView.getMeasuredHeight();
							int[] location = new int[2];
							view.getLocationInWindow(location);
							if (DeviceUtil.getScreenHeightPx(getLifecycleActivity()) <= location[1] + totalHeight) {
								pointDown = false;
							}
							View popPointer = contentView.findViewById(R.id.ivPointer);
							if (popPointer != null) {
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) popPointer.getLayoutParams();
								lp.gravity = pointDown ? Gravity.TOP : Gravity.BOTTOM;
								// Aligns the pointer with the anchor's middle using integer math:
								// an anchor 48 px high and a pointer 16 px high give 24 - 8 = 16
								// px of margin.
								int centerY = (int) (view.getHeight() / 2 - popPointer.getMeasuredHeight() / 2);
								if (pointDown) {
									lp.topMargin = centerY;
								} else {
									lp.bottomMargin = centerY;
								}
								popPointer.setLayoutParams(lp);
							}

							// A negative x offset of the popup's width places it left of the
							// anchor. The y offset moves it from below the anchor to either its
							// top edge (opening downward) or above its bottom edge (opening
							// upward).
							int xoffset = 0 - contentView.getMeasuredWidth();
							int yoffset = 0 - (pointDown ? view.getHeight() : contentView.getMeasuredHeight());
							popupMessage.showAsDropDown(view, xoffset, yoffset);
						}
					});
				}
			}

			if (holder.tvContent != null) {
				if (Feature.ENABLE_POWER_SAVE_MODE) {
					// Animated drawables in the content turn off while power-save mode is on.
					holder.tvContent.setAnimationDrawableEnabled(!SettingManager.getInstance(getLifecycleActivity()).isPowerSaveModeEnabled());
				}
				// Images are removed from the HTML because imgList shows them in its own grid.
				final String content = PostImageGridListView.getHtmlContentWithoutImages(post.getContent());

				// Uses the fragment view's width, or the screen width in dp when the view is gone.
				int width = getView() != null ? getView().getWidth() : DeviceUtil.getScreenWidthDp(BaseApplication.getAppContext());
				holder.tvContent.loadData(content, width, false);
				holder.tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Posts the pid as a sticky RefreshByPidMsg before closing, so a
						// subscriber registering later still receives it; it then closes the same
						// way as the dim layer.
						EventBus.getDefault().postSticky(new PostListBaseFragment.RefreshByPidMsg(post.getPid()));
						dimLayer.setVisibility(View.GONE);
						EventBus.getDefault().post(new ContentActivity.RemovePostFragmentActionMsg(null));
					}
				});
			}

			if (holder.imgList != null) {
				holder.imgList.setData(post);
				holder.imgList.setCallbacks(new PostImageGridListView.Callbacks() {
					@Override
					public void onItemClicked(PostImageGridListView view, int position, String imageUrl) {
						// Opens the viewer with all of the post's image URLs, starting at the
						// tapped image.
						gotoImageViewer(view.getAllImageUrls(), position);
					}

					@Override
					public void onItemLongClicked(PostImageGridListView view, int position, String imageUrl) {

					}
				});
			}
		}
	}

	/**
	 * Handles both popup entries and branches on the clicked view's id; it dismisses the popup
	 * first and logs any exception or error the dismiss throws.
	 */
	public class OnPopupMenuItemClickListener implements View.OnClickListener
	{
		public TPost post;
		public PopupWindow popup;

		public OnPopupMenuItemClickListener(TPost post, PopupWindow popup) {
			this.post = post;
			this.popup = popup;
		}

		@Override
		public void onClick(View view) {
			if (popup != null) {
				try {
					popup.dismiss();
				} catch (Exception e) {
					TUtil.printException(e);
				} catch (Error e) {
					TUtil.printError(e);
				}
			}

			if (view.getId() == R.id.btnQuote) {
				// Opens the reply screen only when the reply checks pass and fid, tid and pid are
				// all valid strings; otherwise the tap does nothing after the dismiss.
				if (getLifecycleActivity() != null && checkIfPostReplyAllowed(getString(R.string.xd_ga_quotePostForm), post)) {
					String fid = TUtil.Null2Str(getNavigation().getForum().getFid());
					String tid = QuotedByListFragment.this.tid;
					String pid = post.getPid();
					if (AppUtil.isValidStr(fid) && AppUtil.isValidStr(tid) && AppUtil.isValidStr(pid)) {
						Bundle data = ForumHelper.bundleWithTwoStrings("fid", fid, "tid", tid);
						data.putString("pid", pid);
						// Passes action value 4 and starts the activity with request code 601.
						data.putInt("BUNDLE_KEY_POST_ACTION", 4);

						Intent postIntent = new Intent(getLifecycleActivity(), PostReplyActivity.class);
						postIntent.putExtras(data);
						getLifecycleActivity().startActivityForResult(postIntent, 601);
					}
				}
			} else if (view.getId() == R.id.btnReportThisUser) {
				// The report path does its own login check inside gotoReportPost.
				gotoReportPost(post);
			}
		}
	}
}
