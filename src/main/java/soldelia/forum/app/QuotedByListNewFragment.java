/*
 * Shows, in a full-screen dialog, the posts of a thread that quote one given post, with the quoted
 * post pinned in a sticky section above the list. onViewCreated reads the thread id and quoted
 * post id from the arguments and lets the bundle kept in the view model override them. It then
 * either requests the first page over the network or rebuilds the list from the restored posts.
 * notifyUpdateAdapter wraps a QuotedListAdapter in a HeaderViewAdpater, fills the sticky section
 * through addHeaderPostSectionView, and scrolls to the last row once that section has been
 * measured. decoQuotedPostView renders every row and the sticky section; its popup menu leads
 * through checkIfPostReplyAllowed or checkIfReportPostAllowed to the reply or report screens,
 * which read the thread info and navigation stored from the network response.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.HeaderViewAdpater;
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
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Its fields are public and shared by the lifecycle callbacks, the network callback, the adapter
 * and the view listeners. Most methods return early when getLifecycleActivity() or getView() is
 * null, because network, layout and delayed callbacks can run after the fragment has lost its
 * activity or view.
 */
public class QuotedByListNewFragment extends FullScreenDialogFragment {
    public static final String TAG = QuotedByListNewFragment.class.getSimpleName();

    /**
     * Argument keys that newInstance writes and onViewCreated reads.
     */
    public static final String KEY_BUNDLE_QUOTE_PID = "KEY_BUNDLE_QUOTE_PID";
    public static final String KEY_BUNDLE_TID = "KEY_BUNDLE_TID";

    /**
     * Keys of the bundle handed to saveBundleViewModel in onSaveInstanceState and read back from
     * getSavedBundleFromViewModel in onViewCreated.
     */
    public static final String KEY_SAVE_QUOTE_LIST = "KEY_SAVE_QUOTE_LIST";
    public static final String KEY_SAVE_TID        = "KEY_SAVE_TID";
    public static final String KEY_SAVE_QUOTE_PID  = "KEY_SAVE_QUOTE_PID";
    public static final String KEY_SAVE_PAGE       = "KEY_SAVE_PAGE";
    public static final String KEY_SAVE_PID_TO_REPLY = "KEY_SAVE_PID_TO_REPLY";
    public static final String KEY_BUNDLE_GA_FROM = "KEY_BUNDLE_GA_FROM";

    /**
     * The adapter is built over this same list instance, so posts appended here appear once
     * notifyUpdateAdapter rebuilds the adapter. Element 0 becomes mFirstQuotedPost, the post
     * pinned in the sticky section.
     */
    public ArrayList<TPost> mListQuoted = new ArrayList<TPost>();

    public String tid;
    public String quotePid;
    /**
     * -1 means no request has started yet. onViewCreated fetches only while the list is empty and
     * page is below 0, and it sets page to 1 before the request. A restore with page 1 and an
     * empty list therefore rebuilds the adapter instead of fetching again.
     */
    public int page = -1;
    public String pid_to_reply = "";

    /**
     * Both stay null until the first response that carries a thread. The permission checks,
     * gotoQuotePost, gotoReportPost and generalLog_NewThreadOrPostWarning read them.
     */
    public TNavigation mNavigation;
    public TThread mThreadInfo;

    // Views
    public PagingRecyclerView rvQuotedList;
    public LinearLayoutManager mLayoutManager;
    public QuotedListAdapter mQuotedListAdapter;
    public HeaderViewAdpater mHeaderViewAdpater;

    public View dimLayer;
    public View mStickyPostSection;
    /**
     * Measured pixel height of the sticky section. It stays 0 until addHeaderPostSectionView
     * records it. scrollToBottom uses it as the scroll offset, and the scroll listener compares
     * scrolledY against it.
     */
    public int mStickyFirstQuotedPostSectionHeight = 0;

    /**
     * Captured once by notifyUpdateAdapter from element 0 of mListQuoted, then rendered into the
     * sticky section.
     */
    public TPost mFirstQuotedPost;

