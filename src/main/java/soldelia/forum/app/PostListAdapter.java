/*
 * Binds a thread's posts, held as pages of posts keyed by page index, to RecyclerView cells, and
 * fills each cell's ad slot. onBindViewHolder resolves a position to a post through PostListUtil
 * and first picks a display state: collapsed or expanded moderation view, reported-post view,
 * water-post view, or plain. Only when the content container stays visible does it fill author,
 * avatar, content, poll, follow, engage bar and action buttons. The adapter shares mDataset,
 * mTotalPosts, mThreadInfo and the scroll fields with every bind, so pages must be added with
 * add() and thread info set before cells show content. Callbacks reach the screen by casting
 * mListener to PostListFragment, and destroy() clears and nulls the shared state.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TPoll;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.ThreadsBankViewModel;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.ui.BubbleTextGetter;
import soldelia.forum.ui.ForumLikeBarView;
import soldelia.forum.ui.ThreadHashTagsView;
import soldelia.forum.ui.TouchRelativeLayout;
import soldelia.forum.ui.VoteView;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.ui.simple_webview.QuickReplyImageGetter;
import soldelia.forum.ui.simple_webview.SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.UserFollowingManager;

import unnamed.VoteErrorCallback;
import unnamed.ForumHelper;
import unnamed.PostRatingClickListener;
import unnamed.PollVoteResponseListener;

/**
 * 
 * PostList for item View type
 * 
 * OnCreateViewHolder() gets called by RecyclerView to render the list.
 * We inflate a new View from the layout xml and wrap it inside a ViewHolder.
 * Note that inflation only happens when necessary when RecyclerView needs a new visual
 * element. Later, during scrolling, the ViewHolders will get recycled.
 *
 * onBindViewHolder() gets called by RecyclerView to display the data at the specified position. 
 * This method updates the contents of ViewHolder's itemView to reflect the post at the given position.
 *
 */
public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.ViewHolder>
                             implements BubbleTextGetter {

	/**
	 * View types returned by getItemViewType: VIEW_HEADER for position 0 and VIEW_NORMAL for other
	 * loaded posts. An unloaded position gets 0, which onCreateViewHolder inflates as the dummy
	 * cell layout.
	 */
	public final static int VIEW_NORMAL = 1;
	public final static int VIEW_HEADER = 2;
	
	/**
	 * Modes read by isAdminSelectionMode and isNormalBrowseMode; admin selection shows a tappable
	 * selection layer over each post and turns off link touches and the pull-down menu.
	 */
	public final static int VIEW_MODE_BROWSE = 0;
	public final static int VIEW_MODE_ADMIN_SELECTION = 1;
		
	/**
	 * Every callback in this class casts this listener to PostListFragment, so any other
	 * implementation passed in throws ClassCastException the first time a callback fires.
	 */
	public PostListAdapter.OnPostListAdapterEventListener mListener;

	/**
	 * Ad layouts handed to NWAdManager.showAd; the default entry size counts each entry as 1, so
	 * at most 10 are kept. entryRemoved runs on eviction, on replacement and on evictAll from
	 * clearAdViewCache, and recycles the dropped ad view so it is not leaked.
	 */
	public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10){
		@Override
		public void entryRemoved(boolean evicted,
				Integer targetPage, LinearLayout adView, LinearLayout newAdView) {
			// Recycle only when there is an old view to release.
			if(adView != null)
				ForumHelper.recycleAdViewAndLogError(adView, "Post List Ad LRU entryRemoved #", targetPage, "TAd");
				
			super.entryRemoved(evicted, targetPage, adView, newAdView);
		}
	};

	/**
	 * Item count reported to RecyclerView. It starts at 1, add() only raises it, and clear()
	 * resets it to 1, so the list always shows at least one cell.
	 */
	public int mTotalPosts = 1;
    public Context mContext;
    /**
     * Page index to the posts of that page; PostListUtil.getPostByPosition maps a flat position
     * onto it, and a page that has not been added yields a null post.
     */
    public ArrayMap<Integer, ArrayList<TPost>> mDataset;
    /**
     * Images of all pages, flattened into the attachment list handed to every content view on each
     * bind.
     */
    public ArrayMap<Integer, ArrayList<TImage>> mPostListImageMap;
	public List<TPost> mAdminPostSelectedList;
	public int mViewMode = VIEW_MODE_BROWSE;
	/**
	 * Width passed to the content view's loadData; it stays -1 until the constructor receives a
	 * real value.
	 */
	public int mParentViewWidth = -1;
	public String mFilterAuthorId;
	/* Last ScrollState and Last ScrolledY  for GG pending appearance */
	public int scrolledY = -1;
	/**
	 * SCROLL_STATE_IDLE is 0, so scrollState > IDLE means dragging or settling. Together with
	 * scrolledY == -1 (never scrolled) it gates queuing the follow and engage-bar tutorials.
	 */
	public int scrollState = -1;
	/**
	 * Per-page flag map read by isGoogleAdsExcluded; a page with no entry is not excluded.
	 */
	public ArrayMap<Integer, Boolean> mGoogleAdBlockMap = new ArrayMap<>();
	/**
	 * Pids whose images load even when isImageLoadingAllowed is false; see
	 * isAllowedToLoadImageForThisPid.
	 */
	public Set<String> mImageLoadingAllowedExcludedListByPid = new HashSet<>();
	public boolean isImageLoadingAllowed = true;
	public CustomLinkMovementMethod.OnLinkTouchedListener mPostCellOnCustomLinkTouchedListener;
	public TThread mThreadInfo;
	public String mTid;
	public TNavigation mNavigation;
	/**
	 * Extra views reported as covering the ad, placed ahead of each cell's own containers when the
	 * ad parameters are built.
	 */
	public ArrayList<View> mVponCoveredViews = null;
	
	/**
	 * Submits poll choices through TPhoneService for the fragment's fid and tid after showing its
	 * progress view. The response and error listeners are built around the fragment, which does
	 * the rest of the handling.
	 */
	public VoteView.VoteChoiceListener mVoteChoiceListener = new VoteView.VoteChoiceListener(){
		@Override
		public void onSubmitVoteChoices(List<String> choices) {
			if(mListener != null){
				PostListFragment fragment = (PostListFragment) mListener;
				fragment.mProgressView.setVisibility(View.VISIBLE);
				TPhoneService.newInstance(PostListFragment.TAG)
						.vote(new PollVoteResponseListener(fragment), new VoteErrorCallback(fragment),
								fragment.getFid(), fragment.mTid, choices);
			}	
		}
	};

	public ForumLikeBarView.Callbacks mEngageBarViewCallbacks = new ForumLikeBarView.Callbacks() {
		@Override
		public void onEngageBtnClicked(ForumLikeBarView v, String postReactionId, TPost post) {
			// The lock here is the anonymous Callbacks object, not the adapter, so it only
			// serialises concurrent calls of this method.
			synchronized (this) {
				if(mListener != null) {
					((PostListFragment) mListener).onForumLikeBarButtonClicked(v, postReactionId, post);
				}
			}
		}
	};

	// Provide a suitable constructor (depends on the kind of dataset)
	public PostListAdapter(Context context,
						   ArrayMap<Integer, ArrayList<TPost>> myDataset,
						   ArrayMap<Integer, ArrayList<TImage>> postListImageMap,
						   List<TPost> adminPostSelectedList,
						   int parentViewWidth,
						   PostListAdapter.OnPostListAdapterEventListener listener) {
        // The collections are stored as given, not copied, so the caller and the adapter share
        // them; destroy() clears them for both.
        mContext = context;
        mDataset = myDataset;
        mParentViewWidth = parentViewWidth;
		mPostListImageMap = postListImageMap;
		mAdminPostSelectedList = adminPostSelectedList;
		mListener = listener;
    }

	/*
	 * @param totalPosts : total number of posts, only ever increased here
	 * @param index : page key in the dataset
	 * @param copyofTPost: items of post list in Page
	 */
	public void add(int totalPosts, int index, ArrayList<TPost> copyofTPost) {
		TUtil.log("PostListAdapter", String.format("list adapter page: %s, items size: %s, total: %s",
				index, copyofTPost != null ? copyofTPost.size() : null, totalPosts));
		// Keeps the larger total: with 40 stored, add(25, ...) leaves 40 and add(60, ...) gives
		// 60.
		mTotalPosts = (totalPosts > mTotalPosts) ? totalPosts : mTotalPosts;
		// An existing page is replaced. Nothing here notifies RecyclerView, so the new count and
		// items appear only after a notify call.
		mDataset.put(index, copyofTPost);
	}

	/**
	 * Replace the contents of a view (invoked by the layout manager)
	 */
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		TUtil.log("PostListAdapter", "onBindViewHolder(" + position + ") authorId: " + getFilterAuthorId());

		// After destroy() the context is null and binding stops here.
		if(getContext() == null) {
			return;
		}

		/* Clear the views in case for reusing. */
		holder.tvPostNum.setText("");

		// The reset runs only when tvUser is found in the cell. It wipes the text, avatar,
		// content, poll views and listeners left over from whatever post the recycled holder
		// showed before.
		if(holder.tvUser != null){
			holder.tvUser.setText("");
			TUtil.recycleImageView(holder.imgUser);
			holder.tvContent.loadData("");
			holder.btnPullDownRight.setOnClickListener(null);
			holder.tvIsAuthor.setVisibility(View.GONE);
			holder.pollingContainer.removeAllViews();
			// UIDesign :: Only show first post's Subject

				if (holder.subjectContainer != null) {
					holder.subjectContainer.setVisibility(View.VISIBLE);
				}


			holder.wrapperAdminSelectionContainer.setVisibility(View.GONE);
			holder.wrapperAdminSelectionContainer.setOnClickListener(null);

			if(holder.tvQuotedList != null){
				holder.tvQuotedList.setOnClickListener(null);
			}

			if(holder.btnPostQuote != null){
				holder.btnPostQuote.setOnClickListener(null);
			}

			if(holder.btnBuySale != null){
				holder.btnBuySale.setOnClickListener(null);
			}

			if(holder.btnFollow != null) {
				holder.btnFollow.setOnClickListener(null);
			}

			if(holder.tvFollow != null) {
				holder.tvFollow.setOnClickListener(null);
			}

			if(holder.btnShowViolation != null) {
				holder.btnShowViolation.setOnClickListener(null);
			}
		}

		// The cell shows a 1-based number: position 0 shows "1". It is replaced by "#1" further
		// down if the content is bound.
		int newPosition = position + 1;
		holder.tvPostNum.setText(String.valueOf(newPosition));
		
		// Null while the page holding this position is not loaded; then only the dividers are set,
		// and the ad step is skipped.
		TPost post = PostListUtil.getPostByPosition(position, mTotalPosts, mDataset);
		if(post != null && getThreadInfo() != null) {

		if(getContext() != null) {
		if("1".equals(post.getBanPost())
				|| AppUtil.isValidStr(post.getViolationMessage())
				|| post.isAuthorFIdBanned()
				|| PostListUtil.isPostAuthorBlockedByMe(post)
				|| PostListUtil.isPostAuthorWasBanned(post))
		{
			boolean shouldShowHide = false;
			TMember member = MemberManager.getInstance(getContext()).getMember();

			if(holder.tvPostNum != null) {
				holder.tvPostNum.setVisibility(Feature.UWANTS_SP23_DISMISS_AVATAR_ICON ? View.INVISIBLE : View.VISIBLE);
			}

			// Logged in: if shouldViewModeraterFunction allows it, the post's own
			// isViolationHidden flag chooses collapsed with a reveal button or expanded with the
			// reminder header. Otherwise the post stays collapsed without a reveal button. For
			// example, a banned post seen by a non-moderator takes the last case.
			if(member != null
					&& MemberManager.getInstance(getContext()).isLogin() )
			{
				shouldShowHide = shouldViewModeraterFunction(post, true);
				if(shouldShowHide) {
					if("1".equals(post.getIsViolationHidden())) {
						violation_hidePost(holder, post, position, true);
					} else {
						violation_showPost(holder, post, position, true);
					}
				} else {
					violation_hidePost(holder, post, position, false);
				}
			}
			else {
				// Logged out, the post is always collapsed; the check only decides whether a
				// reveal button is offered.
				shouldShowHide = shouldViewModeraterFunction(post, true);
				if(shouldShowHide)
					violation_hidePost(holder, post, position, true);
				else
					violation_hidePost(holder, post, position, false);
			}
		}
		else if("1".equals(post.getReportPostAutoHide())) {
			// Reported posts that were auto-hidden get their own collapse toggle, driven by
			// getIsReportPostAutoHidden.
			showHide_reportedPost(holder, post, position);
		}
		else if(PostListUtil.shouldShowAsWaterPost(getThreadInfo(), post)) {
			showHide_waterPost(holder, post, position);
		}
		else {
			// A plain post shows its content with no reminder header.
			violation_showPost(holder, post, position, false);
		}
		}

		/* Assign touch action for the post cell when swiping is not in use */
		if(!ThreadsBankViewModel.isFeatureOn(getContext()) || !SettingManager.getInstance(getContext()).isSwipePostListEnabled()) {
			if(holder.rootContent != null) {
				holder.rootContent.setTouchRelativeLayoutListener(new PostCellSwipeTouchListener(this, post) {
					@Override
					public void onClicked() {
						if (getContext() == null || getThreadInfo() == null) return;

						AppUtil.hideKeyboard(getContext(), holder.rootContent);
					}
				});
			}

		}
		
		/* Layout Subject at the top */
		if( position == 0    && holder.rootSubject != null) {
			holder.rootSubject.setBackgroundColor(getContext().getResources().getColor(R.color.div_thread_gallery_grey));
			holder.rootSubject.setVisibility(View.VISIBLE);

			if(mListener != null) {
				PostListFragment f = (PostListFragment)mListener;
				f.decoSubjectHeader(holder.rootSubject);

				if(holder.rootSubject != null)
					holder.rootSubject.setVisibility(View.VISIBLE);
			}
		} else {


			if (holder.subjectContainer != null) {
				holder.subjectContainer.setVisibility(View.GONE);
			}

			if (holder.rootSubject != null) {
				holder.rootSubject.setVisibility(View.GONE);
			}
		}

		/* Post Content */
		if (getContext() != null) {
		// The branch above hides majorContainer for collapsed posts. Such a post keeps only its
		// header, and none of the content below is bound; a null container does not block binding.
		if (holder.majorContainer != null &&
				holder.majorContainer.getVisibility() != View.VISIBLE) {
				TUtil.logError("PostListAdapter", String.format("This post is hidden @ #%s, ignore action!", position));
		}
		else do {
			// 是否啟動 「管理員選擇評論模式」

			setupAdminSelectionModeLayer(holder, post);
			/* 帖子排位 */
			holder.tvPostNum.setVisibility(View.VISIBLE);
			// Position 4 shows "#5".
			holder.tvPostNum.setText(String.format("#%d", newPosition));

			/* 是否認樓主Post */
			holder.tvIsAuthor.setVisibility(PostListUtil.isAuthor(getThreadInfo(), post.getAuthor()) ? View.VISIBLE:View.GONE);

			/* Display the references of UserName and UserGroup */
			if(holder.tvUser != null) {

				// Username plus two spaces, with the icon span covering the second space only. For
				// "abc" (length 3) the text is "abc  " and the span is [4, 5), so the first space
				// stays as a gap before the 8dp badge.
				if(AppUtil.isUwantsApp() && post.getAuthor() != null &&
						post.getAuthor().getIsVip() != null &&
						"1".equals(post.getAuthor().getIsVip())) {

					/* VIP User Badge */
					SpannableString spannableString = new SpannableString(post.getAuthor().getUsername() + "  ");
					Drawable userVerIcon = getContext().getResources().getDrawable(R.drawable.user_ver_icon);
					int size = (int)DeviceUtil.dp2px(getContext(), 8);
					userVerIcon.setBounds(0, 0, size, size);
					ImageSpan imageSpan = new ImageSpan(userVerIcon, ImageSpan.ALIGN_BASELINE);
					spannableString.setSpan(imageSpan, post.getAuthor().getUsername().length() + 1, post.getAuthor().getUsername().length() + 2, android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.tvUser.setText(spannableString);
				} else {
					// The other app shows "name | group title" on one line.
					String show = AppUtil.isUwantsApp() ?
							post.getAuthor().getUsername() :
							post.getAuthor().getUsername() + " | " + post.getAuthor().getGrouptitle();
					holder.tvUser.setText(show);
				}

				// Only in that app does tapping the name open the author, the same as tapping the
				// avatar.
				if(AppUtil.isUwantsApp() ) {
					/* Assign Avatar Click, trigger User's information */
					holder.tvUser.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mListener != null) {
								((PostListFragment)mListener).onAvatarClicked(post);
							}
						}
					});
				}
			}



			/* Attach Glide image into ImageView */
			if(getContext() != null){
				String thumbUrl = post.getAuthor().getAvatarThumb();

				holder.imgUser.setVisibility(View.VISIBLE);

				// A thumbnail URL containing "noavatar" is treated as having no avatar, so no
				// network load is made.
				if(thumbUrl != null && thumbUrl.contains("noavatar") == false ) {
					// Loaded through the application context, so the request follows the app's
					// lifecycle rather than the screen's. The result is cropped to 100x100 and the
					// transformed bitmap is cached on disk.
					Glide.with(getContext().getApplicationContext()).load(post.getAuthor().getAvatarThumb())
							.asBitmap()
							.override(100, 100)
							.centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.placeholder(R.drawable.noavatar_circle)
							.into(new BitmapImageViewTarget(holder.imgUser) {
								@Override
								protected void setResource(Bitmap bitmap) {
									holder.imgUser.setImageBitmap(bitmap);
								}
							});
				}
				else {
					// With the avatar-free layout flag, posts without an avatar hide the image
					// instead of showing the default one.
					if (Feature.UWANTS_SP23_DISMISS_AVATAR_ICON) {
						holder.imgUser.setVisibility(View.GONE);
					}
					else {
						holder.imgUser.setImageBitmap(ImageUtil.getBitmapFromResources(
								getContext().getApplicationContext(), R.drawable.noavatar_circle, false));
					}
				}

				holder.imgUser.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mListener != null){
							((PostListFragment)mListener).onAvatarClicked(post);
						}
					}
				});
			}

			if(Feature.ENABLE_POWER_SAVE_MODE) {
				// In power-save mode animated drawables in the content are turned off.
				holder.tvContent.setAnimationDrawableEnabled(SettingManager.getInstance(getContext()).isPowerSaveModeEnabled() == false );
			}
			/* Show the attachments if it is available */
			holder.tvContent.setOnCustomLinkTouchedListener(isAdminSelectionMode() ? null : mPostCellOnCustomLinkTouchedListener );
			// Returning true consumes the tap after hiding the keyboard; once the adapter is
			// detached the tap is passed on.
			holder.tvContent.setOnSingleTapUpListener(new SimpleWebView.OnSingleTapUpListener() {
				@Override
				public boolean onSingleTapUp() {
					if(getContext() == null || getThreadInfo() == null) return false;

					AppUtil.hideKeyboard(getContext(), holder.tvContent);
					return true;
				}
			});
			int width = mParentViewWidth;

			if(Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING) {
				// With the auto-load setting feature, images load only if globally allowed or if
				// this pid was added to the allowed set.
				holder.tvContent.setImageLoadingAllowed( isAllowedToLoadImageForThisPid(post.getPid()) );
			}
			// The page for this position is passed so the content view knows which page the post
			// belongs to.
			holder.tvContent.loadData(post, PostListUtil.getTargetPageByPosition(position), width);

			/* Synchronize the text size with new setting text size. */
			holder.tvContent.setTextSize(SettingManager.getInstance(getContext()).getTextSize(SettingManager.TextSizeType.POST_LIST_CONTENT));
			holder.tvContent.setmImageReactions(post.getImageReactions());
			// A new list of all images across all pages is built on every bind.
			holder.tvContent.setmAttachmentList( transformAllImagesFromImagesListToTAttachment() );
			holder.tvContent.setTid(getTid());

			/* Display the Post DateTime */
			final TextView tvPostTime = holder.tvPostTime;
			String str = post.getDatelineStr();
			// Shown when the avatar-free flag is off, or when the flag is on and there is a date
			// string to split.
			if(tvPostTime != null && (Feature.UWANTS_SP23_DISMISS_AVATAR_ICON == false || AppUtil.isValidStr(str))) {

				if (Feature.UWANTS_SP23_DISMISS_AVATAR_ICON == false) {
					tvPostTime.setText(str);
				}
				else {
					// Without the avatar, the date and time are laid out as separate views.
					// packageString[0] : Date, packageString[1] : Time
					String[] packageString;
					ViewGroup parentView;
					TextView textView; // Use as Date TextView

					// With the flag on, the date string is split into a date view, a dot and a
					// time view that are rebuilt inside the time view's parent.
					parentView = (ViewGroup) tvPostTime.getParent();
					textView = tvPostTime;

					// Splits on single spaces: "A B C" gives date "A", and the loop below joins
					// "B" and "C" without a separator into "BC".
					packageString = str.trim().split(" ");
					if (parentView != null && parentView instanceof LinearLayout
							&& packageString != null) {
						// Fully clear the content
						((ViewGroup)parentView).removeAllViews();

						// Create Date TextView [DateTV]<<text>>
						textView.setText(packageString[0]);
						((ViewGroup) parentView).addView(textView);

						// Create mid ImageView [DateTV]<<img>>
						ImageView midImageView = new ImageView(getContext());
						midImageView.setImageResource(R.drawable.pid_dot);
						// The dot is 10dp square with 3dp side padding and a 1dp top margin, and
						// is inserted at index 1 between date and time.
						int height = (int) DeviceUtil.dp2px(getContext(), 10);
						int dotWidth = (int) DeviceUtil.dp2px(getContext(), 10);
						int padding = (int) DeviceUtil.dp2px(getContext(), 3);
						int topPadding = (int) DeviceUtil.dp2px(getContext(), 1);

						LinearLayout.LayoutParams pIconParam = new LinearLayout.LayoutParams(dotWidth, height);
						pIconParam.gravity = Gravity.CENTER;
						pIconParam.setMargins(0, topPadding, 0, 0);
						midImageView.setLayoutParams(pIconParam);
						midImageView.setPadding(padding, 0, padding, 0);
						((ViewGroup) parentView).addView(midImageView, 1);

						// Create 1st TimeTV [DateTV]<<img>><<text>>
						if (packageString.length > 1) {
							// Everything after the first token becomes the time view, inserted at
							// index 2.
							StringBuilder builder = new StringBuilder();
							for (int i = 1; i < packageString.length; i++) {
								builder.append(packageString[i]);
							}

							TextView pTimeTextView = new TextView(getContext());
							pTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getContext().getResources().getDimension(R.dimen.post_cell_header_textsize));
							pTimeTextView.setTextColor(getContext().getResources().getColor(R.color.smallColor));
							pTimeTextView.setGravity(Gravity.CENTER);
							LinearLayout.LayoutParams pTextParam = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							pTextParam.gravity = Gravity.CENTER;
							pTimeTextView.setLayoutParams(pTextParam);
							pTimeTextView.setText(builder.toString());
							((ViewGroup) parentView).addView(pTimeTextView, 2);
						}
					}
				}
			}

			/* Show HashTags under Post's content */
			final ThreadHashTagsView tagsBar = holder.threadHashTags;
			// Thread info cannot be null here, since content binding only runs when it was set.
			final TThread tmpThreadInfo = getThreadInfo();
			if(tagsBar != null) {
				/* Pass on the Hash Tags Listener into the Dataset */
				if(position == 0) {
					// Hash tags are shown only under the first post; other positions drop the
					// callback and hide the bar so recycled cells do not keep it.
					tagsBar.setData(tmpThreadInfo.getHashTags());
					tagsBar.setCallbacks(new ThreadHashTagsView.Callbacks() {
						@Override
						public void onHashTagPicked(String tag) {
							if(mListener != null) {
								((PostListFragment)mListener).onHashTagPicked(tag);
							}
						}
					});
					tagsBar.setVisibility(View.VISIBLE);
				}
				else {
					tagsBar.setCallbacks(null);
					tagsBar.setVisibility(View.GONE);
				}
			}

			/* Control for the bookmark icon by ID 'imgBookmarkPost' */
			holder.imgBookmarkPost.setVisibility("1".equals(post.getIsBookmarked()) ? View.VISIBLE : View.GONE);

			/* Check for Hidden Reply Function */
			decoHiddenReply(holder.header, holder.imgHiddenReply, post);

			/* Show whether the post was rated positive/negative */
			final ImageView ratingThumbImgView = holder.imgRate;
			// Skipped for post number "1". A positive rate shows the like icon and a negative one
			// the dislike icon; a rate of 0 with hasRate leaves the icon as it was.
			if(Feature.ENABLE_ADMIN_VIEW_RATINGS_BY_PID
					&& ratingThumbImgView != null
					&& "1".equals(post.getNumber()) == false ) {
				boolean hasRate = "1".equals(post.getHasRate());
				int rate = NumberUtil.parseInt(post.getRate());

				if(hasRate) {
					if(rate > 0) {
						ratingThumbImgView.setImageBitmap(ImageUtil.getBitmapFromResources(
								ratingThumbImgView.getContext(), R.drawable.icon_like, false));
						ratingThumbImgView.setVisibility(View.VISIBLE);
					}else if(rate < 0) {
						ratingThumbImgView.setImageBitmap(ImageUtil.getBitmapFromResources(
								ratingThumbImgView.getContext(), R.drawable.icon_dislike, false));
						ratingThumbImgView.setVisibility(View.VISIBLE);
					}
					// else : do nothing, = then no visibility
				}
				else {
					ratingThumbImgView.setImageBitmap(null);
					ratingThumbImgView.setVisibility(View.GONE);
				}

				// Tapping opens the rating details only when the post has a rate.
				ratingThumbImgView.setOnClickListener(hasRate ? new PostRatingClickListener(this, post) : null);
			}

			/* Check is it a valid user, if yes, enable the click listener. */
			/* Double Check: Make a masked layer for admin selection mode. */
			if(shouldViewModeraterFunction(post, false) && (isAdminSelectionMode() == false)) {
				holder.btnPullDownRight.setVisibility(View.VISIBLE);
				holder.btnPullDownRight.setOnClickListener(new PostCellPullDownClickListener(this, new PostCellPopupMenuRunnable(this, holder, position, post)));
			}
			else {
				holder.btnPullDownRight.setVisibility(View.INVISIBLE);
			}

			/* Plugin a Poll Card in Post View */
			if(mThreadInfo != null && mThreadInfo.getPoll() != null) {
				TPoll poll = mThreadInfo.getPoll();
				String threadAuthorUid = mThreadInfo.getAuthor().getUid();
				if(position == 0 && threadAuthorUid.equals(post.getAuthor().getUid())) {
					holder.pollingContainer.setVisibility(View.VISIBLE);
					VoteView tmpVoteView = new VoteView(getContext());
					if(getContext() instanceof Activity) {
						tmpVoteView.setActivity((Activity)getContext());
					}
					tmpVoteView.setData(poll);
					if(getNavigation() != null && getNavigation().getForum() != null) {
						tmpVoteView.setGa_fid(getNavigation().getForum().getFid());
						tmpVoteView.setTidWithSubject(getTid() + mThreadInfo.getSubject());
					}
					tmpVoteView.setVoteChoiceListener(mVoteChoiceListener);

					// Check Duplicate Issue
					if(tmpVoteView.getParent() != null) {
						((ViewGroup)tmpVoteView.getParent()).removeAllViews();
					}


					// Adjust LayoutParams of the VoteView
					LinearLayout.LayoutParams tmpLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT
					);
					tmpVoteView.setLayoutParams(tmpLP);
					/* Adjust the Padding of VoteView */
					float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
							getContext().getResources().getDisplayMetrics());
					// 10dp is converted to pixels with the display density and used on all four
					// sides.
					tmpVoteView.setPadding((int)padding, (int)padding, (int)padding, (int)padding);

					if(isAdminSelectionMode() == false) {
						tmpVoteView.setAnimate(true);
					}

					// Add Divider View above VoteView
					Drawable resDrawable = getContext().getResources().getDrawable(R.drawable.bg_vote_divider);
					// A 1dp divider is added before the vote view so it sits above the poll.
					View dividerView = new View(getContext());
					dividerView.setBackgroundDrawable(resDrawable);
					int dividerHeight = (int) DeviceUtil.dp2px(getContext(), 1);
					LinearLayout.LayoutParams tmpLP2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							dividerHeight
					);
					dividerView.setLayoutParams(tmpLP2);
					holder.pollingContainer.addView(dividerView);

					// Add VoteView to the Layout
					holder.pollingContainer.addView(tmpVoteView);


					// The fragment keeps the latest vote view built so it can act on it after
					// voting.
					if(mListener != null) {
						/* Let the fragment keep a reference to the VoteView */
						((PostListFragment)mListener).mVoteView = tmpVoteView;
					}
				}
				else { holder.pollingContainer.setVisibility(View.GONE); }
			}

			/* Display the Follow Button on the top of post content. */
			if(holder.btnFollow != null) {
				// Both follow views start hidden; the dark-mode discuss app uses tvFollow, other
				// builds use btnFollow.
				holder.btnFollow.setVisibility(View.GONE);
				View followView = holder.btnFollow;
				if(holder.tvFollow != null) {
					holder.tvFollow.setVisibility(View.GONE);
				}

				if(Feature.ENABLE_DARK_MODE && AppUtil.isDiscussApp()) {
					followView = holder.tvFollow;
				}

				// Workaround： DiscuzClone用tvFollow ; UWantClone 用btnFollow
				if(position == 0) {

					// Follow is offered only on the first post and only when the following feature
					// is on.
					UserFollowingManager userFollowingManager = UserFollowingManager.getInstance(getContext());
					if(userFollowingManager.setFollowingFeatureOn() == false) {
						followView.setVisibility(View.GONE);
					}
					else {

						// Follow Button :: Assign data!
						final boolean isFollowed = MemberManager.getInstance(getContext()).isLogin()
								&& "1".equals(post.getAuthor().getHasFollow());
						followView.setVisibility(View.VISIBLE);

						if (getContext() != null && getContext() instanceof Activity) {
							// User Following Feature, Adjust the Follow Button
							userFollowingManager.followUserBtnHandlingSmall((Activity) getContext(), followView, isFollowed);
						}

						followView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (getContext() == null) {
									return;
								}

								if (mListener != null) {
									((PostListFragment) mListener).followUserClickHandler(post, isFollowed);
								}

							}
						});

						// Disable following if logged in user is user themselves
						if (MemberManager.getInstance(getContext()).isLogin()
								&& post.getAuthor().getUid().equals(MemberManager.getInstance(getContext()).getMember().getUid())) {
							followView.setVisibility(View.GONE);
						} else if (AppUtil.isValidStr(post.getViolationMessage()) == false && AppUtil.isUwantsApp() == true
								&& (scrollState > RecyclerView.SCROLL_STATE_IDLE || scrolledY == -1)) {
							RatingManager.newInstance().addToPendingList(getContext(), followView, -1, "follow", false, false,
									getContext().getResources().getString(R.string.xd_tutorial_following_intro_details));
						}
					}
				}
				else {
					followView.setVisibility(View.GONE);
				}

				// Updated on every bind of a cell that has btnFollow, so the fragment holds the
				// follow view of the most recently bound cell.
				if(mListener != null) {
					((PostListFragment)mListener).mBtnFollow = followView;
				}
			}

			/* Display the EngageBar at the bottom of post content. */
			showEngageBar(post, holder);

			/* Click to show quoted list */
			if(AppUtil.isUwantsApp() == false && getContext() != null && holder.tvQuotedList != null) {
				if("1".equals(post.getBanPost())
						|| ForumHelper.isSameGroup(post, "4")
						|| ForumHelper.isSameGroup(post, "5")) {
					holder.tvQuotedList.setVisibility(View.GONE);
				}
				else {
					/* Only show it if the post has been quoted */
					if (NumberUtil.parseInt(post.getQuotedCount()) > 0) {
						holder.tvQuotedList.setVisibility(View.VISIBLE);
						String text = getContext().getResources().getString(R.string.xd_quotedList_quotedBy, post.getQuotedCount());
						holder.tvQuotedList.setText(text);
						holder.tvQuotedList.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mListener != null) {
									((PostListFragment) mListener).onQuotedClicked(post);
								}
							}
						});
					} else {
						holder.tvQuotedList.setVisibility(View.GONE);
					}
				}
			}


			/* Reply by Quote Post Button in the Post Cell */
			if(getContext() != null && holder.btnPostQuote != null && holder.tvContent != null && getThreadInfo() != null) {
				// Hidden and the double-tap listener cleared first, so a recycled holder cannot
				// keep the quote action from an earlier post.
				holder.btnPostQuote.setVisibility(View.GONE);
				holder.tvContent.setOnDoubleTapListener(null);

				// Quoting needs an unbanned post outside the two listed groups, and in the Uwants
				// app an author not banned in the forum. The thread must also allow replies and be
				// open, not a buy/sale thread and not blocking replies.
				if(  !"1".equals(post.getBanPost())
					&& !ForumHelper.isSameGroup(post, "4")
					&& !ForumHelper.isSameGroup(post, "5")
					&& (	(AppUtil.isUwantsApp() == false)
							|| (AppUtil.isUwantsApp() && !"1".equals(post.getAuthorFIdBanned()))
						)
					&& PostListUtil.isReplyAllowed(getThreadInfo())
					&& !PostListUtil.isThreadClosed(getThreadInfo())
					&& !PostListUtil.isThreadForBuySale(getThreadInfo())
					&& !PostListUtil.isBlockReply(getThreadInfo())) {
					holder.btnPostQuote.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(mListener != null) {
									((PostListFragment)mListener).quoteForReply(v, post);
								}
							}
						});

					holder.btnPostQuote.setVisibility(View.VISIBLE);

					// Double-tap starts the same quote reply as the quote button, with its own analytics
					// label.
					holder.tvContent.setOnDoubleTapListener(new PostCellQuoteDoubleTapListener(this, holder, post));
				}
			}

			/* Buy/Sale Button in the Post Cell */
			if(getContext() != null && holder.btnBuySale != null && getThreadInfo() != null) {
				// The buy/sale button is for buy/sale threads only, and is hidden for banned posts
				// and the two listed groups.
				holder.btnBuySale.setVisibility(View.GONE);

				if(	"1".equals(getThreadInfo().getBuySale())
					&& !"1".equals(post.getBanPost())
					&& !ForumHelper.isSameGroup(post, "4")
					&& !ForumHelper.isSameGroup(post, "5")) {

					holder.btnBuySale.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(mListener != null) {
								((PostListFragment)mListener).showBuySaleList(post);
							}
						}
					});
					holder.btnBuySale.setVisibility(View.VISIBLE);
				}
			}

			// UWant Clan Title
			if (AppUtil.isUwantsApp() && holder.tvUserGroup != null
					&& post.getAuthor() != null
					) {
				holder.tvUserGroup.setText(TUtil.Null2Str( post.getAuthor().getGrouptitle() ));
			}


		} while(false); // End of do-while block
		}
		}


		// The first cell in the discuss app gets the thick divider; every other cell gets the thin
		// one.
		if (holder.dividerThick != null && holder.dividerThin != null) {
			if(AppUtil.isDiscussApp() && position == 0) {
				holder.dividerThick.setVisibility(View.VISIBLE);
				holder.dividerThin.setVisibility(View.GONE);
			}
			else {
				holder.dividerThick.setVisibility(View.GONE);
				holder.dividerThin.setVisibility(View.VISIBLE);
			}
		}


		final ViewGroup adContainer = holder.wrapperAdContainer;
		if(post != null && TUtil.Null2Str(post.getNumber()).length() > 0 && adContainer != null) {
			int targetPage = -1;

			try {
				// Post number "1" gives ad page 0. A number that does not parse is logged and
				// gives -1, and the ad step is skipped.
				targetPage = Integer.valueOf(post.getNumber()) - 1;

			} catch(Exception e) {
				TUtil.printException(e);
				targetPage = -1;
			}

			if(targetPage >= 0) {
				String gid = "";
				String fid = "";
				String fup = "";
				// Group, forum and parent-forum ids default to "" when navigation or a part of it
				// is missing.
				if (mNavigation != null) {
					gid = (mNavigation.getGroup() != null) ? ForumHelper.groupGidOrEmpty(mNavigation) : "";
					fup = (mNavigation.getFup() != null) ? TUtil.Null2Str(mNavigation.getFup().getFid()) : "";
					fid = (mNavigation.getForum() != null) ? ForumHelper.forumFidOrEmpty(mNavigation) : "";
				}


				TAdParam tAdParam = new TAdParam();
				tAdParam.setAdContainer(adContainer);
				tAdParam.setPageClassName("POST_LIST");
				tAdParam.setPosition(position);
				tAdParam.setGid(gid);
				tAdParam.setFid(fid);
				tAdParam.setFup(fup);
				tAdParam.setTid(getTid());
				if (getThreadInfo() != null && getThreadInfo().getAuthor() != null) {
					tAdParam.setAuthorId(getThreadInfo().getAuthor().getUid());
				}

				// The content URL is built from the tid and the page of this position, so the ad
				// unit is told which page it sits on.
				int targetPageByPosition = PostListUtil.getTargetPageByPosition(position);

				/*
				 * Set Content Url to target Ad Unit.
				 */
				tAdParam.setContentUrl(String.format("https://www.board.example/viewthread.php?tid=%s&page=%s",
						getTid(),
						targetPageByPosition)
						);

				/*
				 * IF Vpon setting, we need to check the config first and set the Neighboring Content Urls to it
				 */
				if (NWAdManager.getInstance(getContext()).isShowAdByPosition(tAdParam) == true) {
					tAdParam.setNeighboringContentUrls(
							NWAdManager.getNeighboringContentUrlsForPostList(getContext(), getTid(),
							mDataset, position, mTotalPosts)
							);

					/*
					 * Set the Vpon covered layout.
					 * e.g. Violation layout, Poll layout to let VponAd know the container is blocked mentioned above
					 */
					ArrayList<View> vponCoveredViews = new ArrayList<>(0);
					if (getVponCoveredViews() != null) {
						vponCoveredViews.addAll(getVponCoveredViews());
					}
					vponCoveredViews.add(holder.wrapperViolationHeader);
					vponCoveredViews.add(holder.majorContainer);
					vponCoveredViews.add(holder.pollingContainer);
					vponCoveredViews.add(holder.wrapperAdminSelectionContainer);
					tAdParam.setVponCoveredViews(vponCoveredViews);
				}

				/*
				 * If targetPageByPosition is included in the Google Ads Excluded Page Group, we just doesn't show ad to it.
				 */
				tAdParam.setGoogleAdsExcluded( isGoogleAdsExcluded( targetPageByPosition ) ) ;
				/*
				 * Set Google DFP Key Value Targeting if needed
				 */
				if (getThreadInfo() != null && getThreadInfo().getDfpKv() != null) {
					tAdParam.setDfpKvTargeting(getThreadInfo().getDfpKv());
				}

				// The LRU cache is passed in so the ad manager can reuse ad views, and views
				// dropped from it are recycled.
				NWAdManager.getInstance(getContext()).showAd(tAdParam, adViewCache);

			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflatedView;
		// View type 0 (no post loaded) inflates the dummy layout; both real types share the full
		// post cell.
		if( viewType == VIEW_NORMAL || viewType == VIEW_HEADER) {
			inflatedView = ForumHelper.inflateView(parent, R.layout.cell_post, parent, false);
		}
		else {
			inflatedView = ForumHelper.inflateView(parent, R.layout.cell_post_dummy, parent, false);
		}

		ViewHolder viewHolder = new ViewHolder(inflatedView);
		return viewHolder;
	}
	@Override
	public String getTextToShowInBubble(int pos) {
		// The fast-scroll bubble shows the 1-based post number: position 9 shows "10".
		return String.valueOf(pos+1);
	}

	public int getViewMode() {
		return mViewMode;
	}

	public boolean isAdminSelectionMode() {
		return mViewMode == VIEW_MODE_ADMIN_SELECTION;
	}

	public boolean isNormalBrowseMode() {
		return mViewMode == VIEW_MODE_BROWSE;
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
	}

	/*
	 * If a post with this pid is contained in the Admin Selected list, return True otherwise False.
	 *
	 * @param String pid
	 * @return boolean isSelected
	 */

	public boolean isAdminPostSelected(String pid) {
		// A linear scan comparing pids; a null pid, an empty list or no match gives false.
		if(AppUtil.isValidList(mAdminPostSelectedList)) {
			for(TPost post : mAdminPostSelectedList) {
				String tmpPid = post.getPid();
				if(tmpPid != null && tmpPid.equals(pid)) {
					TUtil.log("PostListAdapter", String.format("isAdminPostSelected(%s) found!", pid));
					return true;
				}
			}
		}
		return false;
	}

	public ArrayMap<Integer, Boolean> getGoogleAdBlockMap() {
		return mGoogleAdBlockMap;
	}

	public void setGoogleAdBlockMap(ArrayMap<Integer, Boolean> googleAdBlockMap) {
		mGoogleAdBlockMap = googleAdBlockMap;
	}

	/*
	 * @param targetPage : the target page
	 * @return boolean : true means the Google Ads should be ignore.
	 */
	public boolean isGoogleAdsExcluded(int targetPage) {
		// A missing, null or false entry for the page returns false, so ads are excluded only
		// where the map holds true.
		return (mGoogleAdBlockMap != null &&
				mGoogleAdBlockMap.get(targetPage) != null &&
				(mGoogleAdBlockMap.get(targetPage) == Boolean.TRUE) );
	}

	public boolean isImageLoadingAllowed() {
		return isImageLoadingAllowed;
	}

	public void setImageLoadingAllowed(boolean imageLoadingAllowed) {
		isImageLoadingAllowed = imageLoadingAllowed;
	}

	public boolean isAllowedToLoadImageForThisPid(String pid) {
		boolean isAllowed = false;

		// The global switch wins; only when it is off does the pid set matter, and a null pid is
		// never allowed.
		if(isImageLoadingAllowed) {
			isAllowed = true;
		}
		else {
			// Pids excluded from the auto load image setting may still load images
			if(pid != null && mImageLoadingAllowedExcludedListByPid != null
					&& mImageLoadingAllowedExcludedListByPid.contains(pid)) {
				isAllowed = true;
				TUtil.log("PostListAdapter", String.format( "isAllowedToLoadImageForThisPid pid[%s] ---> YES", pid));
			}
		}

		return isAllowed;
	}

	public void addPidForImageLoadingAllowed(String pid) {
			// Pids that fail AppUtil.isValidStr are ignored; adding a pid twice leaves the set
			// unchanged.
			if(mImageLoadingAllowedExcludedListByPid != null && AppUtil.isValidStr(pid)) {
				mImageLoadingAllowedExcludedListByPid.add(pid);
			}
	}

	public void clearAllPidsForImageLoadingAllowed() {
		if(mImageLoadingAllowedExcludedListByPid != null) {
			mImageLoadingAllowedExcludedListByPid.clear();
		}
	}

	public void clear() {
		// Evicting the cache recycles every cached ad view through entryRemoved before the posts
		// are dropped.
		clearAdViewCache();
		mTotalPosts = 1;
		mDataset.clear();
	}

	public void clearAdViewCache() {
		adViewCache.evictAll();
	}
    // Return the size of your dataset (invoked by the layout manager)
	@Override
    public int getItemCount() {
        return mTotalPosts;
    }

	@Override
	public long getItemId(int position) {
		// Falls back to -1 for unloaded positions. RecyclerView only uses these ids when stable
		// ids are turned on.
		TPost item = PostListUtil.getPostByPosition(position, mTotalPosts, mDataset);
		if(item == null) return -1;
		return item.hashCode();
	}

    @Override
    public int getItemViewType (int position) {
		TPost item = PostListUtil.getPostByPosition(position, mTotalPosts, mDataset);
		if(item == null) {
			return 0; // N/A case
		}
		else { // Has some data
			// Position 0 is always the header type when loaded; cells of the same type are
			// recycled into each other.
			return (position == 0)? VIEW_HEADER : VIEW_NORMAL;
		}

    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public View tvIsAuthor;
		public TextView tvUser;
		public ImageView imgUser;
		public SimpleWebView tvContent;
		public ImageView btnPullDownRight;
		public TextView tvPostNum;
		public TextView tvPostTime;
		public ViewGroup pollingContainer;
		public View subjectContainer;
		public ViewGroup rootSubject;
		public TouchRelativeLayout rootContent;
		public TextView tvQuotedList;
		public ImageView btnPostQuote;
		public ImageView btnBuySale;
		public ImageView btnFollow;
        public TextView tvFollow;
		// Bookmark icon for posts
		public ImageView imgBookmarkPost;
		// Rating display
		public ImageView imgRate;
		public ThreadHashTagsView threadHashTags;
		public ViewGroup wrapperWVcontent;
		// Layout for Violation Pre-read content
		public ViewGroup wrapperViolationRemind;
		// Layout for Violation Pre-read content - Post number + User banned
		public ViewGroup wrapperViolationHeader;
		public ImageView imgShowViolation;
		public TextView violation_tvPostNum;
		public TextView violation_tvPostByUser;
		public TextView tvViolationMessage;
		public ImageView imgLightBulb;
		public ViewGroup majorContainer;
		public ViewGroup btnShowViolation;
		public TextView tvShowViolation;
		public TextView tvUserGroup;
        public View dividerThick, dividerThin;
		public ViewGroup wrapperAdContainer; /* To tuck Advertising Unit */
		public ImageView imgHiddenReply;
		public ViewGroup wrapperAdminSelectionContainer;
		public ImageView imgAdminSelection;
        public View lySummary;
		public View lineView;
        /**
         * Replaced by a new bar on each bind that reaches showEngageBar's final steps.
         */
        public ForumLikeBarView engageBarView;
        public ViewGroup wrapperEngage;
		public ViewGroup header;
		public TextView violation_tvRemind;

        public ViewHolder(View v)
		{
			// findViewById returns null for any id missing from the inflated layout, which is why
			// bind code checks many of these fields before use.
			super(v);

            // UI Design
            tvIsAuthor = v.findViewById(R.id.tvIsAuthor);
            tvUser = v.findViewById(R.id.tvUser);
            imgUser = v.findViewById(R.id.imgUser);
            tvContent = v.findViewById(R.id.tvContent);
            btnPullDownRight = v.findViewById(R.id.btnPullDownRight);
            tvPostNum = v.findViewById(R.id.tvPostNum);
            tvPostTime = v.findViewById(R.id.tvPostTime);
            pollingContainer = v.findViewById(R.id.pollingContainer);
            dividerThick = v.findViewById(R.id.dividerThick);
            dividerThin = v.findViewById(R.id.dividerThin);
            subjectContainer = v.findViewById(R.id.wrapperPostSubject);
            wrapperAdContainer = (ViewGroup) v.findViewById(R.id.wrapperAdContainer);
			wrapperAdminSelectionContainer = (ViewGroup)v.findViewById(R.id.wrapperAdminSelectionContainer);
            imgAdminSelection = (ImageView)v.findViewById(R.id.imgAdminSelection);
            lySummary = v.findViewById(R.id.lySummary);
            lineView = v.findViewById(R.id.lineView);
            rootSubject = v.findViewById(R.id.rootSubject);
            rootContent = v.findViewById(R.id.rootContent);
            btnFollow = v.findViewById(R.id.btnFollow);
            tvFollow = v.findViewById(R.id.tvFollow);
            wrapperEngage = v.findViewById(R.id.wrapperEngage);
            header = v.findViewById(R.id.header);

			tvQuotedList = v.findViewById(R.id.tvQuotedList);
            imgBookmarkPost = v.findViewById(R.id.imgBookmarkPost);
            btnPostQuote = v.findViewById(R.id.btnPostQuote);
            btnBuySale = v.findViewById(R.id.btnBuySale);
            imgRate = v.findViewById(R.id.imgRate);
            wrapperWVcontent =  v.findViewById(R.id.wrapperWVcontent);
            wrapperViolationRemind = v.findViewById(R.id.wrapperViolationRemind);

            wrapperViolationHeader = v.findViewById(R.id.wrapperViolationHeader);
            imgShowViolation = v.findViewById(R.id.imgShowViolation);
            violation_tvPostNum = v.findViewById(R.id.violation_tvPostNum);
            violation_tvPostByUser = v.findViewById(R.id.violation_tvPostByUser);
            tvViolationMessage = v.findViewById(R.id.tvViolationMessage);
            imgLightBulb = v.findViewById(R.id.imgLightBulb);
            majorContainer = v.findViewById(R.id.majorContainer);
			btnShowViolation = v.findViewById(R.id.btnShowViolation);
			tvShowViolation = v.findViewById(R.id.tvShowViolation);
			tvUserGroup = v.findViewById(R.id.tvUserGroup);
			imgHiddenReply = v.findViewById(R.id.imgHiddenReply);

			// HashTags
			threadHashTags = (ThreadHashTagsView)v.findViewById(R.id.threadHashTags);




		}
    }

	public final void violation_hidePost(final ViewHolder holder, final TPost post, final int position, boolean needRemind) {
		if (getContext() == null) return;
		if (holder.majorContainer != null) holder.majorContainer.setVisibility(View.GONE);

		if (holder.wrapperViolationHeader != null) {
			holder.wrapperViolationHeader.setVisibility(View.VISIBLE);

			if (holder.violation_tvPostNum != null) {
				holder.violation_tvPostNum.setText(String.format("#%s", post.getNumber()));
			}

			if (holder.violation_tvPostByUser != null) {
				String text = String.format(getContext().getResources().getString(R.string.xd_postlist_violationPost_info),
						post.getAuthor().getUsername(),
						post.getDatelineStr());
				holder.violation_tvPostByUser.setText(text);
			}
		}

		// Case Normal Start
		if (holder.imgShowViolation != null && holder.btnShowViolation != null && needRemind == true) {
			holder.imgShowViolation.setVisibility(View.VISIBLE);
			holder.imgShowViolation.setImageResource(R.drawable.collapsed_yes);

			holder.btnShowViolation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getContext() == null) {
						return;
					}

					TUtil.log("PostListAdapter", "hideViolatioPost click on show violation");
					if (mListener != null) {
						((PostListFragment)mListener).onShowViolationButtonClick(post, position, false);	}
				}
			});
		} else {
			// Case Normal Else
			holder.imgShowViolation.setVisibility(View.INVISIBLE);
			holder.imgShowViolation.setOnClickListener(null);
		}

		if (holder.tvShowViolation != null) {
			String text;

			if (PostListUtil.isPostAuthorBlockedByMe(post)) {
				text = getContext().getString(R.string.xd_postlist_userBlacklist_blocked);
			} else {
				text = getContext().getString(R.string.xd_postlist_violationPost_hidden);
			}
			holder.tvShowViolation.setText(text);
		}
	}

	/**
	 * Shows the content. With needTremind it also shows the header, the HTML violation message if
	 * there is one, and a collapse button that calls the fragment with true; without it both the
	 * header and the reminder are hidden.
	 */
	public final void violation_showPost(final ViewHolder holder, final TPost post, final int position, boolean needTremind) {
		if (getContext() == null) return;
		if (holder.majorContainer != null) holder.majorContainer.setVisibility(View.VISIBLE);

		// Case Violation Content
		if (needTremind == true) {
			// Code Logics Wrapper
			if (holder.wrapperViolationHeader != null) {
				holder.wrapperViolationHeader.setVisibility(View.VISIBLE);

				if (holder.violation_tvPostNum != null) {
					holder.violation_tvPostNum.setText(String.format("#%s", post.getNumber()));
				}

				if (holder.violation_tvPostByUser != null) {
					String text = String.format(getContext().getResources().getString(R.string.xd_postlist_violationPost_info),
							post.getAuthor().getUsername(),
							post.getDatelineStr());

					holder.violation_tvPostByUser.setText(text);
				}
			}

			// The reminder appears only when the post carries a violation message, which is
			// rendered as HTML.
			if (holder.wrapperViolationRemind != null && post.getViolationMessage() != null) {
				holder.wrapperViolationRemind.setVisibility(View.VISIBLE);

				if (holder.tvViolationMessage != null) {
					holder.tvViolationMessage.setText(Html.fromHtml(post.getViolationMessage()));
				}
			}

			// Case Violation Is Visible Special Leftside Option
			if (holder.imgShowViolation != null && holder.btnShowViolation != null) {
				holder.imgShowViolation.setVisibility(View.VISIBLE);
				holder.imgShowViolation.setImageResource(R.drawable.collapsed_no);

				holder.btnShowViolation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (getContext() == null) {
							return;
						}

						TUtil.log("PostListAdapter", "showViolatioPost click on hide violation");
						if (mListener != null) {
							((PostListFragment)mListener).onShowViolationButtonClick(post, position, true);	}
					}
				});
			}
		} else {
			// Hide those layout if we don't have needTremind
			if (holder.wrapperViolationRemind != null) {
				holder.wrapperViolationRemind.setVisibility(View.GONE);
			}

			if (holder.wrapperViolationHeader != null) {
				holder.wrapperViolationHeader.setVisibility(View.GONE);
			}
		}

		if (holder.tvShowViolation != null) {
			String text;

			if (PostListUtil.isPostAuthorBlockedByMe(post)) {
				text = getContext().getString(R.string.xd_postlist_userBlacklist_blocked);
			} else {
				text = getContext().getString(R.string.xd_postlist_violationPost_hidden);
			}
			holder.tvShowViolation.setText(text);
		}
	}

	/**
	 * Collapses or expands a post that was automatically hidden after being reported.
	 */
	private void showHide_reportedPost(final ViewHolder holder, final TPost post, final int position) {
			// Toggles a reported post on its isReportPostAutoHidden flag. The header stays visible
			// in both states; collapsing offers a reveal (false) and expanding offers a collapse
			// (true). The label always reads the "hidden" text.
			if (getThreadInfo() == null || getContext() == null)
				return;
			boolean shouldHide;

			if(holder.tvPostNum != null) {
				holder.tvPostNum.setVisibility(Feature.UWANTS_SP23_DISMISS_AVATAR_ICON ? View.INVISIBLE : View.VISIBLE);
			}

			shouldHide = "1".equals(post.getIsReportPostAutoHidden());
			TUtil.log("PostListAdapter", String.format("showHide_reportedPost #%s shouldHide: %s", post.getNumber(), post.getIsReportPostAutoHidden()));
			if (shouldHide == true) {
				if (getContext() == null) return;
				if (holder.majorContainer != null) holder.majorContainer.setVisibility(View.GONE);
				// Header is show in purpose of Display the Post Number, UserName
				if (holder.wrapperViolationHeader != null) {
					holder.wrapperViolationHeader.setVisibility(View.VISIBLE);

					if (holder.violation_tvPostNum != null) {
						holder.violation_tvPostNum.setText(String.format("#%s", post.getNumber()));
					}
					if (holder.violation_tvPostByUser != null) {
						String text = String.format(getContext().getResources().getString(R.string.xd_postlist_violationPost_info),
								post.getAuthor().getUsername(),
								post.getDatelineStr());
						holder.violation_tvPostByUser.setText(text);
					}
				}


				// Case Normal Start
				if (holder.imgShowViolation != null && holder.btnShowViolation != null) {
					holder.imgShowViolation.setVisibility(View.VISIBLE);
					holder.imgShowViolation.setImageResource(R.drawable.collapsed_yes);

					holder.btnShowViolation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (getContext() == null) {
								return;
							}

							TUtil.log("PostListAdapter", "hideViolatioPost click on show violation");
							if (mListener != null) {
								((PostListFragment)mListener).onShowViolationButtonClick(post, position, false);	}
						}
					});
				} else {
					// Case Normal Else
					holder.imgShowViolation.setVisibility(View.INVISIBLE);
					holder.imgShowViolation.setOnClickListener(null);
				}

				if (holder.tvShowViolation != null) {
					holder.tvShowViolation.setText(getContext().getString(R.string.xd_postlist_violationPost_hidden));
				}
			}
			else {
				// Code Logics Wrapper

				if (getContext() == null) return;
				if (holder.majorContainer != null) holder.majorContainer.setVisibility(View.VISIBLE);
				// Header is show in purpose of Display the Post Number, UserName
				if (holder.wrapperViolationHeader != null) {
					holder.wrapperViolationHeader.setVisibility(View.VISIBLE);
					if (holder.violation_tvPostNum != null) {
						holder.violation_tvPostNum.setText(String.format("#%s", post.getNumber()));
					}
					if (holder.violation_tvPostByUser != null) {
						String text = String.format(getContext().getResources().getString(R.string.xd_postlist_violationPost_info),
								post.getAuthor().getUsername(),
								post.getDatelineStr());

						holder.violation_tvPostByUser.setText(text);
					}
				}

				// Case Violation Is Visible Special Leftside Option
				if (holder.imgShowViolation != null && holder.btnShowViolation != null) {
					holder.imgShowViolation.setVisibility(View.VISIBLE);
					holder.imgShowViolation.setImageResource(R.drawable.collapsed_no);

					holder.btnShowViolation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (getContext() == null) {
								return;
							}

							TUtil.log("PostListAdapter", "showViolatioPost click on hide violation");
							if (mListener != null) {
								((PostListFragment)mListener).onShowViolationButtonClick(post, position, true);	}
						}
					});
				}

				if (holder.tvShowViolation != null) {
					holder.tvShowViolation.setText(getContext().getString(R.string.xd_postlist_violationPost_hidden));
				}

			}


	}

	/**
	 * Collapses or expands a post that is shown as a water post.
	 */
	private void showHide_waterPost(final ViewHolder holder, final TPost post, final int position) {
		// Like the reported-post toggle, but driven by isWaterPostHidden. The header shows "author
		// : content" rendered as HTML with inline images, and the label is blank.
		if (getThreadInfo() == null || getContext() == null)
			return;
		boolean shouldHide;

		if(holder.tvPostNum != null) {
			holder.tvPostNum.setVisibility(Feature.UWANTS_SP23_DISMISS_AVATAR_ICON ? View.INVISIBLE : View.VISIBLE);
		}

		shouldHide = "1".equals(post.getIsWaterPostHidden());

		TUtil.log("PostListAdapter", String.format("showHide_waterpost #%s shouldHide: %s", post.getNumber(), post.getIsWaterPostHidden()));
		if (shouldHide == true) {
			if (getContext() == null) return;
			if (holder.majorContainer != null) holder.majorContainer.setVisibility(View.GONE);
			// Header is show in purpose of Display the Post Number, UserName
			if (holder.wrapperViolationHeader != null) {
				holder.wrapperViolationHeader.setVisibility(View.VISIBLE);

				if (holder.violation_tvPostNum != null) {
					holder.violation_tvPostNum.setText(String.format("#%s", post.getNumber()));
				}
				if (holder.violation_tvPostByUser != null) {
					String text = String.format("%s : %s",
							post.getAuthor().getUsername(),
							PostListUtil.convertPostContent(post.getContent()) );
					holder.violation_tvPostByUser.setText(HtmlUtils.fromHtml(getContext(),  text, new QuickReplyImageGetter(holder.violation_tvPostByUser), null));
				}
			}


			// Case Normal Start
			if (holder.imgShowViolation != null && holder.btnShowViolation != null) {
				holder.imgShowViolation.setVisibility(View.VISIBLE);
				holder.imgShowViolation.setImageResource(R.drawable.collapsed_yes);

				holder.btnShowViolation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (getContext() == null) {
							return;
						}

						TUtil.log("PostListAdapter", "hideViolatioPost click on show violation");
						if (mListener != null) {
							((PostListFragment)mListener).onShowViolationButtonClick(post, position, false);	}
					}
				});
			} else {
				// Case Normal Else
				holder.imgShowViolation.setVisibility(View.INVISIBLE);
				holder.imgShowViolation.setOnClickListener(null);
			}

			if (holder.tvShowViolation != null) {
				holder.tvShowViolation.setText("");
			}
		}
		else {
			// Code Logics Wrapper

			if (getContext() == null) return;
			if (holder.majorContainer != null) holder.majorContainer.setVisibility(View.VISIBLE);
			// Header is show in purpose of Display the Post Number, UserName
			if (holder.wrapperViolationHeader != null) {
				holder.wrapperViolationHeader.setVisibility(View.VISIBLE);
				if (holder.violation_tvPostNum != null) {
					holder.violation_tvPostNum.setText(String.format("#%s", post.getNumber()));
				}
				if (holder.violation_tvPostByUser != null) {
					String text = String.format("%s : %s",
							post.getAuthor().getUsername(),
							PostListUtil.convertPostContent(post.getContent()) );

					holder.violation_tvPostByUser.setText(HtmlUtils.fromHtml(getContext(),  text, new QuickReplyImageGetter(holder.violation_tvPostByUser), null));
				}
			}

			// Case Violation Is Visible Special Leftside Option
			if (holder.imgShowViolation != null && holder.btnShowViolation != null) {
				holder.imgShowViolation.setVisibility(View.VISIBLE);
				holder.imgShowViolation.setImageResource(R.drawable.collapsed_no);

				holder.btnShowViolation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (getContext() == null) {
							return;
						}

						TUtil.log("PostListAdapter", "showViolatioPost click on hide violation");
						if (mListener != null) {
							((PostListFragment)mListener).onShowViolationButtonClick(post, position, true);	}
					}
				});
			}

			if (holder.tvShowViolation != null) {
				holder.tvShowViolation.setText("");
			}

		}


	}

	/**
	 * @param post : the post to check
	 * @param isViolationMode : true when deciding how a banned or violating post is shown
	 * @return boolean :
	 */

	public final boolean shouldViewModeraterFunction(final TPost post, final boolean isViolationMode) {
		// Violation mode decides if a flagged post can be toggled: a banned post needs a
		// moderator, other flags and blocked authors allow it, and anything else is refused.
		// Non-violation mode gates the pull-down menu: flagged posts need a moderator and all
		// others pass.
		if(getContext() == null || getThreadInfo() == null) {
			return false;
		}

		if(isViolationMode) {
			if("1".equals(post.getBanPost())
					&& PostListUtil.isModerator(getThreadInfo()) == false) {
				return false;
			}

			else if(("1".equals(post.getBanPost())
				   			&& PostListUtil.isModerator(getThreadInfo()))
					|| post.isAuthorFIdBanned()
					|| AppUtil.isValidStr(post.getViolationMessage())
					|| (post.getAuthor() != null && ForumHelper.isSameGroup(post, "4") )
					|| ForumHelper.isSameGroup(post, "5") ) {
				return true;
			}

			/* Unifiy deal with this for both normal user and administrator. */
			if(PostListUtil.isPostAuthorBlockedByMe(post)) {
				return true;
			}

			return false;
		}
		else {
			if("1".equals(post.getBanPost())
				|| post.isAuthorFIdBanned()
				|| AppUtil.isValidStr(post.getViolationMessage())
				|| (post.getAuthor() != null && ForumHelper.isSameGroup(post, "4") )
				|| ForumHelper.isSameGroup(post, "5") ) {
				// Only moderators may use it on such posts
				return PostListUtil.isModerator(getThreadInfo());
			}
			else {
				return true;
			}
		}
	}

	public void setScrolledY(int scrolledY) {
		this.scrolledY = scrolledY;
	}

	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

	public int getScrolledY(){
		return scrolledY;
	}

	public int getScrollState(){
		return scrollState;
	}

	/**
	 * Transform mPostListImageMap To an arraylist of TAttachment
	 */
	public ArrayList<TAttachment> transformAllImagesFromImagesListToTAttachment() {
		// A null image map gives null rather than an empty list.
		if(this.mPostListImageMap == null) {
			return null;
		}

		ArrayList<TAttachment> result = new ArrayList<>();

		/* Apply the TreeMap to sort, since we might not be able to make sure this map is sorties or not*/
		TreeMap<Integer, ArrayList<TImage>> sortedMap = new TreeMap<>(mPostListImageMap);

		// Iterate through TreeMap entries and sort the page first
		for(Integer targetPage : sortedMap.keySet()) {
			if(mPostListImageMap.containsKey(targetPage)) {
				ArrayList<TImage> tempArrayList = mPostListImageMap.get(targetPage);
				for(TImage item : tempArrayList) {
					if (item == null) {continue ;}

					TAttachment eachImage = new TAttachment();
					eachImage.setFullPath(item.getFullpath());
					eachImage.setThumbPath(item.getThumbPath());

					eachImage.setLocationStr(item.getLocation());
					eachImage.setLatlng(item.getLatlng());
					eachImage.setShowLocation(AppUtil.isValidStr(item.getLocation()));
					result.add(eachImage);

				}
			}
		}

		return result;
	}

	public void setFilterAuthorId(String filterAuthorId) {
		mFilterAuthorId = filterAuthorId;
	}

	public String getFilterAuthorId() {
		return mFilterAuthorId;
	}

	public Context getContext() {
		return mContext;
	}

	public void setNavigation(TNavigation mNavigation) {
		this.mNavigation = mNavigation;
	}

	public void setTid(String tid) {
		this.mTid = tid;
	}


	public void setVponCoveredViews(ArrayList<View> mVponCoveredViews) {
		this.mVponCoveredViews = mVponCoveredViews;
	}

	public TNavigation getNavigation() {
		return mNavigation;
	}

	public String getTid() {
		return mTid;
	}



	public void setThreadInfo(TThread mThreadInfo) {
		this.mThreadInfo = mThreadInfo;
	}

	public ArrayList<View> getVponCoveredViews() {
		return mVponCoveredViews;
	}

	public TThread getThreadInfo() {
		return this.mThreadInfo;
	}

	public void setPostCellOnCustomLinkTouchedListener(final CustomLinkMovementMethod.OnLinkTouchedListener mListener) {
		this.mPostCellOnCustomLinkTouchedListener = mListener;
	}

	public CustomLinkMovementMethod.OnLinkTouchedListener getPostCellOnCustomLinkTouchedListener() {
		return mPostCellOnCustomLinkTouchedListener;
	}


	public final void setupAdminSelectionModeLayer(PostListAdapter.ViewHolder holder, TPost post) {
		// In selection mode selected posts get a dimmed layer and the "on" icon, and unselected
		// ones a clear layer and the "off" icon. Tapping the layer hands the post to the fragment
		// to update the selection.
		if(isAdminSelectionMode()) {
			holder.btnPullDownRight.setVisibility(View.INVISIBLE);

			if(isAdminPostSelected(post.getPid())){
				holder.wrapperAdminSelectionContainer.setBackgroundResource(R.color.layerDim);

				// Update Image
				holder.imgAdminSelection.setImageResource(R.drawable.boardmaster_hidepost_on);
			}
			else {
				// Remove MaskLayer
				holder.wrapperAdminSelectionContainer.setBackgroundResource(R.color.transparent);

				// Update Image
				holder.imgAdminSelection.setImageResource(R.drawable.boardmaster_hidepost_off);
			}

			// Show Admin Selection Layer
			holder.wrapperAdminSelectionContainer.setVisibility(View.VISIBLE);
			holder.wrapperAdminSelectionContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null) {
						((PostListFragment)mListener).updateAdminPost(post);
					}
				}
			});
		}
		else {
			// Hide Admin Selection Layer
			holder.btnPullDownRight.setVisibility(View.VISIBLE);
			holder.wrapperAdminSelectionContainer.setVisibility(View.GONE);
			holder.wrapperAdminSelectionContainer.setOnClickListener(null);
		}
	}

	public final void showEngageBar(TPost post, PostListAdapter.ViewHolder holder) {
		// Bails out without touching the wrapper when there is no context, post or wrapper, or
		// when the reaction feature is off.
		if(getContext() == null || post == null) return;
		if(holder.wrapperEngage == null) return;

		// First check if the option should be ON
		if(FeatureManager.shouldFeatureOn(getContext(), "post_reaction") == false) return;

		// Old bars are removed before a new one is added, so each bind leaves at most one bar.
		holder.wrapperEngage.removeAllViews();

		if(post.getPostReaction() == null) {
			holder.wrapperEngage.setVisibility(View.GONE);
			return;
		}

		// 0. Hide it directly if current thread is not allowed to be reacted ~
		if(Feature.ENABLE_POST_REACTION_ALLOWED_BY_FID && getThreadInfo() != null && !"1".equals(getThreadInfo().getAllowreaction())) {
			holder.wrapperEngage.setVisibility(View.GONE);
			return;
		}

		// Banned Post will not be able to be showed the engage bar
		if("1".equals(post.getBanPost())
			|| ForumHelper.isSameGroup(post, "4")
			|| ForumHelper.isSameGroup(post, "5")
			|| (AppUtil.isUwantsApp() && "1".equals(post.getAuthorFIdBanned())) ){
			holder.wrapperEngage.setVisibility(View.GONE);
			return;
		}

		holder.wrapperEngage.setVisibility(View.VISIBLE);
		holder.engageBarView = new ForumLikeBarView(getContext());
		holder.wrapperEngage.addView(holder.engageBarView);

		if(getContext() == null || holder.engageBarView == null) {
			return;
		}

		// The reaction tutorial is queued only in the discuss app and only while scrolling or
		// before any scroll.
		if((scrollState > RecyclerView.SCROLL_STATE_IDLE || scrolledY == -1)
				&& AppUtil.isDiscussApp() && getContext().getResources() != null) {
			 String tutorialContent = getContext().getResources().getString(R.string.xd_tutorial_postList_pushGG);
			 RatingManager.newInstance().addToPendingList(getContext(), holder.engageBarView, -1, "LikeGG", false, false, tutorialContent);

		}

		holder.engageBarView.setPost(post);
		holder.engageBarView.setCallbacks(mEngageBarViewCallbacks);

		if(mListener != null) {
			PostListFragment f = (PostListFragment)mListener;
			// If the fragment is waiting on a bar for this pid and that bar is no longer the one
			// shown, the reference is moved to the new bar so later updates reach the visible
			// view.
			if(f.mPendingEngageBarView != null
					&& f.mPendingEngageBarViewPid != null
					&& f.mPendingEngageBarViewPid.equals(post.getPid())
					&& f.mPendingEngageBarView != holder.engageBarView) {
				TUtil.logError(PostListFragment.TAG, String.format("mPendingEngageBarView (pid: %s) reference has been updated! [old: @%s -> new: @%s]",
						f.mPendingEngageBarViewPid,
						f.mPendingEngageBarView.hashCode(),
						holder.engageBarView.hashCode()));
				 f.mPendingEngageBarView = holder.engageBarView;
			}
		}
	}

	public final void decoHiddenReply(ViewGroup parent, ImageView hiddenReplyImageView,
								 TPost currentPost) {


		// The icon is reset first so a recycled cell never keeps the padlock of an earlier post.
		if(parent == null || hiddenReplyImageView == null || currentPost == null) return;

		//:::::::::: DEFAULT BASIC SETTING ::::::::::
		hiddenReplyImageView.setImageBitmap(null);
		hiddenReplyImageView.setVisibility(View.GONE);

		/* Nothing more to do when the hidden reply feature is off */
		if(!Feature.ENABLE_ADMIN_HIDDEN_REPLY) return;

		// 對任何使用者有Hide的文章一律hide背景
		parent.setBackgroundColor(ContextCompat.getColor( getContext(), R.color.transparent));

		/*
		 * Disabled if the Hidden Reply feature is not allowed
		 */
		if(!ForumAdminUtil.isHiddenReplyFeatureAllowed(getContext()) ) {
			return;
		}
		/*
		 * Show Padlock for hidden replies other than the first post
		 */
		if( (AppUtil.isValidStr(getFilterAuthorId()) && !PostListUtil.isAuthor(getThreadInfo(), currentPost.getAuthor()))
				|| !"1".equals(currentPost.getNumber()) )
		{

			if( "1".equals(currentPost.getHiddenReply() ) ) {
				Bitmap bitmap = ImageUtil.getBitmapFromResources(hiddenReplyImageView.getContext(), R.drawable.ico_hide, false);
				hiddenReplyImageView.setImageBitmap(bitmap);
				hiddenReplyImageView.setVisibility(View.VISIBLE);
				parent.setBackgroundColor(
						ContextCompat.getColor(getContext(), R.color.postlist_admin_hidden_post_bg));
				return;

			}
		}
	}

	public void destroy() {
		// Clears the shared collections, which also empties the caller's copies, then nulls
		// references. After this getContext() is null, so later binds return at once.
		if(mDataset != null) {
			mDataset.clear();
		}
		if(mPostListImageMap != null) {
			mPostListImageMap.clear();
		}
		if(mAdminPostSelectedList != null) {
			mAdminPostSelectedList.clear();
		}
		if(mImageLoadingAllowedExcludedListByPid != null) {
			mImageLoadingAllowedExcludedListByPid.clear();
		}

		clearAdViewCache();
		adViewCache = null;
		mAdminPostSelectedList = null;
		mImageLoadingAllowedExcludedListByPid = null;
		mPostListImageMap = null;
		mDataset = null;
		mPostCellOnCustomLinkTouchedListener = null;
		mListener = null;
		mVoteChoiceListener = null;
		mThreadInfo = null;
		mNavigation = null;
		mTid = null;
		mContext = null;
	}

	/**
	 * Marker type for mListener; the adapter itself casts it to PostListFragment.
	 */
	public interface OnPostListAdapterEventListener {

	}

	/** Hears which action a post's cell was touched for. */
	public interface OnItemClickListener extends OnPostListAdapterEventListener {
		/**
		 * Receives the touched post and a string naming the action.
		 */
		void onTouched(TPost selectedPost, String action);
	}

	/**
	 * A dialog button listener that takes one tap per TIMEOUT_MS: a second tap within that time
	 * finds its button disabled until the time is over. With dismissOnClick the dialog closes on
	 * the first tap.
	 */
	public static class TimeoutOnclick implements View.OnClickListener {
		/**
		 * A tap at t=0 is accepted. A tap at t=400 is refused, and its button is disabled and
		 * re-enabled after the remaining 600 ms.
		 */
		public static final long TIMEOUT_MS = 1000L;
		public final AlertDialog mDialog;
		public final boolean mDismissOnClick;
		public long mLastClickTime = 0L;

		public TimeoutOnclick(AlertDialog dialog, boolean dismissOnClick) {
			mDialog = dialog;
			mDismissOnClick = dismissOnClick;
		}

		@Override
		public void onClick(final View v) {
			long now = System.currentTimeMillis();
			// Refused taps leave mLastClickTime unchanged, so the window always runs from the last
			// accepted tap; the first tap passes because the start value is 0.
			if (now - mLastClickTime < TIMEOUT_MS) {
				v.setEnabled(false);
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, TIMEOUT_MS - (now - mLastClickTime));
				return;
			}
			mLastClickTime = now;
			// The dialog is dismissed only on an accepted tap, and only when dismissOnClick was
			// set and a dialog was given.
			if (mDismissOnClick && mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
}