    /**
     * ForumHelper.bundleWithTwoStrings pairs each key with the value that follows it, so quotePid
     * is stored under KEY_BUNDLE_QUOTE_PID and tid under KEY_BUNDLE_TID.
     */
    public static QuotedByListNewFragment newInstance(String tid, String quotePid) {
        Bundle bundle = ForumHelper.bundleWithTwoStrings(KEY_BUNDLE_QUOTE_PID, quotePid, KEY_BUNDLE_TID, tid);
        QuotedByListNewFragment dialog = new QuotedByListNewFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops EventBus from delivering events while no views exist; onStart
        // or onResume registers the fragment again.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart and onResume both run this registration, so the isRegistered check keeps a
        // single registration. registerSticky also delivers the most recent sticky event of each
        // handled type right away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState){
        super.onSaveInstanceState(outState);

        // The state goes into a bundle held by the view model rather than into outState, and
        // onViewCreated reads it back. The list is stored as Serializable, so every TPost in it
        // must be serializable for the bundle to hold it.
        Bundle saveBundle = new Bundle();
        saveBundle.putSerializable(KEY_SAVE_QUOTE_LIST, mListQuoted);
        saveBundle.putString(KEY_SAVE_TID, tid);
        saveBundle.putString(KEY_SAVE_QUOTE_PID, quotePid);
        saveBundle.putInt(KEY_SAVE_PAGE, page);
        saveBundle.putString(KEY_SAVE_PID_TO_REPLY, pid_to_reply);
        saveBundleViewModel(saveBundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quoted_by_list_sp37, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 1. Get arguments
        if (getArguments() != null) {
            // The arguments give the initial ids; any value found in the saved bundle below
            // replaces them.
            if (getArguments().containsKey(KEY_BUNDLE_TID)) {
                tid = getArguments().getString(KEY_BUNDLE_TID);
            }
            if (getArguments().containsKey(KEY_BUNDLE_QUOTE_PID)) {
                quotePid = getArguments().getString(KEY_BUNDLE_QUOTE_PID);
            }
        }

        // When no saved bundle exists, getSavedBundleFromViewModel returns null and only the
        // argument values apply. Otherwise each key present restores its field, so a recreated
        // fragment keeps its list, page and ids without a new request.
        initBundleViewModel(this);
        Bundle getSaveBundle = getSavedBundleFromViewModel();
        if (getSaveBundle != null) {
            if (getSaveBundle.containsKey(KEY_SAVE_QUOTE_LIST)) {
                // Unchecked cast of the list that onSaveInstanceState stored under this key.
                mListQuoted = (ArrayList<TPost>) getSaveBundle.getSerializable(KEY_SAVE_QUOTE_LIST);
            }
            if (getSaveBundle.containsKey(KEY_SAVE_TID)) {
                tid = getSaveBundle.getString(KEY_SAVE_TID);
            }
            if (getSaveBundle.containsKey(KEY_SAVE_QUOTE_PID)) {
                quotePid = getSaveBundle.getString(KEY_SAVE_QUOTE_PID);
            }
            if (getSaveBundle.containsKey(KEY_SAVE_PAGE)) {
                page = getSaveBundle.getInt(KEY_SAVE_PAGE);
            }
            if (getSaveBundle.containsKey(KEY_SAVE_PID_TO_REPLY)) {
                pid_to_reply = getSaveBundle.getString(KEY_SAVE_PID_TO_REPLY);
            }

        }

        // Reset all checking data
        RatingManager.newInstance().resetAllCheckingData();

        // 2. Find the layout
        mStickyPostSection = view.findViewById(R.id.stickyFirstQuotedPostSection);
        rvQuotedList = (PagingRecyclerView) view.findViewById(R.id.rvQuotedList);
        // The item touch listener throttles repeated taps on rows; the scroll listener shows and
        // hides the sticky section.
        rvQuotedList.addOnItemTouchListener(mRecyclerItemClickListener);
        rvQuotedList.addOnScrollListener(mStickyPostSectionsOnScrollListener);

        // 3. Fetching post content via network
        if (mListQuoted.isEmpty() && page < 0) {
            // First-creation path. mQuotedListAdapter is cleared so scrollToBottom does nothing
            // until notifyUpdateAdapter builds a new adapter, and page becomes 1 so later calls of
            // onViewCreated will not start a second request.
            mListQuoted = new ArrayList<>();
            mQuotedListAdapter = null;
            page = 1;
            if (getLifecycleActivity() != null) {
                TUtil.log(TAG, ForumHelper.newBuilderFromString("getQuotedList_nextPage page ")
                        .append(page).toString());
                // The request passes tid, the page number as a string (page 1 gives "1"), quotePid
                // and "list"; the other positional strings are sent exactly as written.
                TPhoneService.newInstance(getLifecycleActivity()).getPostList_withQuotePid(
                        new Response.Listener<TPostListWrapper>() {
                            @Override
                            public void onResponse(TPostListWrapper wrapper) {
                                // The response can arrive after the fragment has left its
                                // activity; in that case nothing is touched.
                                if (getLifecycleActivity() == null)
                                return;
                                // Only a wrapper with a non-null post list fills the list. Any
                                // other response just ends the loading state of the list view.
                                if (wrapper != null && wrapper.getPost() != null) {

                                    // The thread and its navigation are stored before the rows are
                                    // rendered, so that the popup's reply checks see them.
                                    if (wrapper.getThread() != null) {
                                        setThreadInfo(wrapper.getThread());
                                        if (wrapper.getThread().getNavigation() != null) {
                                            setNavigation(wrapper.getThread().getNavigation());
                                        }
                                    }
                                    // Order matters: notifyUpdateAdapter creates the adapter and
                                    // layout manager that scrollToBottom needs. If the view is not
                                    // laid out yet, the adapter is attached later, and
                                    // addHeaderPostSectionView scrolls again after it measures the
                                    // sticky section.
                                    mListQuoted.addAll(wrapper.getPost());
                                    notifyUpdateAdapter();
                                    scrollToBottom();
                                    // The screen-view event is logged only after a response that
                                    // carried posts.
                                    GAHelper.log_quote_list_Screen_View(getLifecycleActivity(),
                                            GAHelper.getGa_from(), tid, quotePid);

                                } else {
                                    rvQuotedList.completeLoadingPage();

                                }
                            }
                        },
                        new ToastErrorListener(getLifecycleActivity()) {
                            // The override adds nothing and returns the superclass result.
                            public boolean handleErrorResponse(VolleyError error) {
                                return super.handleErrorResponse(error);
                            }
                        },
                        tid,
                        ForumHelper.appendIntString(new StringBuilder(), page, ""),
                        "",
                        "999",
                        "",
                        "",
                        "",
                        quotePid,
                        "list");
            }
        }
        else {
            // The list was restored, so the adapter and sticky section are rebuilt without a
            // network request.
            notifyUpdateAdapter();
        }

        dimLayer = view.findViewById(R.id.dimLayer);
        // A tap on the dim area hides it and posts RemovePostFragmentActionMsg with null as the
        // request to close this fragment.
        dimLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getLifecycleActivity() == null) return;
                dimLayer.setVisibility(View.GONE);
                EventBus.getDefault().post(new ContentActivity.RemovePostFragmentActionMsg(null));
            }
        });
        // After 400 ms the dim layer appears and fades its background from the first color in
        // trans to the second over 300 ms. The delayed task checks again for the activity and
        // view, because either can be gone by then.
        if (getLifecycleActivity() != null && getView() != null && dimLayer != null) {
            dimLayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLifecycleActivity() == null
                    || getView() == null)
                        return;
                    if (dimLayer != null) {
                        dimLayer.setVisibility(View.VISIBLE);
                        dimLayer.setBackgroundDrawable(trans);
                        trans.startTransition(300);
                    }
                }
            }, 400);
        }
    }

    /**
     * onItemClick returns false after throttling the listener. In portrait it calls
     * AppUtil.stopClickAfterWhile on the listener; in landscape it only resets it.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position) {
            // Prevent double click on the cell
            if (DeviceUtil.isPortraitMode(getLifecycleActivity())) {
                AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
            }
            else {
                mRecyclerItemClickListener.reset();
            }
            return false;
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            // Returns true when the fragment has no activity and false otherwise.
            if (getLifecycleActivity() == null) {
                return true;
            }
            return false;
        }
    });

    /**
     * scrollToPositionWithOffset puts the top of the chosen item that many pixels below the top of
     * the list. With 5 items and a 120 px sticky section, item 4 lands 120 px down, just under the
     * section. The item count comes from the inner QuotedListAdapter, not from the
     * HeaderViewAdpater that wraps it.
     */
    public void scrollToBottom() {
        int lastItem;
        if (mQuotedListAdapter != null) {
            if (mLayoutManager != null) {
                int itemCount = mQuotedListAdapter.getItemCount();
                lastItem = -1;
                // With an empty adapter lastItem stays -1, no scroll happens, and only the log
                // line runs.
                if (itemCount > 0) {
                    lastItem = itemCount - 1;
                    mLayoutManager.scrollToPositionWithOffset(lastItem, mStickyFirstQuotedPostSectionHeight);
                }
                TUtil.log(TAG, String.format("scrollToBottom() scroll to floor: %s (data size: %s)", lastItem, itemCount));
            }
        }
    }
    
    /**
     * Reads the same list object as mListQuoted. Each row is drawn by decoQuotedPostView, and
     * position 0 gets the first-post layout.
     */
    public class QuotedListAdapter extends RecyclerView.Adapter<ViewHolder> {
        public Context context;
        public ArrayList<TPost> mPostList;

        public QuotedListAdapter(Context context, ArrayList<TPost> mPostList) {
            this.context = context;
            this.mPostList = mPostList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewholder = null;
            View cellView = LayoutInflater.from(context).inflate(R.layout.cell_quote_list, parent, false);
            viewholder = new ViewHolder(cellView);
            return viewholder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewholder, final int position) {
            // On an empty list or a null post the method returns without binding, so a recycled
            // view keeps whatever it showed before.
            if (viewholder == null)
                return;

            /** Check array size */
            if (mPostList == null || mPostList.isEmpty())
                return;

            /** Retrieve post */
            TPost post = mPostList.get(position);
            if (post == null)
                return;

            /** Setup post */
            boolean isFirst = (position == 0);
            // position 0 is the quoted post itself: its row shows how many times it was quoted and
            // has no popup button. Every other position is a quoting post.
            decoQuotedPostView(viewholder.cellQuoteList, post, isFirst);
        }

        @Override
        public int getItemCount() {
            // A null list reports 0 items.
            return mPostList != null ? mPostList.size() : 0;
        }
    }

    /**
     * decoQuotedPostView looks up every child view by id on its own, so binding passes only
     * cellQuoteList from the holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View cellQuoteList;
        public ImageView imgAvatar;
        public PostImageGridListView imgList;
        public View line_divider;

        // Authored by
        public ViewGroup wrapperAuthorDivider;

        // Quoted by
        public ImageView btnPullDownRight;

        public ImageView imgQuoteOpen;
        public ImageView imgQuoteClose;

        public ViewHolder(View cellView) {
            super(cellView);
            // cellQuoteList is the child with id cellQuoteList inside the inflated cell;
            // decoQuotedPostView searches within it.
            this.cellQuoteList = (View) cellView.findViewById(R.id.cellQuoteList);
            this.imgAvatar     = (ImageView) cellView.findViewById(R.id.imgAvatar);
            TextView tvPostPos      = (TextView) cellView.findViewById(R.id.tvPostPos);
            TextView tvUserName     = (TextView) cellView.findViewById(R.id.tvUserName);
            TextView tvTime         = (TextView) cellView.findViewById(R.id.tvTime);
            TextView tvAuthor_count = (TextView) cellView.findViewById(R.id.tvAuthor_count);
            TextView tvQuoted_count = (TextView) cellView.findViewById(R.id.tvQuoted_count);
            this.imgList       = (PostImageGridListView) cellView.findViewById(R.id.imgList);
            this.line_divider  = (View) cellView.findViewById(R.id.line_divider);
            this.wrapperAuthorDivider = (ViewGroup) cellView.findViewById(R.id.wrapperAuthorDivider);
            this.btnPullDownRight    = (ImageView) cellView.findViewById(R.id.btnPullDownRight);
            this.imgQuoteOpen        = (ImageView) cellView.findViewById(R.id.imgQuoteOpen);
            this.imgQuoteClose       = (ImageView) cellView.findViewById(R.id.imgQuoteClose);
            SimpleWebView tvContent  = (SimpleWebView) cellView.findViewById(R.id.tvContent);

        }
    }

    /**
     * The two layers of trans, which the dim layer fades between; the transition is created once
     * and used once per view creation.
     */
    public ColorDrawable[] color = {new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(Color.parseColor("#88808080"))};
    public TransitionDrawable trans = new TransitionDrawable(color);

    /**
     * Tracks how far the list has scrolled and toggles the sticky section. Scrolling down past the
     * first row slides it away; scrolling up restores it. Scrolling back to the very top hides it,
     * because the first row then shows the same post.
     */
    public RecyclerView.OnScrollListener mStickyPostSectionsOnScrollListener = new RecyclerView.OnScrollListener() {
        // Starts at -1 so that a callback with dy 0 before any real scroll matches the check
        // below; RecyclerView sends such a callback after a layout pass. After a later scroll of
        // +30 the value is 29.
        public int scrolledY = -1;
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mStickyPostSection == null) {
                return;
            }
            // Every dy is added, including the small ones that the ±5 thresholds ignore, so
            // scrolledY follows the total offset.
            scrolledY += dy;
            final int firstVisibleItem = RecyclerViewPositionHelper.createHelper(recyclerView).findFirstVisibleItemPosition();


            // Sets the initial visibility: hidden when the first row is on screen, shown
            // otherwise.
            if (scrolledY == -1
            && dy == 0) {
                if (firstVisibleItem == 0) {
                    mStickyPostSection.setVisibility(View.GONE);
                }
                else {
                    mStickyPostSection.setVisibility(View.VISIBLE);
                }
            }

            // Movements under 5 px either way leave the visibility unchanged, which keeps tiny
            // jitter from toggling the section.
            if (dy >= 5) {
                if (firstVisibleItem == 0) {
                    // Still near the top of the list, hide the sticky post section
                    mStickyPostSection.clearAnimation();
                    // While the first row is visible, the section is hidden at once only when
                    // scrolledY is still under its measured height. For example, with a 120 px
                    // height and scrolledY at 60, the section hides; nothing happens before the
                    // height is known.
                    if (mStickyFirstQuotedPostSectionHeight > 0
                    && scrolledY < mStickyFirstQuotedPostSectionHeight) {
                        mStickyPostSection.setVisibility(View.GONE);
                    }
                }
                else {
                    // Go down, then hide the view
                    if (mStickyPostSection != null
                            && mStickyPostSection.getVisibility() != View.GONE
                            && getLifecycleActivity() != null) {

                        TUtil.log(TAG, "hideStickyPostSection");
                        // The slide_up animation runs for 200 ms, and GONE is applied 200 ms later
                        // so the view stays visible until the animation ends.
                        Animation slideDown = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_up);
                        slideDown.setDuration(200);
                        mStickyPostSection.startAnimation(slideDown);
                        mStickyPostSection.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mStickyPostSection.setVisibility(View.GONE);
                            }
                        }, 200);
                    }
                }
            }
            else if (dy <= -5) {
                // Go up, then show the view
                if (firstVisibleItem == 0) {
                    // User is going to the top of the list, hide the sticky post section
                    View topView = recyclerView.getChildAt(0);
                    // Only when the first child's top is exactly 0, meaning the list sits at its
                    // very top, is scrolledY reset to 0 and the section hidden.
                    if (topView.getTop() == 0) {
                        scrolledY = 0;
                        mStickyPostSection.setVisibility(View.GONE);
                    }
                    mStickyPostSection.clearAnimation();
                }
                else {
                    // Scrolling up deep in the list makes the section visible at once while
                    // slide_down plays over 300 ms; the visibility check keeps the animation from
                    // restarting.
                    if (mStickyPostSection != null
                            && mStickyPostSection.getVisibility() != View.VISIBLE
                            && getLifecycleActivity() != null) {
                        TUtil.log(TAG, "showStickyPostSection");
                        Animation slideDown = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_down);
                        slideDown.setDuration(300);
                        mStickyPostSection.startAnimation(slideDown);
                        mStickyPostSection.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Logs the measured height, first visible position, top of the first child and running
            // offset on every callback.
            View topView = recyclerView.getChildAt(0);
            TUtil.logError(TAG, String.format("mStickyPostSectionsOnScrollListener mStickyFirstQuotedPostSectionHeight: %s, firstVisibleItem #%s, 1st Cell TOP: %s, scrolledY: %s, dy: %s", mStickyFirstQuotedPostSectionHeight, firstVisibleItem, topView.getTop(), scrolledY, dy));
        }
    };

    /**
     * Renders mFirstQuotedPost into the sticky section, makes the section visible, and waits for
     * layout passes to measure it.
     */
    public final void addHeaderPostSectionView() {
        if (getLifecycleActivity() == null)
            return;

        View cellHeaderView  = mStickyPostSection;
        if (getLifecycleActivity() != null && mFirstQuotedPost != null && cellHeaderView != null) {
            decoQuotedPostView(cellHeaderView, mFirstQuotedPost, true);
        }
        if (mStickyPostSection != null) {
            mStickyPostSection.setVisibility(View.VISIBLE);
            // The listener runs on every layout pass until it removes itself. If the content has
            // more than 2 lines, it limits the content to 2 lines with an ending ellipsis, which
            // triggers another layout. Only a pass that reports 2 lines or fewer records the
            // height and scrolls.
            mStickyPostSection.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {

                    if (getLifecycleActivity() == null) {
                        removeOnGlobalLayoutListener();
                        return;
                    }

                    if (mStickyPostSection != null) {
                        int cellHeight = mStickyPostSection.getMeasuredHeight();
                        // A height of 0 means the section is not measured yet, so the listener
                        // waits for the next pass.
                        if (cellHeight > 0) {
                            SimpleWebView tvContent = (SimpleWebView) mStickyPostSection.findViewById(R.id.tvContent);
                            if (tvContent != null && tvContent.getLineCount() > 2) {
                                tvContent.setSingleLine(false);
                                tvContent.setEllipsize(TextUtils.TruncateAt.END);
                                tvContent.setMaxLines(2);
                            }
                            else {
                                removeOnGlobalLayoutListener();
                                // The final height is stored before scrollToBottom runs, so the
                                // last row is placed just below the section.
                                mStickyFirstQuotedPostSectionHeight = cellHeight;
                                scrollToBottom();
                            }
                            TUtil.log(TAG, String.format("addHeaderPostSectionView mStickyPostSection cellHeight: %s content size: %s [Lines: %s]", cellHeight, tvContent.getText().length(), tvContent.getLineCount()));
                        }
                    }
                }

                // Removes this listener from the section's current tree observer.
                private void removeOnGlobalLayoutListener() {
                    if (mStickyPostSection != null
                    && mStickyPostSection.getViewTreeObserver() != null) {
                        mStickyPostSection.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Shared by the adapter rows and the sticky section. Every child is looked up by id inside
     * cellQuoteList, and a missing child only skips its own part of the rendering.
     */
    public final void decoQuotedPostView(View cellQuoteList, final TPost post, boolean isFirst) {
        if (getLifecycleActivity() == null
                || getView() == null
                || cellQuoteList == null
                || post == null)
            return;

        View cellView = cellQuoteList;
        final ImageView imgAvatar = (ImageView) cellView.findViewById(R.id.imgAvatar);
        TextView tvPostPos = (TextView) cellView.findViewById(R.id.tvPostPos);
        TextView tvUserName = (TextView) cellView.findViewById(R.id.tvUserName);
        TextView tvTime = (TextView) cellView.findViewById(R.id.tvTime);
        TextView tvAuthor_count = (TextView) cellView.findViewById(R.id.tvAuthor_count);
        TextView tvQuoted_count = (TextView) cellView.findViewById(R.id.tvQuoted_count);
        PostImageGridListView imgList = (PostImageGridListView) cellView.findViewById(R.id.imgList);
        View line_divider = (View) cellView.findViewById(R.id.line_divider);
        final ViewGroup wrapperAuthorDivider = (ViewGroup) cellView.findViewById(R.id.wrapperAuthorDivider);
        final ImageView btnPullDownRight = (ImageView) cellView.findViewById(R.id.btnPullDownRight);
        final ImageView imgQuoteOpen = (ImageView) cellView.findViewById(R.id.imgQuoteOpen);
        final ImageView imgQuoteClose = (ImageView) cellView.findViewById(R.id.imgQuoteClose);

        SimpleWebView tvContent = (SimpleWebView) cellView.findViewById(R.id.tvContent);

        // 1. Deco user name
        if (tvUserName != null)
            tvUserName.setText(post.getAuthor() != null ? post.getAuthor().getUsername() : "");

        // 2. Deco user avatar
        if (getLifecycleActivity() != null
                && imgAvatar != null
                && post.getAuthor() != null) {
            // A missing avatar URL becomes an empty string. Glide then loads it as a
            // centre-cropped bitmap with a result disk cache and shows noavatar_circle until the
            // bitmap arrives.
            String avatarURL = (post.getAuthor().getAvatarThumb() != null) ? post.getAuthor().getAvatarThumb() : "";
            final String uid = post.getAuthor().getUid();
            final String imageURL = avatarURL;

            // Passing the application context ties the Glide request to the application's
            // lifecycle rather than to this fragment's.
            Glide.with(getLifecycleActivity().getApplicationContext())
                    .load(avatarURL)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.noavatar_circle)
                    .into(new BitmapImageViewTarget(imgAvatar) {
                              @Override
                              public void setResource(Bitmap resource) {
                                  // setResource is overridden to draw the bitmap as a circle. A
                                  // null bitmap, or one that arrives after detachment, leaves the
                                  // placeholder in place.
                                  if (resource != null
                                  && getLifecycleActivity() != null
                                  && getResources() != null) {
                                      RoundedBitmapDrawable circularBitmapDrawable =
                                              RoundedBitmapDrawableFactory.create(getResources(), resource);
                                      circularBitmapDrawable.setCircular(true);

                                      imgAvatar.setImageDrawable(circularBitmapDrawable);
                                  }
                              }
                    });
            // A tap on the avatar opens the author's profile and passes the uid, the avatar URL
            // and the avatar view.
            imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NaviManager.viewUserProfile(getLifecycleActivity(), uid, imageURL, imgAvatar);
                }
            });
        }

        // 4. Deco date
        if (tvTime != null)
            tvTime.setText(post.getDatelineStr());

        // The author and quote-count area is styled only when all seven of its views exist in this
        // cell.
        if (wrapperAuthorDivider != null
        && tvAuthor_count != null
        && line_divider != null
        && tvQuoted_count != null
        && btnPullDownRight != null
        && imgQuoteOpen != null
        && imgQuoteClose != null) {

            // The quoted post shows its quote count in tvAuthor_count and both quote marks. Its
            // popup button is invisible and has no listener, since a recycled row could still
            // carry one from a quoting post.
            if (isFirst) {
                // First quoted post
                tvAuthor_count.setText(getResources().getString(R.string.xd_quotedList_numOfQuoted, post.getQuotedCount()));
                wrapperAuthorDivider.setVisibility(View.VISIBLE);
                line_divider.setVisibility(View.GONE);
                tvQuoted_count.setVisibility(View.GONE);
                btnPullDownRight.setVisibility(View.INVISIBLE);
                btnPullDownRight.setOnClickListener(null);
                imgQuoteOpen.setVisibility(View.VISIBLE);
                imgQuoteClose.setVisibility(View.VISIBLE);
            }
            else {
                // Other quoted posts
                wrapperAuthorDivider.setVisibility(View.GONE);
                line_divider.setVisibility(View.VISIBLE);
                imgQuoteOpen.setVisibility(View.GONE);
                imgQuoteClose.setVisibility(View.GONE);
                // The "quoted by" line appears only for a count above zero; for example "3" shows
                // it and "0" hides it.
                if (NumberUtil.parseInt(post.getQuotedCount()) > 0) {
                    tvQuoted_count.setVisibility(View.VISIBLE);
                    tvQuoted_count.setText(getResources().getString(R.string.xd_quotedList_quotedBy, post.getQuotedCount()));
                }
                else {
                    tvQuoted_count.setVisibility(View.GONE);
                }
                btnPullDownRight.setVisibility(View.VISIBLE);
                // Every tap builds a new PopupWindow. It is created focusable, and a background
                // drawable set together with setOutsideTouchable lets a tap outside dismiss it.
                btnPullDownRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View btnView) {
                        if (getLifecycleActivity() == null)
                            return;

                        LayoutInflater inflater;
                        PopupWindow popWindow;
                        inflater = getLifecycleActivity().getLayoutInflater();
                        View layout = inflater.inflate(R.layout.cell_quote_list_popup_right, null);
                        popWindow = new PopupWindow(layout,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                true);
                        popWindow.setBackgroundDrawable(new BitmapDrawable());
                        popWindow.setTouchable(true);
                        popWindow.setOutsideTouchable(true);

                        if (layout != null
                                && post != null) {
                            // Render Quote button
                            View loQuote = layout.findViewById(R.id.loQuote);
                            View btnQuote = (View) layout.findViewById(R.id.btnQuote);
                            if (loQuote != null
                            && btnQuote != null) {
                                // The quote entry is hidden when the thread does not allow
                                // replies, is closed, blocks replies, or when this post's author
                                // blocks quotes.
                                if (!isReplyAllowed()
                                        || isThreadClosed()
                                        || isBlockReply()
                                        || isPostAuthorBlockedMe(post)) {
                                    btnQuote.setOnClickListener(null);
                                    loQuote.setVisibility(View.GONE);
                                } else {
                                    // Both entries share OnPopupMenuItemClickListener, which picks
                                    // the action by the clicked view's id.
                                    btnQuote.setOnClickListener(new OnPopupMenuItemClickListener(post, popWindow));
                                    loQuote.setVisibility(View.VISIBLE);
                                }

                            }

                            // Render report button
                            View loReportThisUser = layout.findViewById(R.id.loReportThisUser);
                            TextView btnReportThisUser = (TextView) layout.findViewById(R.id.btnReportThisUser);
                            if (loReportThisUser != null
                                    && btnReportThisUser != null){
                                // The report entry is shown whenever its views exist; the login
                                // check happens only after it is tapped.
                                btnReportThisUser.setOnClickListener(new OnPopupMenuItemClickListener(post, popWindow));
                                loReportThisUser.setVisibility(View.VISIBLE);

                            }
                        }
                        final View popupWindowContentView = popWindow.getContentView();
                        // Measuring with UNSPECIFIED gives the popup's natural size before it is
                        // shown, which the placement needs.
                        popupWindowContentView.measure(View.MeasureSpec.UNSPECIFIED,
                                View.MeasureSpec.UNSPECIFIED);
                        int height = popupWindowContentView.getMeasuredHeight();
                        boolean isAboveButton;
                        int[] location = new int[2];
                        btnView.getLocationInWindow(location);
                        // True when the popup fits below the button's top within the screen
                        // height. For example, screen 1920, button at y 1500 and popup 300 give
                        // 1800 < 1920, so it is true.
                        isAboveButton = (DeviceUtil.getScreenHeightPx(getLifecycleActivity()) > location[1] + height) ?
                                true : false;

                        // Toggle the position of arrow pointer
                        View ivPointer = popupWindowContentView.findViewById(R.id.ivPointer);
                        if (ivPointer != null) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivPointer.getLayoutParams();
                            params.gravity = (isAboveButton)? Gravity.TOP : Gravity.BOTTOM;
                            // Centres the pointer on the button. A 48 px button and a 20 px
                            // pointer give 24 − 10 = 14 px of margin from the popup's top, or from
                            // its bottom.
                            int rMargin = btnView.getHeight()/2 - ivPointer.getMeasuredHeight()/2;
                            if (isAboveButton) {
                                params.topMargin = rMargin;
                            }
                            else {
                                params.bottomMargin = rMargin;
                            }
                            ivPointer.setLayoutParams(params);
                        }

                        // Show popup menu
                        popWindow.showAsDropDown(btnView,
                                0 - popupWindowContentView.getMeasuredWidth(),
                                0 - ((isAboveButton)? btnView.getHeight() : popupWindowContentView.getMeasuredHeight()));
                    }
                });
            }
        }

        // 9. Render content
        if (tvContent != null) {

            // Animated drawables in the content are turned off while the power-save setting is on.
            if (Feature.ENABLE_POWER_SAVE_MODE) {
                tvContent.setAnimationDrawableEnabled(!SettingManager.getInstance(getLifecycleActivity()).isPowerSaveModeEnabled());
            }
            // Images are stripped from the HTML because imgList shows them. The width is that of
            // the fragment's root view, or DeviceUtil.getScreenWidthDp when there is no view.
            tvContent.loadData(
                    PostImageGridListView.getHtmlContentWithoutImages(post.getContent()),
                    (getView() != null) ? getView().getWidth() : DeviceUtil.getScreenWidthDp(BaseApplication.getAppContext()),
                    false);

            // A tap on the text posts a sticky RefreshByPidMsg with this post's pid, which stays
            // available to subscribers that register later. It then hides the dim layer and asks
            // for this fragment to be removed.
            tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventBus.getDefault().postSticky(new PostListBaseFragment.RefreshByPidMsg(post.getPid()));
                    dimLayer.setVisibility(View.GONE);
                    EventBus.getDefault().post(new ContentActivity.RemovePostFragmentActionMsg(null));
                }
            });
        }

        // 3. Render images if available
        if (imgList != null) {
            // The image grid gets the post; tapping an image opens the viewer with every image URL
            // of the grid and the tapped index. Long clicks do nothing.
            imgList.setData(post);
            imgList.setCallbacks(new PostImageGridListView.Callbacks() {
                @Override
                public void onItemClicked(PostImageGridListView view, int imgPos, String imageLink) {
                    gotoImageViewer(
                            view.getAllImageUrls(),
                            imgPos,
                            post.getPid());
                }

                @Override
                public void onItemLongClicked(PostImageGridListView view, int imgPos, String imageLink) {

                }
            });
        }
    }

    /**
     * The viewer receives the full URL list and the URL at index; an index outside the list throws
     * IndexOutOfBoundsException from get.
     */
    public void gotoImageViewer(ArrayList<String> imageUrls, int index, String pid) {
        if (getLifecycleActivity() == null)
            return;
        Intent intent = new Intent(getLifecycleActivity(), ImageViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS_IMAGE_URLS", imageUrls);
        bundle.putString("ARGS_SELECTED_IMG", imageUrls.get(index));
        intent.putExtras(bundle);
        // SINGLE_TOP with CLEAR_TOP reuses an ImageViewerActivity already in the task and clears
        // the activities above it, instead of stacking a new viewer.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NaviManager.startActivity(getLifecycleActivity(), intent);
    }

    /**
     * Dismisses the popup before acting, catching Exception and Error so that a failed dismissal
     * does not block the action. It then dispatches on the clicked view's id to quoting or
     * reporting.
     */
    public class OnPopupMenuItemClickListener implements View.OnClickListener {
        public PopupWindow popup;
        public TPost post;

        public OnPopupMenuItemClickListener(TPost post, PopupWindow popup) {
            this.post = post;
            this.popup = popup;
        }

        @Override
        public void onClick(final View v) {
            if (popup != null) {
                try {
                    popup.dismiss();
                } catch (Exception ex) {
                    TUtil.printException(ex);
                } catch (Error err) {
                    TUtil.printError(err);
                }
            }
            /** Quote post */
            if (v.getId() == R.id.btnQuote) {
                gotoQuotePost(post, getString(R.string.xd_ga_quote_list_more_quote_btn));
            }
            else if (v.getId() == R.id.btnReportThisUser) {
                gotoReportPost(post);
            }
        }
    }

    /**
     * Runs the reply checks, then collects fid, tid and the post's pid. Any of them failing
     * AppUtil.isValidStr ends silently.
     */
    private void gotoQuotePost(TPost post, String moreQuoteFrom) {
        if (getLifecycleActivity() == null)
            return;

        /** Check if login is done */
        String quotePostFromStr = getString(R.string.xd_ga_quotePostForm);
        if (!checkIfPostReplyAllowed(quotePostFromStr, post, getString(R.string.xd_ga_quote_list_more_quote_btn))) {
            return;
        }

        /** Parameters */
        String fid = TUtil.Null2Str(getNavigation().getForum().getFid());
        String tid = this.tid;
        String quotePid = post.getPid();

        if (!AppUtil.isValidStr(fid)
                || !AppUtil.isValidStr(tid)
                || !AppUtil.isValidStr(quotePid)) {

            return;
        }

        /** Goto quote post */
        Bundle bundle = ForumHelper.bundleWithTwoStrings("fid", fid, "tid", tid);
        bundle.putString("pid", quotePid);
        bundle.putInt("BUNDLE_KEY_POST_ACTION", 4);
        bundle.putString("BUNDLE_KEY_GA_FROM", moreQuoteFrom);
        Intent intent = new Intent(getLifecycleActivity(), PostReplyActivity.class);
        intent.putExtras(bundle);

        int REQUEST_CODE_ON_RETURN = 601;
        // Started through the activity, so the result with code 601 goes to the activity's
        // onActivityResult rather than to this fragment.
        getLifecycleActivity().startActivityForResult(intent, REQUEST_CODE_ON_RETURN);
    }

    /**
     * Runs the checks in a fixed order. The first one that fails shows its own login screen,
     * dialog or alert and returns false; true comes back only when every check passes.
     */
    public boolean checkIfPostReplyAllowed(String from, TPost post, String moreQuoteFrom) {
        if (getLifecycleActivity() == null
        || getContext() == null) {
            return false;
        }

        // 0. Prepare intent if user is not logged in
        Intent tmpIntent = new Intent();
        // The intent given to the login check carries a RequestLoginDoneActionMsg built from from,
        // post and moreQuoteFrom.
        tmpIntent.putExtra("actionMsg",
                new MemberManager.RequestLoginDoneActionMsg(from, post, moreQuoteFrom));

        // 1. Check whether user logged in or not
        if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(
                getLifecycleActivity(),
                tmpIntent,
                from,
                getString(R.string.xd_login_pleaseLoginBeforeAction))) {
            // Showing login UI, do nothing for now
            return false;
        }

        // 2. Showing alert if user is not verified
        if (MemberManager.getInstance(getLifecycleActivity()).isLogin()
                && (!MyInfoManager.getInstance(getLifecycleActivity()).isMemberVerified()
                || !MemberManager.getInstance(getLifecycleActivity()).isMemberVerified())) {

            // The user counts as unverified when either MyInfoManager or MemberManager reports so;
            // Facebook users who still need a new username get a different message.
            String msgCreatePost = getLifecycleActivity().getString(R.string.xd_createPost_verifyBeforeCreatePost);

            // Facebook user needs to change username
            if (MyInfoManager.getInstance(getContext()).isFbUpdateUsernameNeeded()) {
                msgCreatePost = getLifecycleActivity().getString(R.string.xd_createPost_changeNameBeforeCreatePost);
            }
            generalLog_NewThreadOrPostWarning(
                    AB_GeneralLog.VALUE_TR_DES_TYPE_NEW_POST,
                    AB_GeneralLog.VALUE_TR_DES_REASON_MEMBER_NOT_VERIFIED);
            Bundle bundle = new Bundle();
            bundle.putSerializable("actionMsg",
                    new MemberManager.RequestLoginDoneActionMsg(from, post));
            MemberManager.getInstance(getLifecycleActivity()).showDialogForMemberVerification(
                    getLifecycleActivity(),
                    msgCreatePost,
                    bundle);
            return false;
        }

        // 3. Disallow user to post reply if thread is closed
        if (isThreadClosed()) {
            String msgThreadClosed = getString(R.string.xd_postList_thread_closed_alert);
            AppUtil.showDlg(getLifecycleActivity(), msgThreadClosed);
            return false;
        }

        // 4. Showing alert if user is blocked by other
        if (isBlockReply() || (from.equals(getString(R.string.xd_ga_quotePostForm)) && isPostAuthorBlockedMe(post))) {
            // Reached when the thread blocks replies, or when from is the quote-post source string
            // and the post's author blocks quotes. For any other source, only the thread-level
            // block applies.
            String msg = getString(R.string.xd_postlist_userBlacklist_blockReply);
            AppUtil.showDlg(getLifecycleActivity(), msg);
            return false;
        }

        // 5. Check if the user is banned in this forum
        if (getNavigation() != null && getNavigation().getForum() != null) {
            // The ban check runs only when the navigation and its forum are known and member info
            // is available; otherwise it is skipped.
            TMember info = MyInfoManager.getInstance(getContext()).getMemberInfo();
            if (info != null) {
                if (info.isBanned(getNavigation().getForum().getFid())) {
                    ForumUserRightManager.showUserDisabledReply(getLifecycleActivity());
                    return false;
                }
            }
        }

        // 6. Check if replying to this thread is allowed
        if (getThreadInfo() != null && !"1".equals(getThreadInfo().getAllowreply())) {
            // Forum/Thread cannot be replied
            ForumUserRightManager.showUserRightDialog(getLifecycleActivity(), getNavigation().getForum().getFid(), ForumUserRightManager.PermType.REPLY, tid);
            // allowreply must be exactly "1"; any other value, including null, shows the
            // permission dialog for the forum. The check is skipped while no thread info is
            // stored.
            return false;
        }

        // Everything is passed, allow user to post a post
        return true;
    }

    /**
     * Reporting needs only a completed login; the intent carries a RequestLoginDoneActionMsg built
     * from from and post.
     */
    public boolean checkIfReportPostAllowed(String from, TPost post) {
        if (getLifecycleActivity() == null) {
            return false;
        }

        // 0. Prepare intent if user is not logged in
        Intent tmpIntent = new Intent();
        tmpIntent.putExtra("actionMsg",
                new MemberManager.RequestLoginDoneActionMsg(from, post));

        // 1. Check whether user logged in or not
        if (!MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(
                getLifecycleActivity(),
                tmpIntent,
                from,
                getString(R.string.xd_login_pleaseLoginBeforeAction))) {
            // Showing login UI, do nothing for now
            return false;
        }

        // Everything is passed, allow user to report a post
        return true;
    }

    /**
     * isBlockReply, isThreadClosed and isReplyAllowed defer to PostListUtil with mThreadInfo,
     * which stays null until the first response sets it.
     */
    public boolean isBlockReply() {
        return PostListUtil.isBlockReply(mThreadInfo);
    }

    public boolean isThreadClosed() {
        return PostListUtil.isThreadClosed(mThreadInfo);
    }

    public boolean isReplyAllowed() {
        return PostListUtil.isReplyAllowed(mThreadInfo);
    }

    /**
     * "1" in the post's block-quote field means its author blocks quotes; a null post gives false.
     */
    public boolean isPostAuthorBlockedMe(@NonNull TPost post) {
        if (post != null) {
            return "1".equals(post.getBlockQuote());
        }
        return false;
    }

    public void gotoReportPost(final TPost post) {
        if (getLifecycleActivity() == null) return;

        // The source label is the post-list string followed by " - report".
        String action_from = String.format("%s - report", getString(R.string.xd_ga_postList));
        if (checkIfReportPostAllowed(action_from, post)) {
            // gid and fid pass through TUtil.Null2Str whether or not navigation exists; the
            // reported username comes from the post's author.
            String gid = (getNavigation() != null) ? getNavigation().getGroup().getGid() : null;
            String fid = (getNavigation() != null) ? getNavigation().getForum().getFid() : null;
            gid = TUtil.Null2Str(gid);
            fid = TUtil.Null2Str(fid);
            NaviManager.reportPost(getLifecycleActivity(), tid, post.getPid(), post.getAuthor().getUsername(), gid, fid);
        }
    }

    /**
     * Builds a new layout manager and adapter on every call, and attaches the header-wrapped
     * adapter only once the root view has a non-zero width.
     */
    public final void notifyUpdateAdapter() {
        if (getLifecycleActivity() == null
                || getView() == null
                || rvQuotedList == null
                || mListQuoted == null)
            return;

        int size = mListQuoted.size();
        // Only the first call with data sets mFirstQuotedPost, so later calls keep the same pinned
        // post.
        if (mFirstQuotedPost == null
        && size > 0) {
            mFirstQuotedPost = mListQuoted.get(0);
        }
        TUtil.log(TAG, String.format("notifyUpdateAdapter original list size: %s, remain size:  %s", size, mListQuoted.size()));

        // 3. Handle adapter for the list
        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        rvQuotedList.setLayoutManager(mLayoutManager);
        mQuotedListAdapter = new QuotedListAdapter(getLifecycleActivity(), mListQuoted);

        if (getView() == null)
            return;
        // A width of 0 means the view is not laid out yet, so the wrapping and attaching wait for
        // the first layout pass with a positive width, and that listener then removes itself.
        if (getView().getWidth() == 0) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (getView() != null && getView().getWidth() > 0) {
                        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // The sticky section is filled and set up for measuring before the adapter
                        // is attached.
                        mHeaderViewAdpater = new HeaderViewAdpater(mQuotedListAdapter);
                        addHeaderPostSectionView();
                        rvQuotedList.setAdapter(mHeaderViewAdpater);
                    }
                }
            });
        } else {
            mHeaderViewAdpater = new HeaderViewAdpater(mQuotedListAdapter);
            addHeaderPostSectionView();
            rvQuotedList.setAdapter(mHeaderViewAdpater);
        }
    }

    /**
     * To force refresh list
     */
    public static class RefreshQuoteList {
        /**
         * Carries no data; the msg argument is discarded.
         */
        public RefreshQuoteList(String msg) {
        }
    }
    /**
     * Only logs and removes the sticky event, so the next registerSticky does not deliver it
     * again.
     */
    public void onEventMainThread(RefreshQuoteList action) {
        TUtil.log(TAG, "onEventMainThread(RefreshFromInboxDetail)");
        EventBus.getDefault().removeStickyEvent(action);
    }

    /**
     * Handles a successful post: a null action returns at once, otherwise a success toast is
     * shown. The first list post whose pid equals action.quotePid gets its quoted count raised by
     * one, so "2" becomes "3".
     */
    public void onEventMainThread(PostListBaseFragment.RefreshListByPageActionMsg action) {
        TUtil.logError(TAG, "onEventMainThread(RefreshListByPageActionMsg)");
        if (getLifecycleActivity() == null)
            return;
        if (action != null) {
            Toast.makeText(getLifecycleActivity(),
                    getResources().getString(R.string.xd_createPost_success),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            return;
        }
        if (mListQuoted != null) {
            for (int i=0; i<mListQuoted.size(); i++) {
                if (action.quotePid != null
                && action.quotePid.equals(mListQuoted.get(i).getPid())) {
                    // quote object
                    String preQuotedCount = String.format("%s", NumberUtil.parseInt(mListQuoted.get(i).getQuotedCount()) + 1);
                    mListQuoted.get(i).setQuotedCount(preQuotedCount);
                    if (mQuotedListAdapter != null
                    && rvQuotedList != null) {
                        mQuotedListAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    public void setThreadInfo(TThread mThreadInfo) {
        this.mThreadInfo = mThreadInfo;
    }

    public void setNavigation(TNavigation mNavigation) {
        this.mNavigation = mNavigation;
    }

    public TNavigation getNavigation() {
        return mNavigation;
    }

    public TThread getThreadInfo() {
        return mThreadInfo;
    }

    public void generalLog_NewThreadOrPostWarning(String type, String reason) {
        // Reads the forum from the navigation, so it needs the navigation stored from the
        // response; the log also carries this fragment's tid.
        String fid = TUtil.Null2Str(getNavigation().getForum().getFid());
        String tid = this.tid;
        ABTestManager.addGeneralLog_NewThreadOrPostWarning(getLifecycleActivity(), type, reason, fid, tid);
    }
}
