/*
 * Runs a control panel screen for one forum thread. The screen shows the thread's header data, a
 * grid of user actions, a moderator grid and an in-thread keyword search with history and paged
 * results. onViewCreated reads the thread, tid and image list from the arguments, lays state saved
 * in the view model over them and binds the views. It then either fills the panel from the given
 * thread or loads page one from the server, and both paths end in fillAllData and
 * processPendingActionIfAny. Actions that need a login or an admin password park a Runnable in
 * mPendingActionRunnable, and EventBus messages that arrive after the login, password or reason
 * screens run it or refresh the grids. Search state (query, search id, next page, result list, end
 * flag) lives in fields shared by the query listener, the paging listener, fireGetSearchPosts and
 * the save and restore methods.
 */
package soldelia.forum.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import soldelia.forum.app.sns.SNS;
import soldelia.forum.app.sns.SocialShareDialog;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TShareAddedWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TTypes;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.GridViewForScrollView;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.PostImageGridListView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DateUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListSearchHistoryManager;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;
import soldelia.forum.util.WaterPostFilterManager;
import soldelia.ui.util.AnimUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import unnamed.ForumHelper;

/**
 * Calls such as setTid, getTid, getThreadInfo, getNavigation, getViewMode, initBundleViewModel,
 * checkIfBookmarkAllowed and checkIfPostReplyAllowed are not declared in this class, so they are
 * inherited through PostListBaseFragment. The search fields, search views and adapters declared
 * further down are shared between the lifecycle methods, the listeners and the network callbacks,
 * and several of those paths lock on the fragment instance itself.
 */
public class PostListControlPanelFragment extends PostListBaseFragment {

    /**
     * Tag passed to gotoLoginPage or the bookmark permission check. When the login finishes,
     * RequestLoginDoneActionMsg carries it back, and the handler then parks a bookmark runnable
     * and removes the sticky message.
     */
    public static final String ACTION_CONTROL_PANEL_TAG_BOOKMARK = "ACTION_CONTROL_PANEL_TAG_BOOKMARK";
    /**
     * Tag for the quote path. gotoPostQuote hands it to checkIfPostReplyAllowed together with the
     * post, and the login-done handler reads the post back from msg.data to rebuild the quote as a
     * pending action.
     */
    public static final String ACTION_POST_SEARCH_QUOTE = "ACTION_POST_SEARCH_QUOTE";
    /**
     * Tag used when a search is submitted while logged out. The login-done handler only removes
     * the sticky message for this tag, because the search runnable was already stored when the
     * query was submitted.
     */
    public static final String ACTION_CONTROL_PANEL_TAG_SEARCH = "ACTION_CONTROL_PANEL_TAG_SEARCH";

    // 1. UI
    public ImageView imgAvatar;
    public TextView tvTid;
    public TextView tvTitle;
    public TextView tvNumView;
    public TextView tvNumReply;
    public TextView tvNumBookmark;
    public TextView tvNumShare;
    public TextView tvUserName;
    public TextView tvGroupTitle;
    public TextView tvDateTime;
    /**
     * Scrolled back to the top after every data fill, so the header is in view when the panel is
     * filled from the arguments or from the first-page response.
     */
    public ScrollView mScrollView;
    /**
     * Holds the tag chips. addPostTypeTags clears and rebuilds it on each call, so calling it
     * again does not stack duplicate chips.
     */
    public LinearLayout wrapperPostType;

    public GridViewForScrollView gvPanelFunction;
    /**
     * A new adapter is created on every fillAllData call, but it is pointed at the same
     * mPanelFunctionList, so icon changes made by the bookmark callbacks show up after
     * notifyDataSetChanged.
     */
    public PanelFunctionAdapter mPanelFunctionAdapter;
    /**
     * Built only while it is empty, so its entries and their order are fixed by the first
     * fillAllData call. The grid click listener looks entries up by position in this list, so the
     * adapter and the listener have to keep sharing this one list.
     */
    public ArrayList<PanelFunction> mPanelFunctionList = new ArrayList<>();

    // ADMIN
    public ViewGroup adminSection;
    /**
     * Root of the panel layout. It gets a click listener with an empty body in onViewCreated.
     */
    public ViewGroup root;
    public GridViewForScrollView gvAdminFunction;
    /**
     * Admin grid entries, copied from an inflated menu on the first fillAllData call for a
     * moderator. After that only the lock entry's icon and title are changed in place, by the
     * AdminReasonDoneActionMsg handler.
     */
    public ArrayList<PanelFunction> mAdminFunctionList = new ArrayList<>();
    public PanelFunctionAdapter mAdminFunctionAdapter;
    /**
     * The colour palette dialog for highlighting. It is kept in a field so the palette's tap
     * handler can dismiss it after the highlight request is sent.
     */
    public Dialog dlgHighlight;

    // GridView Panel Action
    public static final String Action_Report = "Action_Report";
    public static final String Action_Share = "Action_Share";
    public static final String Action_Author_Only = "Action_Author_Only";
    public static final String Action_Bookmark = "Action_Bookmark";
    public static final String Action_AimAuthor = "Action_AimAuthor";
    public static final String Action_Reply = "Action_Reply";
    public static final String Action_Record = "Action_Record";
    public static final String Action_View_Image_Gallery = "Action_View_Image_Gallery";

    // WaterPostFilter
    public static final String Action_Water_Post_Filter = "Action_Water_Post_Filter";

    // Discuss Admin
    public static final String Action_Control_Panel_Admin_Highlight = "Action_Control_Panel_Admin_Highlight";
    public static final String Action_Control_Panel_Admin_MoveAway = "Action_Control_Panel_Admin_MoveAway";
    public static final String Action_Control_Panel_Admin_Remove = "Action_Control_Panel_Admin_Remove";
    public static final String Action_Control_Panel_Admin_MoveThread = "Action_Control_Panel_Admin_MoveThread";
    public static final String Action_Control_Panel_Admin_Bump = "Action_Control_Panel_Admin_Bump";
    public static final String Action_Control_Panel_Admin_Close = "Action_Control_Panel_Admin_Close";

    // 2. MODEL
    public TThread mThread;
    /**
     * First post of the thread, taken from the first-page response or restored from saved state.
     * The share action uses its HTML content, reduced to plain text, in place of the thread
     * message when it is present.
     */
    public TPost mFirstPost;
    /**
     * Empty until onViewCreated sets it from the tid argument or from the thread. It is passed as
     * the thread id to the search requests and the analytics calls.
     */
    public String mTid = "";
    /**
     * Controls how the header title comes back when search mode ends. While this is true it
     * reappears at once, otherwise it is expanded with an animation. onPause sets it back to true.
     */
    public boolean isFragFirstShow = true;
    /**
     * Images handed in by the caller. They decide whether the image-mode entry gets its active
     * icon and whether the gallery may open when the thread reports no image-mode count.
     */
    public ArrayList<TImage> imgList = new ArrayList<>();
    /**
     * Read once in onViewCreated from WaterPostFilterManager for this tid. It picks the
     * water-filter entry's label and icon, and the inverted value is what gets posted when that
     * entry is tapped.
     */
    public boolean isWaterPostFilterOn;
    /**
     * A single slot for the action to run once a login or admin password step completes. Storing a
     * new runnable replaces any earlier one that has not run yet. processPendingActionIfAny runs
     * it and clears the slot.
     */
    public Runnable mPendingActionRunnable;

    /**
     * Mirror of the thread's bookmark flag. isBookmarked and the bookmark callbacks overwrite it
     * each time.
     */
    public boolean isBtnFavoriteSelected = false;
    /**
     * Set while an add or delete bookmark request is in flight. The bookmark grid entry ignores
     * taps while it is true, which stops a second request from being fired before the first one
     * answers.
     */
    public boolean isFavoriteCallInProgress = false;

    public static final String TAG = PostListControlPanelFragment.class.getSimpleName();

    /**
     * Argument keys. Only the tid, thread and image list keys are read back in onViewCreated, and
     * the author-only flag travels under its own literal key.
     */
    public static final String KEY_BUNDLE_TID = "KEY_BUNDLE_TID";
    public static final String KEY_BUNDLE_THREAD = "KEY_BUNDLE_THREAD";
    public static final String KEY_BUNDLE_IMGLIST = "KEY_BUNDLE_IMGLIST";
    public static final String KEY_BUNDLE_FIRST_POST = "KEY_BUNDLE_FIRST_POST";

    /**
     * Whether the post list is currently filtered to the thread author. It flips the author
     * entry's label and icon, and toggleAuthorOnly reads it to choose which filter to post.
     */
    public boolean mAuthorOnly;

    @Deprecated
    public static PostListControlPanelFragment newInstance(String tid) {
        // With only a tid in the arguments, onViewCreated has no thread and fetches page one
        // through getFirstPagePostList, so the panel stays empty until that response arrives.
        Bundle b = ForumHelper.bundleWithString(KEY_BUNDLE_TID, tid);

        PostListControlPanelFragment f = new PostListControlPanelFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Use this factory method instead
     */
    public static PostListControlPanelFragment newInstance(TThread t
            , ArrayList<TImage> imgList
            , boolean authorOnly) {
        // The author-only flag is stored under a literal key that onViewCreated reads back with
        // the same string. The thread and image list are put in as Serializable values and cast
        // back on read.
        Bundle b = new Bundle();
        b.putBoolean("KEY_BUNDLE_AUTHOR_ONLY", authorOnly);
        b.putSerializable(KEY_BUNDLE_THREAD, t);
        b.putSerializable(KEY_BUNDLE_IMGLIST, imgList);

        PostListControlPanelFragment f = new PostListControlPanelFragment();
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the panel layout without attaching it, so the fragment manager can attach it to
        // the container itself.
        return inflater.inflate(R.layout.fragment_postlist_control_panel, container, false);
    }

    @Override
    public void onStart() {
        // Registration happens here and unregistering in onDestroyView. onStart can run again
        // while the view still exists, so the isRegistered check keeps the fragment from being
        // registered twice.
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            // Sticky registration delivers the last sticky login, password or reason message at
            // once. The handlers remove the sticky messages they consume so that the same message
            // is not handled again on a later registration.
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering with the view keeps the handlers, which touch views and getView, from
        // running after the view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, not key-repeat events. In search result mode (view mode 1)
        // the press only returns to normal mode and is consumed. Otherwise false lets the host
        // handle back as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            TUtil.logError(TAG, "onKeyDown BACK");
            // Leave the search result mode first
            if (getViewMode() == 1) {
                setViewMode(0);
                return true;
            }
        }
        return false;
    }

    /**
     * Arguments are applied first, then the saved bundle from the view model, then the views are
     * bound. Last, the panel is filled from a known thread or a first-page request is started.
     * Because the saved bundle comes later, a restored thread, first post or image list overrides
     * what the arguments gave.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs the screen view and resets the rating-check data held by RatingManager each time
        // the panel view is created.
        GAHelper.log_control_panel_screen_view(getLifecycleActivity());
        RatingManager.newInstance().resetAllCheckingData();

        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_BUNDLE_TID)) {
                mTid = getArguments().getString(KEY_BUNDLE_TID);
                setTid(mTid);
            }

            // A missing key leaves mAuthorOnly at its default of false, so instances built by the
            // tid-only factory always start with the author filter off.
            if (getArguments().containsKey("KEY_BUNDLE_AUTHOR_ONLY")) {
                mAuthorOnly = getArguments().getBoolean("KEY_BUNDLE_AUTHOR_ONLY");
            }

            // When a thread is given, its tid replaces any tid argument and its navigation is
            // stored. These two are what the bookmark, share and admin actions read later.
            if (getArguments().containsKey(KEY_BUNDLE_THREAD)) {
                mThread = (TThread) getArguments().getSerializable(KEY_BUNDLE_THREAD);
                if (mThread != null) {
                    setThreadInfo(mThread);

                    mTid = mThread.getTid();
                    setTid(mThread.getTid());

                    setNavigation(mThread.getNavigation());
                }
            }

            // The cast is unchecked. The list is whatever the factory stored, possibly null, and
            // AppUtil.isValidList is how the rest of the class tests it.
            if (getArguments().containsKey(KEY_BUNDLE_IMGLIST)) {
                imgList = (ArrayList<TImage>) getArguments().getSerializable(KEY_BUNDLE_IMGLIST);
            }
        }

        // isFilterEnabled returns an int for this tid, and only the value 1 counts as on. Any
        // other value, for example 0, leaves the filter off.
        isWaterPostFilterOn = 1 == WaterPostFilterManager.getInstance(getContext()).isFilterEnabled(getTid());

        // The view model has to be initialised before getSavedBundleFromViewModel is read on the
        // next call. The bundle it returns is the one onSaveInstanceState stored with
        // saveBundleViewModel, not the framework's savedInstanceState.
        initBundleViewModel(this);

        /**
         * Restore Variables from {@link #onSaveInstanceState(Bundle)}
         */
        restoreStates(getSavedBundleFromViewModel());

        // All view binding and listener setup sits under this check. With no activity or no view,
        // the fields stay null and the later null checks on each view skip their work.
        if (getLifecycleActivity() != null && view != null) {

            imgAvatar = view.findViewById(R.id.imgAvatar);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvNumView = view.findViewById(R.id.tvNumView);
            tvNumReply = view.findViewById(R.id.tvNumReply);
            tvNumBookmark = view.findViewById(R.id.tvNumBookmark);
            tvNumShare = view.findViewById(R.id.tvNumShare);
            TextView tvAuthor = view.findViewById(R.id.tvAuthor);
            tvUserName = view.findViewById(R.id.tvUserName);
            tvGroupTitle = view.findViewById(R.id.tvGroupTitle);
            tvDateTime = view.findViewById(R.id.tvDateTime);
            tvTid = view.findViewById(R.id.tvTid);
            root = view.findViewById(R.id.root);
            mScrollView = view.findViewById(R.id.scrollView);
            wrapperPostType = view.findViewById(R.id.wrapperPostType);
            adminSection = view.findViewById(R.id.adminSection);
            gvPanelFunction = view.findViewById(R.id.gvPanelFunction);
            gvAdminFunction = view.findViewById(R.id.gvAdminFunction);
            // The listener's body is empty. Setting it makes the root view clickable, so taps on
            // empty parts of the panel are consumed by the root.
            if (root != null) {
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            // The header title and the white search bar background are the views
            // setSearchResultMode collapses, expands and resizes when the view mode changes.
            mWrapperHeaderTitle = view.findViewById(R.id.wrapperHeaderTitle);
            mBgSearchBarWhite = view.findViewById(R.id.bgSearchBarWhite);

            if (getLifecycleActivity() != null) {
                // The dim layer shown during search mode gets an empty click handler, which makes
                // it take taps so the panel content underneath is not clicked while results are
                // shown.
                mDimLayer = view.findViewById(R.id.dimLayer);
                mDimLayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });

                // Cancel drops focus and clears the results, then calls the activity's back
                // handling. onKeyDown, if routed here, uses that to leave search mode first.
                mBtnCancel = view.findViewById(R.id.btnCancel);
                mBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSearchViewFocus();
                        clearAllSearchViews();
                        getLifecycleActivity().onBackPressed();
                    }
                });

                /**
                 * For Keyword Search
                 */
                if (getLifecycleActivity() != null && getView() != null) {
                    // The search view is shown expanded but without focus, so the keyboard and
                    // history drop-down do not open until the user taps the field.
                    mSearchView = getView().findViewById(R.id.searchView);
                    mSearchView.setIconifiedByDefault(false);
                    mSearchView.setSubmitButtonEnabled(true);
                    mSearchView.setQueryHint(getString(R.string.xd_postList_controlPanel_searchHint));
                    mSearchView.setFocusable(false);
                    mSearchView.setIconified(false);
                    mSearchView.clearFocus();

                    // The search view's maximum width is the screen width minus the cancel button
                    // and a 5 dp margin on each side. For example, 1080 px screen, 200 px button,
                    // 15 px margin gives 1080 - 200 - 30 = 850 px.
                    int btnCancelWidth = DeviceUtil.getDimenResPx(
                            getLifecycleActivity(),
                            R.dimen.btn_cancel_search_width);
                    int margin = TUtil.convertDipToPx(getLifecycleActivity(), 5.0f);
                    int maxWidth = DeviceUtil.getScreenWidthPx(
                            getLifecycleActivity()) - btnCancelWidth - margin * 2;
                    mSearchView.setMaxWidth(maxWidth);

                    // Only submit is handled. onQueryTextChange returns false, so typing does not
                    // start a search or filter the history drop-down.
                    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            String msg = String.format(
                                    "OnQueryTextSubmit query[%s] | curQuery[%s]",
                                    query, mQuery);
                            TUtil.log(TAG, msg);
                            // Every submit is recorded in the history, even one that repeats the
                            // current query, and the drop-down is rebuilt from the updated history
                            // right away.
                            PostListSearchHistoryManager.getInstance(
                                    getLifecycleActivity()).addHistoryRecord(query);
                            updateHistoryView(mSearchView);

                            // Resubmitting the current query, for example "abc" when mQuery is
                            // already "abc", skips the reset and the request, so the existing
                            // results stay on screen.
                            if (!TextUtils.equals(mQuery, query)) {
                                // A new query wipes the old results and resets paging to page 1
                                // with the end and loading flags cleared. Without clearing
                                // isDataLoading, a request still out for the old query would block
                                // the first page of the new one.
                                clearAllSearchViews();
                                TUtil.log(TAG, "!equals, clearAllSearchViews()");
                                mQuery = query;
                                mPageNum = 1;
                                mIsEndOfList = false;
                                isDataLoading = false;
                                // Get page data after login finished
                                if (AppUtil.isEnableFunctionsNeedLogin(getLifecycleActivity())
                                        && AppUtil.isNetworkAvailable(getLifecycleActivity())
                                        && !MemberManager.newInstance(getLifecycleActivity()).isLogin()) {
                                    // Search after the login session is done
                                    mPendingActionRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // The runnable reads mQuery and mSearchId when it
                                            // runs, not when it is created, so a query submitted
                                            // later before the login finishes decides what gets
                                            // searched.
                                            fireGetSearchPosts(mQuery, mSearchId);
                                            setViewMode(1);
                                        }
                                    };

                                    // When login is required and the device is online but not
                                    // logged in, the search is parked in mPendingActionRunnable.
                                    // The login page then opens with the search tag. The
                                    // RequestLoginDoneActionMsg handler reloads the thread, and
                                    // processPendingActionIfAny runs whatever runnable is stored
                                    // at that point.
                                    MemberManager.newInstance(getLifecycleActivity()).gotoLoginPage(
                                            getLifecycleActivity(),
                                            ACTION_CONTROL_PANEL_TAG_SEARCH);
                                } else {
                                    // Logged in, or login not required, or offline: the first page
                                    // is requested at once and search result mode is entered
                                    // without waiting for the response.
                                    fireGetSearchPosts(mQuery, mSearchId);
                                    setViewMode(1);
                                }
                            }

                            // Clearing focus fires the focus listener, which hides the history
                            // drop-down after a submit.
                            mSearchView.clearFocus();
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            return false;
                        }
                    });

                    // History is shown while the field has focus and hidden when it loses it,
                    // which is what clearSearchViewFocus relies on to close the drop-down.
                    mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                showSearchHistoryList();
                            } else {
                                hideSearchHistoryList();
                            }
                        }
                    });

                    // Binds the current history to the field's drop-down once the view exists.
                    // Later submits and clears call it again to rebuild the list.
                    updateHistoryView(mSearchView);
                }

                // Paging starts disabled. notifyAdapter and the search responses turn it on only
                // while more pages may exist.
                mWrapperSearchResult = view.findViewById(R.id.wrapperSearchResult);
                mRvSearchList = view.findViewById(R.id.rvList);
                mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
                mRvSearchList.setLayoutManager(mLayoutManager);
                mRvSearchList.enablePaging(false);
                // The request threshold is based on mPageNum, which already points at the next
                // page after a load. With mPageNum 2 the threshold is 2 * 25 - 1 = 49, so only a
                // last visible index of 50 or more starts a request while scrolling.
                mRvSearchList.setPagingListener(new PagingRecyclerView.PagingListener() {
                    @Override
                    public void onScroll(int visibleItemLast) {
                        if (visibleItemLast > mPageNum * 25 - 1) {
                            // No request is made while the result list is empty, so paging cannot
                            // start a search before page one has returned hits.
                            if (AppUtil.isValidList(mListSearched)) {
                                fireGetSearchPosts(mQuery, mSearchId);
                            }
                        } else {
                            TUtil.log(TAG, "Still not yet done loading the corresponding page");
                        }
                    }

                    @Override
                    public void onScrollStateChanged(int visibleItemLast, int newState) {
                        // When scrolling stops with the last visible index below mPageNum * 25 -
                        // 3, the next page is also requested. For example, with mPageNum 2 any
                        // index under 47 at rest does so. fireGetSearchPosts drops calls made
                        // while a request is in flight.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && visibleItemLast < mPageNum * 25 - 3) {
                            if (AppUtil.isValidList(mListSearched)) {
                                fireGetSearchPosts(mQuery, mSearchId);
                            }
                        }
                    }
                });
                // The result-count header is inflated once against the list and reused. Every
                // wrapHeaderAdapter call adds this same view to the new wrapping adapter.
                mHeaderSearchResultView = LayoutInflater.from(getLifecycleActivity()).inflate(
                        R.layout.cell_postlist_search_header,
                        mRvSearchList,
                        false);
                mTvHeaderSearchResult = mHeaderSearchResultView.findViewById(R.id.tvHeaderSearchPid);
            }
        }

        // The known-thread path fills the panel at once. The else branch starts a request and
        // fills it in that response. Both run the pending action and scroll to the top, so a
        // runnable parked before a recreation still runs.
        if (mThread != null) {
            setThreadInfo(mThread);

            setTid(mThread.getTid());

            setNavigation(mThread.getNavigation());

            fillAllData();
            // Type chips are built only when the thread has a type or a type list. Otherwise the
            // status tags from addPostTypeTags are not drawn on this path.
            if (mThread.getType() != null
                    || mThread.getTypes() != null) {
                addPostTypeTags(getThreadTypeNames());
            }

            processPendingActionIfAny();

            if (mScrollView != null) {
                mScrollView.scrollTo(0, 0);
            }
        } else {
            getFirstPagePostList();
        }
    }

    // Restores the search result mode with its list
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This locks on the fragment, as the favorite and pending-action methods do, so the
        // restore does not interleave with those methods on the same instance.
        synchronized (this) {
            TUtil.logError(TAG, String.format("restoreViewModeIfApplicable ViewMode[%s]", getViewMode()));
            // Search mode is rebuilt with its list only when results were restored.
            // isViewModeRestoring stops setViewMode from opening the history drop-down over the
            // restored list, and it is reset right after.
            if (getViewMode() == 1 && mListSearched.size() > 0) {
                isViewModeRestoring = true;
                setViewMode(getViewMode());
                updateSearchResultCount(mTotalSearched);
                notifyAdapter();
                clearSearchViewFocus();
                hideSearchHistoryList();
                isViewModeRestoring = false;
            } else {
                // With no results, or outside search mode, the stored mode is applied as is. For
                // mode 0 this resets the header and clears the search views.
                setViewMode(getViewMode());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The search list, paging, total, search id, query, images and first post go into a bundle
        // kept in the view model, and onViewCreated reads it back through restoreStates.
        // Everything put here has to be Serializable or a primitive.
        super.onSaveInstanceState(outState);

        Bundle bundleList = new Bundle();
        bundleList.putSerializable("SAVED_SEARCH_LIST", mListSearched);

        bundleList.putInt("SAVED_PAGE_NUM", mPageNum);
        bundleList.putInt("SAVED_TOTAL_SEARCHED", mTotalSearched);
        bundleList.putString("SAVED_SEARCH_ID", mSearchId);
        bundleList.putString("SAVED_SEARCH_QUERY", mQuery);

        bundleList.putSerializable("SAVED_IMGLIST", imgList);
        bundleList.putSerializable("SAVED_FIRST_POST", mFirstPost);

        saveBundleViewModel(bundleList);
    }

    @Override
    public void onPause() {

        // Set before the superclass pause, so the next time search mode is left the header title
        // reappears at once instead of animating.
        isFragFirstShow = true;
        super.onPause();

    }

    @Override
    public void restoreStates(Bundle savedInstanceState) {
        // Each field is only replaced when its key is present, so a partial bundle leaves the
        // other fields at their argument or default values. A null bundle changes nothing here.
        super.restoreStates(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SAVED_THREAD")) {
                // A restored thread also resets the tid through setTid. This path does not set
                // mTid, so mTid keeps whatever the arguments gave.
                mThread = (TThread) savedInstanceState.getSerializable("SAVED_THREAD");
                setThreadInfo(mThread);
                setTid(mThread.getTid());
            }

            if (savedInstanceState.containsKey("SAVED_ISEND")) {
                mIsEndOfList = savedInstanceState.getBoolean("SAVED_ISEND");
            }

            if (savedInstanceState.containsKey("SAVED_PAGE_NUM")) {
                mPageNum = savedInstanceState.getInt("SAVED_PAGE_NUM");
            }

            if (savedInstanceState.containsKey("SAVED_SEARCH_LIST")) {
                // The list is replaced by the deserialized one. The search adapter built later in
                // notifyAdapter then wraps this new list.
                mListSearched = (ArrayList<TPost>) savedInstanceState.getSerializable("SAVED_SEARCH_LIST");
            }

            if (savedInstanceState.containsKey("SAVED_TOTAL_SEARCHED")) {
                mTotalSearched = savedInstanceState.getInt("SAVED_TOTAL_SEARCHED");
            }

            if (savedInstanceState.containsKey("SAVED_SEARCH_ID")) {
                mSearchId = savedInstanceState.getString("SAVED_SEARCH_ID");
            }

            if (savedInstanceState.containsKey("SAVED_SEARCH_QUERY")) {
                mQuery = savedInstanceState.getString("SAVED_SEARCH_QUERY");
            }

            if (savedInstanceState.containsKey("SAVED_IMGLIST")) {
                imgList = (ArrayList<TImage>) savedInstanceState.getSerializable("SAVED_IMGLIST");
            }

            if (savedInstanceState.containsKey("SAVED_FIRST_POST")) {
                mFirstPost = (TPost) savedInstanceState.getSerializable("SAVED_FIRST_POST");
            }
        }

    }

    /**
     * Requests page one of the thread, which returns both the thread and its posts. A null
     * response does nothing. Errors only show a toast, so the panel stays empty.
     */
    public final void getFirstPagePostList() {
        if (getLifecycleActivity() == null) {
            return;
        }

        TPhoneService.newInstance(getLifecycleActivity()).getPostList(
                new Response.Listener<TPostListWrapper>() {
                    @Override
                    public void onResponse(TPostListWrapper response) {
                        // The response's thread replaces mThread. Its first post, when there is
                        // one, becomes mFirstPost for sharing. The steps after it mirror the
                        // known-thread path in onViewCreated.
                        if (response != null) {
                            mThread = response.getThread();
                            setThreadInfo(mThread);
                            setNavigation(mThread.getNavigation());
                            if (response.getPost() != null
                                    && response.getPost().size() > 0) {
                                mFirstPost = response.getPost().get(0);
                            }

                            fillAllData();
                            if (mThread.getType() != null
                                    || mThread.getTypes() != null) {
                                addPostTypeTags(getThreadTypeNames());
                            }

                            // This is where a pending action stored before or during a login runs,
                            // once fresh thread data, including the bookmark state, has arrived.
                            processPendingActionIfAny();

                            if (mScrollView != null) {
                                mScrollView.scrollTo(0, 0);
                            }
                        }
                    }
                },
                new ToastErrorListener(getLifecycleActivity()),
                getTid(),
                "1",
                "",
                "1",
                "",
                null
        );
    }

    /**
     * Fills the header views and builds both grids from mThread. It needs an activity and a thread
     * and returns early without either. The user grid is built only while its list is empty and
     * the admin grid only when that list is empty, so later calls keep the first lists and only
     * swap the adapters.
     */
    public final void fillAllData() {
        if (getLifecycleActivity() == null || mThread == null) {
            return;
        }

        // The avatar is loaded at 100 x 100 pixels, center-cropped and cached as the transformed
        // result. The target is overridden to draw it as a circle, and the drawing is skipped if
        // the fragment lost its activity while loading.
        if (imgAvatar != null && mThread.getAuthor() != null) {
            Glide.with(getLifecycleActivity().getApplicationContext())
                    .load(mThread.getAuthor().getAvatarThumb())
                    .asBitmap()
                    .override(100, 100)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.noavatar_circle)
                    .into(new BitmapImageViewTarget(imgAvatar) {
                        @Override
                        public void setResource(final Bitmap resource) {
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

            // The profile link passes the forum id and tid as context. fid stays "" when the
            // thread has no navigation or forum, and a null tid becomes "" through Null2Str.
            imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAHelper.log_click_on_view_member_info_event(
                            getLifecycleActivity(),
                            "Control Panel",
                            getString(R.string.xd_ga_control_panel));
                    String fid = "";
                    if (mThread.getNavigation() != null && mThread.getNavigation().getForum() != null) {
                        fid = TUtil.Null2Str(mThread.getNavigation().getForum().getFid());
                    }
                    String tid = TUtil.Null2Str(mThread.getTid());

                    NaviManager.viewUserProfile(
                            getLifecycleActivity(),
                            mThread.getAuthor().getUid(),
                            mThread.getAuthor().getAvatarThumb(),
                            imgAvatar,
                            fid,
                            tid);
                }
            });
        }

        // The TID label is the fixed prefix followed by the thread id, e.g. "TID: 12345".
        if (tvTid != null) {
            tvTid.setText(ForumHelper.newBuilderFromString("TID: ")
                    .append(mThread.getTid())
                    .toString());
        }

        if (tvTitle != null) {
            tvTitle.setText(PostListUtil.getDisplaySubject(mThread, null));
        }

        // The four counters go through AppUtil.formatLongNumber, which receives the activity and
        // the raw counts.
        if (tvNumView != null) {
            tvNumView.setText(AppUtil.formatLongNumber(getLifecycleActivity(), mThread.getViews()));
        }

        if (tvNumReply != null) {
            tvNumReply.setText(AppUtil.formatLongNumber(getLifecycleActivity(), mThread.getReplies()));
        }

        if (tvNumBookmark != null) {
            tvNumBookmark.setText(AppUtil.formatLongNumber(getLifecycleActivity(), mThread.getNumOfBookmarks()));
        }

        if (tvNumShare != null) {
            tvNumShare.setText(AppUtil.formatLongNumber(getLifecycleActivity(), mThread.getNumOfShares()));
        }

        // The author line, group title and creation date are only set when the thread has an
        // author. Without one they keep the layout's defaults.
        if (mThread.getAuthor() != null) {
            if (tvUserName != null) {
                tvUserName.setText(mThread.getAuthor().getUsername());
            }

            if (tvGroupTitle != null) {
                tvGroupTitle.setText(mThread.getAuthor().getGrouptitle());
            }

            if (tvDateTime != null) {
                tvDateTime.setText(
                        getString(R.string.xd_postList_controlPanel_threadCreationDate,
                                mThread.getDatelineStr())
                );
            }
        }

        // The null assignment below is immediately replaced by a new list whenever resources are
        // available. Without a context the list stays null, and getCount then reports no entries.
        mPanelFunctionAdapter = new PanelFunctionAdapter(getLifecycleActivity());
        if (mPanelFunctionList == null || mPanelFunctionList.isEmpty()) {
            mPanelFunctionList = null;
            if (getContext() != null && getResources() != null) {
                // Bookmark
                mPanelFunctionList = new ArrayList<>();
                String bookmark =
                        getResources().getString(R.string.xd_postList_controlPanel_bookmark);
                // The bookmark icon is chosen from the thread's flag at build time. Later changes
                // come from the favorite callbacks, which swap this entry's icon in place.
                Drawable bookmarkIcon = getResources().getDrawable(isBookmarked() ?
                        R.drawable.bookmark_orange_on : R.drawable.bookmark_orange_off);
                mPanelFunctionList.add(new PanelFunction(Action_Bookmark, bookmark, bookmarkIcon));

                // Share
                String share = getResources().getString(R.string.xd_postList_controlPanel_share);
                Drawable shareIcon = getResources().getDrawable(R.drawable.share_orange);
                mPanelFunctionList.add(new PanelFunction(Action_Share, share, shareIcon));

                // Author
                if (Feature.ENABLE_DISCUSS_CONTROL_PANEL_AUTHOR_ONLY) {
                    String aimAuthor = getString(mAuthorOnly ?
                            R.string.xd_postList_controlPanel_all_post
                            : R.string.xd_postList_controlPanel_aimAuthor);
                    Drawable authorIcon = ContextCompat.getDrawable(getContext(),
                            mAuthorOnly ?
                                    R.drawable.icon_author_only_off
                                    : R.drawable.icon_author_only_on);
                    mPanelFunctionList.add(new PanelFunction(Action_Author_Only, aimAuthor, authorIcon));
                }

                // Water Post Filter
                if (PostListUtil.hasWaterPost(getThreadInfo())) {
                    String waterFilter = getString(isWaterPostFilterOn ?
                            R.string.xd_postList_hidewater_showall :
                            R.string.xd_postList_hidewater);
                    Drawable waterFilterIcon = ContextCompat.getDrawable(getContext(), isWaterPostFilterOn ?
                            R.drawable.ico_showall : R.drawable.ico_focusonly);
                    mPanelFunctionList.add(new PanelFunction(Action_Water_Post_Filter, waterFilter, waterFilterIcon));
                }

                // record button if the Has_mod / Has_rate or both = 1 is case to show the button
                if (mThread != null) {
                    // The record entry appears when either the has-mod or the has-rate flag is
                    // exactly "1". With both "0" or null it is left out.
                    boolean isHasMod = ("1").equals(mThread.getHasMod()) ? true : false;
                    boolean isHasRate = ("1").equals(mThread.getHasRate()) ? true : false;

                    if (isHasMod || isHasRate) {
                        String record =
                                getResources().getString(R.string.xd_postList_controlPanel_record);
                        Drawable replyIcon = getResources().getDrawable(R.drawable.record_orange);
                        mPanelFunctionList.add(new PanelFunction(Action_Record, record, replyIcon));
                    }
                }

                if (AppUtil.isDiscussApp()) {
                    // && binds tighter than ||, so this is (thread present with image-mode count
                    // above 0) or a valid image list. For example, count "0" with two images in
                    // imgList still selects the active icon.
                    boolean isImageList = mThread != null
                            && NumberUtil.parseInt(mThread.getImageModeCount()) > 0
                            || AppUtil.isValidList(imgList);
                    int imageIconId = isImageList ?
                            R.drawable.icon_switchmode_2 :
                            R.drawable.icon_switchmode_grey;

                    // Image
                    String imageMode = getResources().getString(R.string.xd_postList_controlPanel_imageMode);
                    Drawable ImageIcon = getResources().getDrawable(imageIconId);
                    mPanelFunctionList.add(new PanelFunction(Action_View_Image_Gallery, imageMode, ImageIcon));
                }
            }
        }
        // The adapter is handed the fragment's list itself, so the click listener's
        // mPanelFunctionList.get(position) and the cell at that position are the same entry.
        mPanelFunctionAdapter.panelFunctionList = mPanelFunctionList;

        if (gvPanelFunction != null) {
            gvPanelFunction.setAdapter(mPanelFunctionAdapter);
            gvPanelFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The switch matches on the action key, not on position, so the order in which
                    // entries were added does not matter here.
                    final String action = mPanelFunctionList.get(position).action;
                    switch (action) {
                        case Action_Bookmark:
                            // Bookmark handling locks on the fragment and skips the tap while a
                            // favorite request is in flight. checkIfBookmarkAllowed gets the
                            // bookmark tag so that a login started by it can return here.
                            synchronized (PostListControlPanelFragment.this) {
                                if (checkIfBookmarkAllowed(ACTION_CONTROL_PANEL_TAG_BOOKMARK)
                                        && !isFavoriteCallInProgress) {
                                    String gid = null;
                                    String groupName = null;
                                    String fid = null;
                                    String forumName = null;

                                    // Group and forum ids and names are looked up only with
                                    // navigation present. Otherwise the analytics event gets nulls
                                    // for all four.
                                    if (getNavigation() != null) {
                                        gid = getNavigation().getGroup().getGid();
                                        fid = getNavigation().getForum().getFid();
                                        groupName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
                                        forumName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), fid);
                                    }

                                    String eventAction = null;
                                    // An existing bookmark is deleted and a missing one added. The
                                    // event action is "y" for an add, and "n" for a delete only
                                    // with navigation present, else it stays null.
                                    if (isBookmarked()) {
                                        fireDelFavorite();
                                        if (getNavigation() != null) {
                                            eventAction = "n";
                                        }
                                    } else {
                                        fireAddFavorite();
                                        eventAction = "y";
                                    }

                                    GAHelper.log_click_on_add_remove_bookmark_thread_event(
                                            getLifecycleActivity(),
                                            "Control Panel",
                                            gid,
                                            groupName,
                                            fid,
                                            forumName,
                                            mThread.getTid(),
                                            eventAction
                                    );
                                }
                            }
                            break;

                        case Action_Share:
                            if (getLifecycleActivity() != null) {
                                if (mThread != null) {
                                    // The share text starts as the thread message. If the first
                                    // post has content, its HTML is parsed and its plain text
                                    // used. A parse failure is only printed, which leaves whatever
                                    // text was set before the failure.
                                    String subject = mThread.getSubject();
                                    String shareContentText = mThread.getMessage();
                                    try {
                                        if (mFirstPost != null
                                                && AppUtil.isValidStr(mFirstPost.getContent())) {
                                            Document docLevelContent =
                                                    Jsoup.parse(mFirstPost.getContent());
                                            shareContentText = docLevelContent.text();
                                            // Text longer than 1024 characters is cut to its first
                                            // 1021 characters plus "...", so a 1500-character post
                                            // is shared as exactly 1024 characters.
                                            if (shareContentText.length() > 1024) {
                                                shareContentText = String.format("%s...",
                                                        shareContentText.substring(0, 1021));
                                            }
                                        }
                                    } catch (Exception e) {
                                        TUtil.printException(e);
                                    }
                                    // The share link is built from the thread's page and tid as
                                    // query parameters. The cover image defaults to "" when
                                    // absent.
                                    String url = ForumHelper.newBuilderFromString("https://www.forum.example/viewthread.php?")
                                            .append("page=").append(mThread.getPage())
                                            .append("&tid=").append(mThread.getTid())
                                            .toString();

                                    String imgUrl = TUtil.Null2Str(mThread.getCoverimage());
                                    SNS.ShareDataForPost shareData = new SNS.ShareDataForPost(
                                            subject,
                                            shareContentText,
                                            url,
                                            imgUrl,
                                            mThread.getTid(),
                                            mTotalPosts,
                                            mThread.getNavigation());
                                    // The dialog's share tool gets the data under the "post" type
                                    // before it is shown.
                                    SocialShareDialog ssd =
                                            new SocialShareDialog(getLifecycleActivity());
                                    ssd.getSocialShareTool().setShareDataObj("post", shareData);
                                    ssd.show();
                                }
                            }

                            // The share click is logged and the share counter request is sent
                            // right after the dialog opens, whether or not the user goes on to
                            // share. The success callback does nothing and errors are toasted.
                            GAHelper.log_click_on_share_btn_event(getLifecycleActivity(), "Control Panel");
                            TPhoneService.newInstance(PostListControlPanelFragment.this).calculate_share(
                                    new Response.Listener<TShareAddedWrapper>() {
                                        @Override
                                        public void onResponse(TShareAddedWrapper response) {
                                        }
                                    },
                                    new ToastErrorListener(getLifecycleActivity()),
                                    "thread",
                                    mThread.getTid(),
                                    ""
                            );
                            break;
                        case Action_Author_Only:
                            toggleAuthorOnly();
                            break;
                        case Action_View_Image_Gallery:
                            if (getLifecycleActivity() == null) {
                                return;
                            }

                            // With an image-mode count of 0 or less and no valid image list, a
                            // toast is shown and the gallery is not opened. Otherwise the viewer
                            // opens in mode 1, which passes the thread instead of a URL list.
                            if (mThread != null
                                    && NumberUtil.parseInt(mThread.getImageModeCount()) <= 0
                                    && !AppUtil.isValidList(imgList)) {
                                Toast.makeText(getLifecycleActivity(),
                                        getResources().getString(R.string.xd_postList_controlPanel_noImage),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            gotoImageViewer(null, -1, 1, null, imgList);
                            break;
                        case Action_Record:
                            // The admin record screen needs the first post id and opens only when
                            // the thread has a valid one.
                            if (mThread != null && AppUtil.isValidStr(mThread.getFirstPid())) {
                                NaviManager.viewAdminControlRecord(
                                        getLifecycleActivity(),
                                        mThread.getTid(),
                                        mThread.getFirstPid()
                                );
                            }
                            break;

                        case Action_Water_Post_Filter:
                            if (getLifecycleActivity() == null) {
                                return;
                            }

                            // The analytics event runs only when navigation and thread info are
                            // both present. The "all" or "hide_water" action describes the state
                            // being switched to.
                            if (getNavigation() != null && getThreadInfo() != null) {
                                String gid = getNavigation().getGroup().getGid();
                                String fid = getNavigation().getForum().getFid();
                                String groupName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
                                String forumName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), fid);
                                String gaAction = isWaterPostFilterOn ?
                                        "all" :
                                        "hide_water";
                                GAHelper.log_click_on_water_post_filter_event(
                                        getLifecycleActivity(),
                                        "Control Panel",
                                        gid,
                                        groupName,
                                        fid,
                                        forumName,
                                        getThreadInfo().getTid(),
                                        gaAction
                                );
                            }

                            // The inverted filter state is posted without sticky, and the panel is
                            // popped from the back stack so the screen behind it can apply the
                            // change.
                            RefreshWaterPostFilterStatus refreshMsg = new RefreshWaterPostFilterStatus(!isWaterPostFilterOn);
                            EventBus.getDefault().post(refreshMsg);
                            getLifecycleActivity().getSupportFragmentManager().popBackStack();
                            break;
                    }

                }
            });
        }

        /**
         * Admin functions for moderators
         */
        if (getLifecycleActivity() != null && mThread != null
                && PostListUtil.isModerator(getThreadInfo())) {

            // The admin section is shown only for a moderator of this thread, as
            // PostListUtil.isModerator decides. Everyone else gets the else branch, which hides
            // it.
            adminSection.setVisibility(View.VISIBLE);

            // The menu resource decides which admin functions appear. Focus threads are checked
            // first, so a thread that is both focus and marketing gets the focus menu.
            boolean isFocusThread = ForumAdminUtil.isFocusThread(mThread);
            boolean isMarketingPush = ForumAdminUtil.isMarketingPush(mThread);

            // The PopupMenu is only a source of a Menu to inflate into and is never shown. Its
            // items' ids, icons and titles are copied into PanelFunction entries.
            PopupMenu pm = new PopupMenu(getLifecycleActivity(), null);
            MenuInflater mi = new MenuInflater(getLifecycleActivity());
            Menu mainMenu = pm.getMenu();

            if (isFocusThread) {
                mi.inflate(R.menu.bs_admin_focus_thread, mainMenu);
            } else if (isMarketingPush) {
                mi.inflate(R.menu.bs_admin_marketing_thread, mainMenu);
            } else {
                mi.inflate(R.menu.bs_post_list_admin, mainMenu);
            }

            // locked - Switch between lock and unlock
            MenuItem item = mainMenu.findItem(R.id.action_close_thread);
            if (item != null) {
                // The lock entry reads as unlock with the unlock icon when the thread is closed,
                // and as lock otherwise. This applies only to a menu that has that item.
                boolean isLocked = PostListUtil.isThreadClosed(mThread);
                item.setTitle(isLocked ?
                        R.string.xd_admin_unlock_thread :
                        R.string.xd_admin_lock_thread);
                item.setIcon(isLocked ? R.drawable.ico_admin_threadunlock : R.drawable.ico_admin_threadlock);
            }

            // The copy runs only for an empty list, so reopening the panel keeps the first admin
            // list and its titles instead of adding a second set.
            if (mAdminFunctionList != null
                    && mAdminFunctionList.isEmpty()) {
                int max = mainMenu.size();
                for (int i = 0; i < max; i++) {
                    mAdminFunctionList.add(
                            new PanelFunction(
                                    mainMenu.getItem(i).getItemId(),
                                    mainMenu.getItem(i).getIcon(),
                                    mainMenu.getItem(i).getTitle().toString()));
                }
            }

            // The admin adapter wraps the fragment's list, so the reason-done handler can change
            // the lock entry in place and refresh it with notifyDataSetChanged.
            mAdminFunctionAdapter = new PanelFunctionAdapter(getLifecycleActivity());
            mAdminFunctionAdapter.panelFunctionList = mAdminFunctionList;
            gvAdminFunction.setAdapter(mAdminFunctionAdapter);
            gvAdminFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Admin clicks dispatch on the menu item id stored in each entry, which is the
                    // int constructor's itemId, not the string action key.
                    int itemId = PostListControlPanelFragment.this.mAdminFunctionList.get(position).itemId;
                    switch (itemId) {
                        // Locking or unlocking is logged, then gotoAdminLock runs the close-thread
                        // runnable. The resulting state arrives later through
                        // AdminReasonDoneActionMsg with action "adminCloseThread".
                        case R.id.action_close_thread:
                            GAHelper.log_admin_locked_event(getLifecycleActivity(), mThread.getTid());
                            gotoAdminLock(PostListControlPanelFragment.this.mThread.getTid());
                            break;

                        // The checks run in order: network, tid, login. Logged-out users get a
                        // pending runnable and the password page, logged-in users get the dialog
                        // directly. When the dialog reports success, the activity finishes 1000 ms
                        // plus 250 ms later, each step skipped if the view is gone.
                        case R.id.action_marketing_push:
                            if (!AppUtil.isNetworkAvailable(getLifecycleActivity())) {
                                AppUtil.showCheckNetworkDialog(getLifecycleActivity());
                            } else if (!AppUtil.isValidStr(mThread.getTid())) {
                                AppUtil.showMessageDialog(getLifecycleActivity(), getLifecycleActivity().getString(R.string.pb_admin_control_panel_invalid_tid));
                            } else if (!MemberManager.newInstance(getLifecycleActivity()).isLogin()) {
                                // Action taken after login session done.
                                mPendingActionRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mThread != null) {
                                            GAHelper.log_admin_push_thread_to_mainpage_event(getActivity(), mThread.getFid(), mThread.getTid());
                                            ForumAdminUtil.createAdminAddPushThreadDialog(R.string.pb_admin_control_panel_thread_push_marketing, getActivity(), mThread, MemberManager.getInstance(getActivity()).getSession(), AdminAddPushThreadActivity.ACTION_ADD_MARKETING_PUSH, false, new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (getView() != null) {
                                                                    getView().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            getLifecycleActivity().finish();
                                                                        }
                                                                    }, 250L);
                                                                }
                                                            }
                                                        }, 1000);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                };

                                // For preparing the admin password
                                MemberManager.newInstance(getLifecycleActivity()).gotoAdminPasswordVerificationPage(getLifecycleActivity(), AdminPasswordVerifyActivity.ACTION_ADMIN_MARKETING_PUSH, null);
                            } else {
                                // Directly show dialog
                                GAHelper.log_admin_push_thread_to_mainpage_event(getActivity(), mThread.getFid(), mThread.getTid());
                                ForumAdminUtil.createAdminAddPushThreadDialog(R.string.pb_admin_control_panel_thread_push_marketing, getActivity(), mThread, MemberManager.getInstance(getActivity()).getSession(), AdminAddPushThreadActivity.ACTION_ADD_MARKETING_PUSH, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            getView().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                getLifecycleActivity().finish();
                                                            }
                                                        }, 250L);
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                });
                            }
                            break;

                        // Edit uses the same network, tid and login gate as push, with the update
                        // action and the edit title passed to the same dialog factory. The delayed
                        // finish on success is the same.
                        case R.id.action_edit_marketing:
                            if (!AppUtil.isNetworkAvailable(getLifecycleActivity())) {
                                AppUtil.showCheckNetworkDialog(getLifecycleActivity());
                            } else if (!AppUtil.isValidStr(mThread.getTid())) {
                                AppUtil.showMessageDialog(getLifecycleActivity(), getLifecycleActivity().getString(R.string.pb_admin_control_panel_invalid_tid));
                            } else if (!MemberManager.newInstance(getLifecycleActivity()).isLogin()) {
                                // Action taken after login session done.
                                mPendingActionRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mThread != null) {
                                            GAHelper.log_admin_edit_thread_main_page_event(getActivity(), mThread.getFid(), mThread.getTid());
                                            ForumAdminUtil.createAdminAddPushThreadDialog(R.string.pb_admin_control_panel_thread_edit_marketing, getActivity(), mThread, MemberManager.getInstance(getActivity()).getSession(), AdminAddPushThreadActivity.ACTION_UPDATE_MARKETING_PUSH, false, new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (getView() != null) {
                                                                    getView().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            getLifecycleActivity().finish();
                                                                        }
                                                                    }, 250L);
                                                                }
                                                            }
                                                        }, 1000);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                };

                                // For preparing the admin password
                                MemberManager.newInstance(getLifecycleActivity()).gotoAdminPasswordVerificationPage(getLifecycleActivity(), AdminPasswordVerifyActivity.ACTION_ADMIN_MARKETING_PUSH, null);
                            } else {
                                // Directly show dialog
                                GAHelper.log_admin_edit_thread_main_page_event(getActivity(), mThread.getFid(), mThread.getTid());
                                ForumAdminUtil.createAdminAddPushThreadDialog(R.string.pb_admin_control_panel_thread_edit_marketing, getActivity(), mThread, MemberManager.getInstance(getActivity()).getSession(), AdminAddPushThreadActivity.ACTION_UPDATE_MARKETING_PUSH, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            getView().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                getLifecycleActivity().finish();
                                                            }
                                                        }, 250L);
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                });
                            }
                            break;

                        // Close uses the same gate and dialog factory with the close action. In
                        // the logged-out case the password page is opened with the marketing push
                        // action constant, as the other two marketing cases do.
                        case R.id.action_close_marketing_push_thread:
                            if (!AppUtil.isNetworkAvailable(getLifecycleActivity())) {
                                AppUtil.showCheckNetworkDialog(getLifecycleActivity());
                            } else if (!AppUtil.isValidStr(mThread.getTid())) {
                                AppUtil.showMessageDialog(getLifecycleActivity(), getLifecycleActivity().getString(R.string.pb_admin_control_panel_invalid_tid));
                            } else if (!MemberManager.newInstance(getLifecycleActivity()).isLogin()) {
                                // Action taken after login session done.
                                mPendingActionRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mThread != null) {
                                            GAHelper.log_admin_close_marketing_thread_event(getActivity(), mThread.getFid(), mThread.getTid());
                                            ForumAdminUtil.createAdminAddPushThreadDialog(R.string.pb_admin_control_panel_thread_close_marketing, getActivity(), mThread, MemberManager.getInstance(getActivity()).getSession(), AdminAddPushThreadActivity.ACTION_CLOSE_MARKETING_PUSH, false, new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (getView() != null) {
                                                                    getView().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            getLifecycleActivity().finish();
                                                                        }
                                                                    }, 250L);
                                                                }
                                                            }
                                                        }, 1000);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                };

                                // For preparing the admin password
                                MemberManager.newInstance(getLifecycleActivity()).gotoAdminPasswordVerificationPage(getLifecycleActivity(), AdminPasswordVerifyActivity.ACTION_ADMIN_MARKETING_PUSH, null);
                            } else {
                                // Directly show dialog
                                GAHelper.log_admin_close_marketing_thread_event(getActivity(), mThread.getFid(), mThread.getTid());
                                ForumAdminUtil.createAdminAddPushThreadDialog(R.string.pb_admin_control_panel_thread_close_marketing, getActivity(), mThread, MemberManager.getInstance(getActivity()).getSession(), AdminAddPushThreadActivity.ACTION_CLOSE_MARKETING_PUSH, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            getView().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                getLifecycleActivity().finish();
                                                            }
                                                        }, 250L);
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                });
                            }
                            break;

                        // Marketing back needs the network and a valid tid but no login check, and
                        // runs the un-admin checking action at once.
                        case R.id.action_marketing_thread_back:
                            if (!AppUtil.isNetworkAvailable(getLifecycleActivity())) {
                                AppUtil.showCheckNetworkDialog(getLifecycleActivity());
                            } else if (!AppUtil.isValidStr(mThread.getTid())) {
                                AppUtil.showMessageDialog(getLifecycleActivity(), getLifecycleActivity().getString(R.string.pb_admin_control_panel_invalid_tid));
                            } else {
                                GAHelper.log_admin_ungrey_thread_event(getActivity(), mThread.getFid(), mThread.getTid());
                                ForumAdminUtil.doUnAdminCheckingAction(getLifecycleActivity(), mThread);
                            }

                            break;

                        // The report message is built from the author name, fid, tid, first pid
                        // and subject. A missing author gives an empty name, and a missing thread
                        // leaves the message "".
                        case R.id.action_report_admin:
                            String message = "";
                            if (mThread != null) {
                                message = AppUtil.buildMDMessage(MessageFields.USERNAME, mThread.getAuthor() == null ? "" : mThread.getAuthor().getUsername(),
                                        MessageFields.FID, mThread.getFid(),
                                        MessageFields.TID, mThread.getTid(),
                                        MessageFields.PID, mThread.getFirstPid(),
                                        MessageFields.SUBJECT, mThread.getSubject());
                            }

                            gotoAdminSendMessage(
                                    PostListControlPanelFragment.this.mThread.getTid(),
                                    AppConfig.MESSAGE_CHANNEL_PRIVATE,
                                    AppConfig.MESSAGE_STATUS_DISCUSS_ADMIN_REPORT_THREAD,
                                    message);
                            break;
                        // Moving a thread is logged and handed to gotoAdminMoveThread, which runs
                        // the move-thread runnable for this fragment.
                        case R.id.action_move_thread:
                            GAHelper.log_admin_move_thread(getLifecycleActivity(), PostListControlPanelFragment.this.mThread.getTid());
                            gotoAdminMoveThread(getTid(), PostListControlPanelFragment.this.mThread.getFid());

                            break;

                        case R.id.action_bump_admin:
                            gotoAdminBumpThread(getTid());
                            break;

                        // The cached-thread action is gated on isLogin, not on
                        // checkAdminAuthValidated as the actions below are. When logged out, the
                        // thread goes to the password page as its data and the action waits in the
                        // pending slot.
                        case R.id.action_cached_thread:
                            if (!MemberManager.getInstance(getActivity()).isLogin()) {
                                mPendingActionRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        ForumAdminUtil.doCachedAction(
                                                getActivity(),
                                                mThread.getTid(),
                                                mThread.getFirstPid(),
                                                "");
                                    }
                                };

                                // For preparing the admin password
                                MemberManager.newInstance(getActivity()).gotoAdminPasswordVerificationPage(
                                        getActivity(),
                                        AdminPasswordVerifyActivity.ACTION_ADMIN_CACHED_THREAD,
                                        mThread);
                            } else {
                                ForumAdminUtil.doCachedAction(
                                        getActivity(),
                                        mThread.getTid(),
                                        mThread.getFirstPid(),
                                        "");
                            }
                            break;

                        // Marketing threads return early. With a valid admin session the move-away
                        // of all the author's content runs after 1000 ms and then 250 ms, and on
                        // completion the activity finishes after another 1000 ms plus 250 ms.
                        // Without a session the same chain is stored as the pending action.
                        case R.id.action_move_away:
                            // Disabled for marketing threads
                            if (ForumAdminUtil.isMarketingPush(mThread)) return;

                            GAHelper.log_admin_move_away(getLifecycleActivity(), PostListControlPanelFragment.this.mThread.getTid());
                            TUtil.log(TAG, String.format("onClick action_move_away tid[%s]", PostListControlPanelFragment.this.mThread.getTid()));
                            // checkAdminAuthValidated decides between running now and going
                            // through the password page. In the password case the stored runnable
                            // runs later from AdminPasswordVerifiedDoneActionMsg through
                            // processPendingActionIfAny.
                            if (MemberManager.newInstance(getActivity()).checkAdminAuthValidated()) {
                                // Skip the password verification while the admin session is valid.
                                if (getView() != null) {
                                    getView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getView() != null) {
                                                getView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GAHelper.log_admin_move_away_confirm(getActivity(), mThread.getTid());
                                                        ForumAdminUtil.doMoveAwayAction(
                                                                getActivity(),
                                                                mThread.getTid(),
                                                                mThread.getAuthor().getUid(),
                                                                "",
                                                                ForumAdminUtil.MOVE_AWAY_TYPE_ALL,
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (getView() != null) {
                                                                            getView().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    if (getView() != null) {
                                                                                        getView().postDelayed(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                getLifecycleActivity().finish();
                                                                                            }
                                                                                        }, 250L);
                                                                                    }
                                                                                }
                                                                            }, 1000);
                                                                        }
                                                                    }
                                                                }
                                                        );
                                                    }
                                                }, 250L);
                                            }
                                        }
                                    }, 1000);
                                }
                            } else {
                                // Action taken after login session done.
                                mPendingActionRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            getView().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                GAHelper.log_admin_move_away_confirm(getActivity(), mThread.getTid());
                                                                ForumAdminUtil.doMoveAwayAction(
                                                                        getActivity(),
                                                                        mThread.getTid(),
                                                                        mThread.getAuthor().getUid(),
                                                                        "",
                                                                        ForumAdminUtil.MOVE_AWAY_TYPE_ALL,
                                                                        new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (getView() != null) {
                                                                                    getView().postDelayed(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (getView() != null) {
                                                                                                getView().postDelayed(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        getLifecycleActivity().finish();
                                                                                                    }
                                                                                                }, 250L);
                                                                                            }
                                                                                        }
                                                                                    }, 1000);
                                                                                }
                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        }, 250L);
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                };

                                // For preparing the admin password
                                MemberManager.newInstance(getActivity()).gotoAdminPasswordVerificationPage(
                                        getActivity(),
                                        AdminPasswordVerifyActivity.ACTION_ADMIN_MOVE_AWAY_USER,
                                        PostListControlPanelFragment.this.mThread);
                            }
                            break;

                        // Marketing threads return early. Highlighting here uses a fixed colour
                        // string and an empty colour name rather than the palette, with the
                        // current time in seconds as the timestamp.
                        case R.id.action_highlight:
                            // Disabled for marketing threads
                            if (ForumAdminUtil.isMarketingPush(mThread)) return;

                            GAHelper.log_admin_highlight(getLifecycleActivity(), PostListControlPanelFragment.this.mThread.getTid());
                            TUtil.log(TAG, String.format("onClick action_highlight tid[%s]", PostListControlPanelFragment.this.mThread.getTid()));

                            if (MemberManager.newInstance(getActivity()).checkAdminAuthValidated()) {
                                // Skip the password verification while the admin session is valid.
                                if (getView() != null) {
                                    getView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getView() != null) {
                                                getView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GAHelper.log_admin_highlight_confirm(getActivity(), mThread.getTid());
                                                        // The timestamp is milliseconds divided by 1000 and
                                                        // cast to int, so for example 12,345,678 ms becomes
                                                        // 12,345 s.
                                                        ForumAdminUtil.doHighlightAction(
                                                                getActivity(),
                                                                mThread.getFid(),
                                                                mThread.getTid(),
                                                                mThread.getFirstPid(),
                                                                (int) (DateUtil.getCurrentTimestampInMS() / 1000),
                                                                "#dd000000",
                                                                "",
                                                                null);

                                                    }
                                                }, 250L);
                                            }
                                        }
                                    }, 1000);
                                }
                            } else {
                                // Action taken after login session done.
                                mPendingActionRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            getView().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                GAHelper.log_admin_highlight_confirm(getActivity(), mThread.getTid());
                                                                ForumAdminUtil.doHighlightAction(
                                                                        getActivity(),
                                                                        mThread.getFid(),
                                                                        mThread.getTid(),
                                                                        mThread.getFirstPid(),
                                                                        (int) (DateUtil.getCurrentTimestampInMS() / 1000),
                                                                        "#dd000000",
                                                                        "",
                                                                        null);
                                                            }
                                                        }, 250L);
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                };

                                // For preparing the admin password
                                MemberManager.newInstance(getActivity()).gotoAdminPasswordVerificationPage(
                                        getActivity(),
                                        AdminPasswordVerifyActivity.ACTION_ADMIN_HIGHLIGHT_USER,
                                        PostListControlPanelFragment.this.mThread);
                            }
                            break;

                        // Marketing threads return early. Remove sends the author's uid, the tid
                        // and the first pid with an empty reason and no callback, after the same
                        // 1000 ms and 250 ms delays.
                        case R.id.action_remove:
                            // Disabled for marketing threads
                            if (ForumAdminUtil.isMarketingPush(mThread)) return;

                            GAHelper.log_admin_remove(getLifecycleActivity(), PostListControlPanelFragment.this.mThread.getTid());
                            TUtil.log(TAG, String.format("onClick action_remove tid[%s]", PostListControlPanelFragment.this.mThread.getTid()));

                            if (MemberManager.newInstance(getActivity()).checkAdminAuthValidated()) {
                                // Skip the password verification while the admin session is valid.
                                if (getView() != null) {
                                    getView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getView() != null) {
                                                getView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GAHelper.log_admin_remove_confirm(getActivity(), mThread.getTid());
                                                        ForumAdminUtil.doRemoveAction(
                                                                getActivity(),
                                                                mThread.getAuthor().getUid(),
                                                                mThread.getTid(),
                                                                mThread.getFirstPid(),
                                                                "",
                                                                null);

                                                    }
                                                }, 250L);
                                            }
                                        }
                                    }, 1000);
                                }
                            } else {
                                // Action taken after login session done.
                                mPendingActionRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            getView().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                GAHelper.log_admin_remove_confirm(getActivity(), mThread.getTid());
                                                                ForumAdminUtil.doRemoveAction(
                                                                        getActivity(),
                                                                        mThread.getAuthor().getUid(),
                                                                        mThread.getTid(),
                                                                        mThread.getFirstPid(),
                                                                        "",
                                                                        null);
                                                            }
                                                        }, 250L);
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                };

                                // For preparing the admin password
                                MemberManager.newInstance(getActivity()).gotoAdminPasswordVerificationPage(
                                        getActivity(),
                                        AdminPasswordVerifyActivity.ACTION_ADMIN_REMOVE_USER,
                                        PostListControlPanelFragment.this.mThread);
                            }
                            break;

                        // Marketing threads return early, and a thread without a valid first pid
                        // gets an error dialog instead. The ban request carries a one-element list
                        // holding the first pid.
                        case R.id.action_ban_id:
                            // Disabled for marketing threads
                            if (ForumAdminUtil.isMarketingPush(mThread)) return;

                            GAHelper.log_admin_ban_id(getLifecycleActivity(), mThread.getTid());

                            // fallback check
                            if (!AppUtil.isValidStr(PostListControlPanelFragment.this.mThread.getFirstPid())) {
                                // Without this check, the list sent to doBanPostAction would hold
                                // an empty or null pid.
                                AppUtil.showMessageDialog(getActivity(), getString(R.string.xd_error_message_2001));
                                return;
                            }

                            if (MemberManager.newInstance(getActivity()).checkAdminAuthValidated()) {
                                // Skip the password verification while the admin session is valid.
                                if (getView() != null) {
                                    getView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getView() != null) {
                                                getView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GAHelper.log_admin_ban_id_confirm(getActivity(), mThread.getTid());
                                                        // A TPost is filled with fid, tid, first pid and
                                                        // author, but only its pid reaches doBanPostAction,
                                                        // wrapped in a one-element list.
                                                        TPost p = new TPost();
                                                        p.setFid(mThread.getFid());
                                                        p.setTid(mThread.getTid());
                                                        p.setPid(mThread.getFirstPid());
                                                        if (mThread.getAuthor() != null) {
                                                            p.setAuthor(mThread.getAuthor());
                                                        }
                                                        ArrayList<String> lst = new ArrayList<String>();
                                                        lst.add(p.getPid());
                                                        ForumAdminUtil.doBanPostAction(getActivity(), lst, null);

                                                    }
                                                }, 250L);
                                            }
                                        }
                                    }, 1000);
                                }
                            } else {
                                // Action taken after login session done.
                                mPendingActionRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            getView().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                GAHelper.log_admin_ban_id_confirm(getActivity(), mThread.getTid());
                                                                TPost p = new TPost();
                                                                p.setFid(mThread.getFid());
                                                                p.setTid(mThread.getTid());
                                                                p.setPid(mThread.getFirstPid());
                                                                if (mThread.getAuthor() != null) {
                                                                    p.setAuthor(mThread.getAuthor());
                                                                }
                                                                ArrayList<String> lst = new ArrayList<String>();
                                                                lst.add(p.getPid());
                                                                ForumAdminUtil.doBanPostAction(getActivity(), lst, null);
                                                            }
                                                        }, 250L);
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                };

                                // For preparing the admin password
                                MemberManager.newInstance(getActivity()).gotoAdminPasswordVerificationPage(
                                        getActivity(),
                                        AdminPasswordVerifyActivity.ACTION_ADMIN_BAN_ID,
                                        PostListControlPanelFragment.this.mThread);
                            }
                            break;

                        // Opens the forum settings page for this thread's fid in the in-app
                        // browser.
                        case R.id.action_modify_group_forum:
                            gotoAdminModifyForum(PostListControlPanelFragment.this.mThread.getFid());
                            break;

                        // Removing all avatars in the thread has no marketing check. It uses the
                        // admin-session gate with the same two-step delay, and in the pending case
                        // the password page receives the remove-all-avatar action and the thread.
                        case R.id.action_remove_all_avatar:
                            if (MemberManager.newInstance(getLifecycleActivity()).checkAdminAuthValidated()) {
                                // Skip the password verification while the admin session is valid.
                                if (getView() != null) {
                                    getView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getView() != null) {
                                                getView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GAHelper.log_admin_remove_all_avatar_confirm_event(
                                                                getLifecycleActivity(),
                                                                mThread.getTid());
                                                        ForumAdminUtil.doRemoveAllAvatarsInThreadAction(
                                                                getActivity(),
                                                                getTid(),
                                                                "",
                                                                null);
                                                    }
                                                }, 250L);
                                            }
                                        }
                                    }, 1000);
                                }
                            } else {
                                // Action taken after login session done.
                                mPendingActionRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null) {
                                            getView().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (getView() != null) {
                                                        getView().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                GAHelper.log_admin_remove_all_avatar_confirm_event(
                                                                        getLifecycleActivity(),
                                                                        mThread.getTid());
                                                                ForumAdminUtil.doRemoveAllAvatarsInThreadAction(
                                                                        getActivity(),
                                                                        getTid(),
                                                                        "",
                                                                        null);
                                                            }
                                                        }, 250L);
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    }
                                };

                                // For preparing the admin password
                                MemberManager.newInstance(getActivity()).gotoAdminPasswordVerificationPage(
                                        getActivity(),
                                        AdminPasswordVerifyActivity.ACTION_ADMIN_REMOVE_ALL_AVATAR,
                                        PostListControlPanelFragment.this.mThread);
                            }
                            break;
                    }
                }
            });

        } else {
            // Non-moderators, or a thread that is still null, get the section hidden. The admin
            // list and adapter are left untouched.
            adminSection.setVisibility(View.GONE);
        }
    }

    /**
     * Collects display names of the thread's types. A non-empty type list wins, and entries that
     * are null or have a blank value are skipped. Otherwise the single type's value is added
     * unchecked. With no thread the result is an empty list.
     */
    public final ArrayList<String> getThreadTypeNames() {
        ArrayList<String> list = new ArrayList<>(0);
        if (mThread != null) {
            if (mThread.getTypes() != null
                    && mThread.getTypes().size() > 0) {
                for (int i = 0, size = mThread.getTypes().size(); i < size; i++) {
                    TTypes t = mThreadInfo.getTypes().get(i);
                    if (t != null && AppUtil.isValidStr(t.getValue())) {
                        list.add(t.getValue());
                    }
                }
            } else if (mThread.getType() != null) {
                list.add(mThread.getType().getValue());
            }
        }
        return list;
    }

    /**
     * Rebuilds the chip row from status flags followed by the extra names, in a fixed order:
     * focus, marketing, display order, digest, then extras. An empty or null tag is skipped, so a
     * single type with a missing value draws nothing.
     */
    public final void addPostTypeTags(ArrayList<String> extra) {
        if (getLifecycleActivity() == null
                || wrapperPostType == null
                || mThread == null) {
            return;
        }
        wrapperPostType.removeAllViews();

        ArrayList<String> tags = new ArrayList<>();
        boolean isFocus = ForumAdminUtil.isFocusThread(mThread);
        boolean isMarketing = ForumAdminUtil.isMarketingPush(mThread);
        // Display order counts as set only when it parses to a number above 0, so "0" or a
        // non-number gives no chip and "3" gives one.
        boolean isDisplayOrder = NumberUtil.parseInt(mThread.getDisplayOrder()) > 0;
        // Digest is matched against "1" ignoring case. Any other value, including null, gives no
        // digest chip.
        boolean isDigest = ("1").equalsIgnoreCase(mThread.getDigest());
        TUtil.log(TAG, String.format(
                "addPostTypeTags isFocus: %s, isMarketing: %s, isDisplayOrder: %s, isDigest: %s"
                , isFocus, isMarketing, isDisplayOrder, isDigest));

        if (isFocus) {
            tags.add(getResources().getString(R.string.xd_postList_controlPanel_tag_focus));
        }
        if (isMarketing) {
            tags.add(getResources().getString(R.string.xd_postList_controlPanel_tag_mkt));
        }
        if (isDisplayOrder) {
            tags.add(getResources().getString(R.string.xd_postList_controlPanel_tag_displayOrder));
        }
        if (isDigest) {
            tags.add(getResources().getString(R.string.xd_postList_controlPanel_tag_digest));
        }


        if (extra != null
                && !extra.isEmpty()) {
            tags.addAll(extra);
        }

        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            if (tag == null || tag.isEmpty()) {
                continue;
            }

            // Only the chip at the last index of the tag list is ellipsized, so overflow is cut at
            // the end of the row. The sizes are converted from dp to pixels each time through the
            // loop.
            boolean isLast = i == tags.size() - 1;
            LinearLayout wrapper = wrapperPostType;
            int rightLeftPadding = (int) DeviceUtil.dp2px(getLifecycleActivity(), 10);
            int topBottomPadding = (int) DeviceUtil.dp2px(getLifecycleActivity(), 2);
            int textSize = (int) DeviceUtil.dp2px(getLifecycleActivity(), 12);
            int margin = (int) DeviceUtil.dp2px(getLifecycleActivity(), 2);

            TextView tv = new TextView(getLifecycleActivity());
            if (isLast) {
                tv.setEllipsize(TextUtils.TruncateAt.END);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setSingleLine(true);
            tv.setPadding(rightLeftPadding,
                    topBottomPadding,
                    rightLeftPadding,
                    topBottomPadding);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setBackgroundResource(R.drawable.bg_round_small_transparent_stroke_white);
            tv.setText(tag);
            // The text size is given in pixels because textSize has already been converted from 12
            // dp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setGravity(Gravity.CENTER);
            lp.setMargins(margin, 0, margin, 0);
            tv.setLayoutParams(lp);
            wrapper.addView(tv);
        }
    }

    /**
     * One grid cell's label and icon. User entries are keyed by the string action and admin
     * entries by the menu item id, and each constructor sets only its own key.
     */
    public class PanelFunction {
        public String action;
        public String functionName;
        public Drawable functionIcon;

        // For Discuss Admins
        public int itemId;

        /**
         * Admin constructor. It leaves action null, so admin entries must not be dispatched
         * through the user grid's string switch.
         */
        public PanelFunction(int itemId, Drawable icon, String title) {
            this.itemId = itemId;
            this.functionIcon = icon;
            this.functionName = title;
        }

        /**
         * User constructor. It leaves itemId at 0.
         */
        public PanelFunction(String action, String functionName, Drawable functionIcon) {
            this.action = action;
            this.functionName = functionName;
            this.functionIcon = functionIcon;
        }
    }

    /**
     * Grid adapter over a shared list of PanelFunction. Its list reference is replaced from
     * outside by fillAllData, and it reads the list on each call, so changes show after
     * notifyDataSetChanged.
     */
    public class PanelFunctionAdapter extends BaseAdapter {
        public Context ctx;
        public ArrayList<PanelFunction> panelFunctionList = new ArrayList<>();

        public PanelFunctionAdapter(Context ctx) {
            // A null context leaves ctx null. getView inflates with this.ctx and only checks the
            // activity.
            if (ctx == null) {
                return;
            }
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            // A null list is reported as empty, which covers fillAllData running without a
            // context.
            return panelFunctionList != null ? panelFunctionList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return panelFunctionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns no view once the fragment has lost its activity.
            if (getLifecycleActivity() == null) {
                return null;
            }

            // Recycled cells are reused and only the icon and name are reset, because those are
            // the only fields a cell shows.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.ctx).inflate(R.layout.cell_postlist_control_panel, null);
            }

            PanelFunction panelFunction = panelFunctionList.get(position);
            ImageView imgFunctionIcon = convertView.findViewById(R.id.imgFunctionIcon);
            TextView tvFunctionName = convertView.findViewById(R.id.tvFunctionName);
            imgFunctionIcon.setImageDrawable(panelFunction.functionIcon);
            tvFunctionName.setText(panelFunction.functionName);

            return convertView;
        }
    }

    // The admin panel's thread actions open their reason screens, as the function list's taps do.
    public void gotoAdminLock(String tid) {
        new ControlPanelAdminCloseThreadRunnable(this).run();
    }

    public void gotoAdminMoveThread(String tid, String fid) {
        new ControlPanelAdminMoveThreadRunnable(this).run();
    }

    public void gotoAdminBumpThread(String tid) {
        new ControlPanelAdminBumpThreadRunnable(this).run();
    }

    // Reports the thread to the admins: the message goes to their channel, filed under the status.
    public void gotoAdminSendMessage(String tid, String channel, String status, String message) {
        // Needs an activity. A wait dialog is shown while the message is sent, and both the
        // success and error listeners close it. Success shows the status message as a toast, and
        // errors go through the base toast listener after the dialog is closed.
        if (getLifecycleActivity() == null) {
            return;
        }

        AppUtil.showWaitDialog(getLifecycleActivity());
        TPhoneService.newInstance(getLifecycleActivity()).adminSendMessage(
                new Response.Listener<TStatusWrapper>() {
                    @Override
                    public void onResponse(TStatusWrapper response) {
                        AppUtil.closeWaitDialog();
                        if (getLifecycleActivity() != null && response != null) {
                            AppUtil.showToastStatusMsg(getLifecycleActivity(), response, null);
                        }
                    }
                },
                new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        AppUtil.closeWaitDialog();
                        return super.handleErrorResponse(error);
                    }
                },
                tid, channel, status, message);
    }

    // The forum's own settings page of the forum, in the in-app browser.
    public void gotoAdminModifyForum(String fid) {
        // The address is FORUM_HOST followed by the forum control page path, with the fid as a
        // query parameter.
        NaviManager.viewInAppBrowser(getLifecycleActivity(),
                String.format("%sforumcp.php?action=edit&fid=%s", AdminForumPageActivity.FORUM_HOST, fid));
    }

    // With an active admin session the highlight runs at once, as it does after the password check.
    public static void runAdminHighlight(PostListControlPanelFragment fragment) {
        // Calls the handler directly with a highlight message, which skips EventBus. The
        // removeStickyEvent call at the start of the handler then finds nothing to remove.
        fragment.onEventMainThread(new EventBusMsg.AdminPasswordVerifiedDoneActionMsg(Action_Control_Panel_Admin_Highlight));
    }

    // Tells the post list the thread's bookmark state, as a finished bookmark call does.
    public void fetchBookMarkIngStatus(boolean isSticky) {
        // The message carries the current flag from isBookmarked. A sticky post is kept for a
        // subscriber that registers later, and a plain one reaches only current subscribers.
        PostListFragment.RefreshBookmark msg = new PostListFragment.RefreshBookmark(isBookmarked());
        if (isSticky) {
            EventBus.getDefault().postSticky(msg);
        } else {
            EventBus.getDefault().post(msg);
        }
    }

    /**
     * Handles the return from the admin password screen. It clears the sticky message first so a
     * later sticky registration does not run it again, refreshes the admin session, and then
     * dispatches on the action name. Unknown actions that do not begin with ACTION_ADMIN_ do
     * nothing.
     */
    public void onEventMainThread(EventBusMsg.AdminPasswordVerifiedDoneActionMsg msg) {
        TUtil.log(TAG, new StringBuilder()
                .append("onEventMainThread(AdminPasswordVerifiedDoneActionMsg) ")
                .append("action: ").append(msg.action)
                .toString());

        EventBus.getDefault().removeStickyEvent(msg);

        // Returns without an activity, but only after the sticky event is removed, so a message
        // delivered to a detached fragment is consumed and dropped.
        if (getLifecycleActivity() == null) {
            return;
        }

        ForumAdminUtil.updateAdminSession();

        // Ban-post, ban-member and rate-post need a TPost in msg.data. A null or different object
        // ends the handling without action.
        if ("adminBanPost".equals(msg.action)) {
            Object callingObject = msg.data;
            if (callingObject == null) {
                return;
            }

            if (callingObject instanceof TPost) {
                TPost post = (TPost) callingObject;
                startAdminSelectionMode(post);
            }
        } else if (Action_Control_Panel_Admin_Highlight.equals(msg.action)) {
            // After 1000 ms, a full-screen dim dialog is built with the colour palette aligned to
            // the bottom. Tapping the dim area outside the palette dismisses it.
            if (getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dlgHighlight = new Dialog(getLifecycleActivity(), R.style.Theme_TransparentFullScreenDim);
                        RelativeLayout wrapper = new RelativeLayout(getLifecycleActivity());
                        wrapper.setLayoutParams(
                                new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT));
                        wrapper.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlgHighlight.dismiss();
                            }
                        });
                        RelativeLayout.LayoutParams lp = ForumHelper.relativeLayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.ALIGN_PARENT_BOTTOM);
                        View v = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_bottom_sheet_color_palette, null);
                        GridView gv = v.findViewById(R.id.gridView);

                        // The colour values and colour names come from two resource arrays read by
                        // the same position, so the names array must have an entry for every
                        // colour in the same order.
                        int[] colors = getResources().getIntArray(R.array.adminHighlightColors);
                        String[] colorNames = getResources().getStringArray(R.array.adminHighlightColorNames);
                        gv.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return colors.length;
                            }

                            @Override
                            public Object getItem(int position) {
                                return null;
                            }

                            @Override
                            public long getItemId(int position) {
                                return 0;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Each palette cell is a new 60 x 60 bitmap filled with its colour
                                // and drawn as a circle. Cells are not recycled.
                                ImageView imgView = new ImageView(parent.getContext());
                                imgView.setLayoutParams(
                                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.FILL_PARENT));
                                Bitmap colorBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
                                colorBitmap.eraseColor(colors[position]);
                                RoundedBitmapDrawable roundColor =
                                        RoundedBitmapDrawableFactory.create(getResources(), colorBitmap);
                                roundColor.setCircular(true);

                                imgView.setImageDrawable(roundColor);
                                return imgView;
                            }
                        });
                        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                // The colour is re-read from the resource array at the tapped
                                // position. After 1000 ms and 250 ms, checkAndRequestLogin either
                                // runs the highlight at once when it returns true, or holds the
                                // given runnable for after a login.
                                final int color = getResources().getIntArray(R.array.adminHighlightColors)[position];
                                if (getView() != null) {
                                    getView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getView() != null) {
                                                getView().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        GAHelper.log_admin_highlight_confirm(getActivity(), PostListControlPanelFragment.this.mThread.getTid());
                                                        // Both branches send the same highlight with the
                                                        // colour as a string and its name, then dismiss the
                                                        // palette if it is still showing.
                                                        if (MemberManager.getInstance(getActivity()).checkAndRequestLogin(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ForumAdminUtil.doHighlightAction(
                                                                                getActivity(),
                                                                                PostListControlPanelFragment.this.mThread.getFid(),
                                                                                PostListControlPanelFragment.this.mThread.getTid(),
                                                                                PostListControlPanelFragment.this.mThread.getFirstPid(),
                                                                                (int) (DateUtil.getCurrentTimestampInMS() / 1000),
                                                                                AppUtil.colorToString(color),
                                                                                colorNames[position],
                                                                                null);

                                                                        if (dlgHighlight != null
                                                                                && dlgHighlight.isShowing()) {
                                                                            dlgHighlight.dismiss();
                                                                        }
                                                                    }
                                                                },
                                                                true
                                                        )) {
                                                            ForumAdminUtil.doHighlightAction(
                                                                    getActivity(),
                                                                    PostListControlPanelFragment.this.mThread.getFid(),
                                                                    PostListControlPanelFragment.this.mThread.getTid(),
                                                                    PostListControlPanelFragment.this.mThread.getFirstPid(),
                                                                    (int) (DateUtil.getCurrentTimestampInMS() / 1000),
                                                                    AppUtil.colorToString(color),
                                                                    colorNames[position],
                                                                    null);
                                                            if (dlgHighlight != null
                                                                    && dlgHighlight.isShowing()) {
                                                                dlgHighlight.dismiss();
                                                            }
                                                        }
                                                    }
                                                }, 250L);
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        });
                        // The palette is added with bottom-aligned layout params inside the
                        // full-screen wrapper. Cancelable lets back close the dialog.
                        wrapper.addView(v, lp);
                        dlgHighlight.setContentView(wrapper);
                        dlgHighlight.setCancelable(true);
                        dlgHighlight.show();
                    }
                }, 1000);
            }
        } else if (Action_Control_Panel_Admin_MoveAway.equals(msg.action)) {
            // Move away after password verification runs after 1000 ms and 250 ms with no
            // completion callback, unlike the grid path, so the activity is not finished
            // afterwards.
            if (getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GAHelper.log_admin_move_away_confirm(getActivity(), PostListControlPanelFragment.this.mThread.getTid());
                                    TUtil.log(TAG, String.format("onClick action_move_away AdminPasswordVerified tid[%s]", PostListControlPanelFragment.this.mThread.getTid()));
                                    ForumAdminUtil.doMoveAwayAction(
                                            getActivity(),
                                            PostListControlPanelFragment.this.mThread.getTid(),
                                            mThread.getAuthor().getUid(),
                                            "",
                                            ForumAdminUtil.MOVE_AWAY_TYPE_ALL,
                                            null);
                                }
                            }, 250L);
                        }
                    }
                }, 1000);
            }
        } else if (Action_Control_Panel_Admin_Remove.equals(msg.action)) {
            // Remove after verification sends the author's uid, tid and first pid with an empty
            // reason, after the same two delays.
            if (getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GAHelper.log_admin_remove_confirm(getActivity(), PostListControlPanelFragment.this.mThread.getTid());
                                    ForumAdminUtil.doRemoveAction(
                                            getActivity(),
                                            PostListControlPanelFragment.this.mThread.getAuthor().getUid(),
                                            PostListControlPanelFragment.this.mThread.getTid(),
                                            PostListControlPanelFragment.this.mThread.getFirstPid(),
                                            "",
                                            null);
                                }
                            }, 250L);
                        }
                    }
                }, 1000);
            }
        } else if (Action_Control_Panel_Admin_MoveThread.equals(msg.action)) {
            // Move-thread and bump after verification each just call their goto method after the
            // two delays, with the view re-checked before each step.
            if (getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GAHelper.log_admin_move_thread(getActivity(), PostListControlPanelFragment.this.mThread.getTid());
                                    gotoAdminMoveThread(getTid(), PostListControlPanelFragment.this.mThread.getFid());
                                }
                            }, 250L);
                        }
                    }
                }, 1000);
            }
        } else if (Action_Control_Panel_Admin_Bump.equals(msg.action)) {
            if (getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gotoAdminBumpThread(getTid());
                                }
                            }, 250L);
                        }
                    }
                }, 1000);
            }
        } else if ("adminBanMember".equals(msg.action)) {
            // Ban-member and rate-post pass the TPost from msg.data to startAdminBanMember and
            // startAdminRatePost.
            Object callingObject = msg.data;
            if (callingObject == null) {
                return;
            }

            if (callingObject instanceof TPost) {
                TPost post = (TPost) callingObject;
                startAdminBanMember(post);
            }
        } else if ("adminRatePost".equals(msg.action)) {
            Object callingObject = msg.data;
            if (callingObject == null) {
                return;
            }

            if (callingObject instanceof TPost) {
                TPost post = (TPost) callingObject;
                startAdminRatePost(post);
            }
        } else if (Action_Control_Panel_Admin_Close.equals(msg.action)) {
            // Closing after verification calls gotoAdminLock after the two delays.
            if (getView() != null) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gotoAdminLock(getTid());
                                }
                            }, 250L);
                        }
                    }
                }, 1000);
            }
        } else if (TUtil.Null2Str(msg.action).startsWith("ACTION_ADMIN_")) {
            // An admin action of the panel that waited for the password: its pending action.
            processPendingActionIfAny();
        }
    }

    /**
     * Handles results from the admin reason screens. The sticky message is removed first, and only
     * "adminCloseThread" is acted on.
     */
    public void onEventMainThread(final AdminReasonDoneActionMsg msg) {
        TUtil.log(TAG, new StringBuilder()
                .append("onEventMainThread(AdminReasonDoneActionMsg) ")
                .append("action: ").append(msg.action)
                .append(", from: ").append(msg.from)
                .toString());

        EventBus.getDefault().removeStickyEvent(msg);

        if (getLifecycleActivity() == null) {
            return;
        }

        if ("adminCloseThread".equals(msg.action)) {
            // A result of exactly "1" means the thread is now closed. Any other value, including
            // null, is taken as open.
            boolean isClosed = ("1").equals(msg.result) ? true : false;
            synchronized (PostListControlPanelFragment.this) {
                if (mThread != null
                        && gvAdminFunction != null
                        && mAdminFunctionAdapter != null
                        && mAdminFunctionList != null) {
                    // The thread's closed flag and the lock entry's icon and title are updated
                    // together, so the next tap offers the opposite action. If no entry has the
                    // close item's id, the thread flag is left unchanged.
                    for (int i = 0, max = mAdminFunctionList.size(); i < max; i++) {
                        if (mAdminFunctionList.get(i).itemId == R.id.action_close_thread) {
                            mThread.setClosed(isClosed ? "1" : "0");
                            int iconId = isClosed ? R.drawable.ico_admin_threadunlock : R.drawable.ico_admin_threadlock;
                            int titleId = isClosed ? R.string.xd_admin_unlock_thread : R.string.xd_admin_lock_thread;
                            mAdminFunctionList.get(i).functionIcon = getResources().getDrawable(iconId);
                            mAdminFunctionList.get(i).functionName = getResources().getString(titleId);
                            mAdminFunctionAdapter.notifyDataSetChanged();
                            TUtil.log(TAG, "Admin views for [close thread] updated!");
                        }
                    }

                    // The title is rebuilt from the thread, so a display subject that depends on
                    // the closed flag reflects the new state.
                    if (tvTitle != null) {
                        tvTitle.setText(PostListUtil.getDisplaySubject(PostListControlPanelFragment.this.mThread, null));
                    }
                }
            }
        }
    }

    /**
     * Result of an admin reason screen. action names the operation, result carries its outcome
     * (for closing, "1" means closed) and from identifies the sender for logging.
     */
    public static class AdminReasonDoneActionMsg {
        public String action;
        public String result;
        public String from;

        public AdminReasonDoneActionMsg(String action, String result, String from) {
            this.action = action;
            this.result = result;
            this.from = from;
        }
    }

    //region public static class RequestLoginDoneActionMsg
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg) {
        // Every delivered login result reloads page one, whatever tag it carries. The reload's
        // response runs processPendingActionIfAny, so the thread data and the bookmark flag are
        // fresh when the parked action runs.
        if (getLifecycleActivity() == null || msg == null) {
            return;
        }

        // A null action becomes "", which matches none of the tags, so the message stays sticky
        // and no pending action is stored.
        final String from = TUtil.Null2Str(msg.action);
        // Only the login requests issued from this fragment consume the sticky event. Other
        // sticky login results are left in place.
        if (from.equals(ACTION_CONTROL_PANEL_TAG_BOOKMARK)
                || from.equals(ACTION_CONTROL_PANEL_TAG_SEARCH)
                || from.equals(ACTION_POST_SEARCH_QUOTE)) {
            EventBus.getDefault().removeStickyEvent(msg);
        }

        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) from: %s", from));
        getFirstPagePostList();

        // The runnable is stored after the reload request is started. For the search tag nothing
        // is stored here, because the search runnable was set when the query was submitted.
        synchronized (PostListControlPanelFragment.this) {
            TUtil.log(TAG, String.format("addPendingAction(%s)", msg.action));
            String action = TUtil.Null2Str(msg.action);
            // The parked bookmark action logs the click and adds the bookmark only if the reloaded
            // thread is not already bookmarked, so a login that reveals an existing bookmark does
            // not delete it.
            if (action.equals(ACTION_CONTROL_PANEL_TAG_BOOKMARK)) {
                mPendingActionRunnable = new Runnable() {
                    public void run() {
                        GAHelper.log_click_on_add_bookmark_thread_links_event(
                                getLifecycleActivity(),
                                GAHelper.VALUE_THREAD,
                                TUtil.Null2Str(mTid));
                        if (!isBookmarked()) {
                            fireAddFavorite();
                        }
                    }
                };
            } else if (action.equals(ACTION_POST_SEARCH_QUOTE)) {
                // The quote path expects the TPost in msg.data. With anything else, no runnable is
                // stored and any earlier one stays.
                Object callingObject = msg.data;
                if (callingObject != null && callingObject instanceof TPost) {
                    final TPost mergePost = (TPost) callingObject;
                    mPendingActionRunnable = new Runnable() {
                        @Override
                        public void run() {
                            gotoPostQuote(mergePost, "Control Panel");
                        }
                    };
                }
            }
        }
    }
    //endregion

    public static class ViewHolder extends PostListAdapter.ViewHolder {
        /**
         * Holder for search result cells. It adds the post position, time and image grid views to
         * the post list holder's fields, and the views it does not find stay null.
         */
        public TextView tvPostPos;
        public TextView tvTime;
        public PostImageGridListView imgList;

        public ViewHolder(View v) {
            super(v);
            tvPostPos = v.findViewById(R.id.tvPostPos);
            tvTime = v.findViewById(R.id.tvTime);
            imgList = v.findViewById(R.id.imgList);
        }
    }

    /**
     * Jumping to a post posts a sticky RefreshByPidMsg with the post id, then leaves the panel
     * through back handling. The post list can then pick up the sticky message when it resumes.
     */
    @Override
    public void gotoPostListByTargetPid(TPost p) {
        if (getLifecycleActivity() == null || p == null) {
            return;
        }

        TUtil.log(TAG, String.format("gotoPostListByTargetPid pid: %s", p.getPid()));
        EventBus.getDefault().postSticky(new RefreshByPidMsg(p.getPid()));
        if (getLifecycleActivity() != null) {
            clearSearchViewFocus();
            getLifecycleActivity().onBackPressed();
        }
    }

    /**
     * Quoting needs an activity, a post and the reply permission check, which may start a login
     * tagged for quoting. The reply screen opens only when fid, tid and pid are all valid.
     */
    @Override
    public void gotoPostQuote(final TPost p, final String from) {
        if (getLifecycleActivity() == null || p == null) {
            return;
        }

        if (!checkIfPostReplyAllowed(ACTION_POST_SEARCH_QUOTE, p, from)) {
            return;
        }

        // getNavigation is dereferenced here without a null check, so this path expects navigation
        // to be set, as it is after a thread is loaded.
        String fid = TUtil.Null2Str(getNavigation().getForum().getFid());
        String tid = getTid();
        String pid = p.getPid();

        if (AppUtil.isValidStr(fid) && AppUtil.isValidStr(tid) && AppUtil.isValidStr(pid)) {
            Bundle b = ForumHelper.bundleWithTwoStrings("fid", fid, "tid", tid);
            b.putString("pid", pid);
            // The bundle carries fid, tid and pid, the post action value 5 and the analytics
            // source. The activity is started for a result with request code 601.
            b.putInt("BUNDLE_KEY_POST_ACTION", 5);
            b.putString("BUNDLE_KEY_GA_FROM", from);

            Intent intent = new Intent(getLifecycleActivity(), PostReplyActivity.class);
            intent.putExtras(b);
            getLifecycleActivity().startActivityForResult(intent, 601);
        }
    }

    /**
     * Links that showSinglePostQuote does not take are routed through NaviManager.handleUrl with
     * the post-list analytics source, group and forum. The method returns true in both cases, so
     * the web view never loads the URL itself.
     */
    @Override
    public boolean handleShouldOverrideUrlLoading(String url, String source) {

        boolean showSinglePostQuote = showSinglePostQuote(url);
        if (!showSinglePostQuote) {
            String gaFrom = "Post List";
            String gid = getNavigation().getGroup().getGid();
            String groupName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
            String fid = getNavigation().getForum().getFid();

            NaviManager.handleUrl(getLifecycleActivity(),
                    url,
                    null,
                    false,
                    gaFrom,
                    ForumHelper.concatStrings(
                            gid,
                            groupName),
                    fid,
                    getTid(),
                    null);
        }

        TUtil.logError(TAG, new StringBuilder()
                .append("handleShouldOverrideUrlLoading() isConsumed: ")
                .append(true).toString());
        return true;
    }

    /**
     * Adapter
     */
    public class SearchPostListAdapter extends RecyclerView.Adapter {
        /**
         * Adapter over the shared search result list. notifyAdapter passes it mListSearched
         * itself, so pages appended to that list appear after the header adapter is notified.
         */
        public final PostListControlPanelFragment fragment = PostListControlPanelFragment.this;
        public Context context;
        public ArrayList<TPost> mPostList;

        public SearchPostListAdapter(Context ctx, ArrayList<TPost> list) {
            context = ctx;
            mPostList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell uses the search cell layout, bound to this class's ViewHolder, so the
            // cast in onBindViewHolder holds.
            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.cell_post_search,
                    parent,
                    false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder holderSearch = (ViewHolder) holder;
            // Binding is skipped for a null or empty list, which leaves the cell as it was
            // recycled.
            if (holderSearch != null && mPostList != null && !mPostList.isEmpty()) {
                final TPost p = mPostList.get(position);
                if (p != null) {
                    // The avatar URL falls back to "" when missing. The uid and URL are captured
                    // for the profile click, which passes no forum or tid context.
                    if (getLifecycleActivity() != null && holderSearch.imgUser != null && p.getAuthor() != null) {
                        final String url = p.getAuthor().getAvatarThumb() != null ? p.getAuthor().getAvatarThumb() : "";
                        final String uid = p.getAuthor().getUid();
                        Glide.with(getLifecycleActivity().getApplicationContext())
                                .load(url)
                                .asBitmap()
                                .override(100, 100)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .placeholder(R.drawable.noavatar_circle)
                                .into(new BitmapImageViewTarget(holderSearch.imgUser) {
                                    @Override
                                    public void setResource(final Bitmap resource) {
                                        if (resource != null && getLifecycleActivity() != null) {
                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            holderSearch.imgUser.setImageDrawable(circularBitmapDrawable);
                                        }
                                    }
                                });

                        holderSearch.imgUser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NaviManager.viewUserProfile(
                                        getLifecycleActivity(),
                                        uid,
                                        url,
                                        holderSearch.imgUser,
                                        null,
                                        null
                                );
                            }
                        });
                    }

                    // The author is dereferenced here without the null check used for the avatar
                    // above, so search posts are expected to carry an author.
                    if (holderSearch.tvUser != null) {
                        holderSearch.tvUser.setText(p.getAuthor().getUsername());
                    }
                    if (holderSearch.tvTime != null) {
                        holderSearch.tvTime.setText(p.getDatelineStr());
                    }
                    // The options menu is built each time it opens. It starts with view original,
                    // adds mark unread when the app allows it, and adds the date-cross bookmark
                    // for posts whose page index is from today. The end-of-list flag is captured
                    // at that moment.
                    if (holderSearch.btnPullDownRight != null) {
                        holderSearch.btnPullDownRight.setVisibility(View.VISIBLE);
                        holderSearch.btnPullDownRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String action_date_cross_bookmark = getString(R.string.xd_datetime_page_cross_bookmark);
                                final String action_view_original_thread = getString(R.string.xd_view_original_thread);
                                final String action_mark_unread = getString(R.string.xd_post_mark_unread);
                                final boolean isEndOfList = mIsEndOfList;

                                final ArrayList<String> list = new ArrayList<>();
                                list.add(action_view_original_thread);

                                // Mark as Unread
                                boolean isMarkAsUnreadButtonEnabled =
                                        AppUtil.isDiscussApp()
                                                && MemberManager.newInstance(getLifecycleActivity()).isOnceExpired();
                                if (isMarkAsUnreadButtonEnabled) {
                                    list.add(action_mark_unread);
                                }

                                if (p.getPageInd() != null
                                        && p.getPageInd().getToday() == 1) {
                                    list.add(action_date_cross_bookmark);
                                }

                                BottomSheetListDialog dialogFragment = BottomSheetListDialog
                                        .newInstance(null, list);

                                dialogFragment.setCallback(new BottomSheetListDialog.Callback() {
                                    @Override
                                    public void reportItemClicked(int position) {
                                    }

                                    @Override
                                    public void listItemClicked(int position) {
                                        // Options are matched by their label text, not by
                                        // position, because the optional items shift positions.
                                        // For example, the list [view original, date bookmark]
                                        // maps position 1 to the date bookmark.
                                        if (action_date_cross_bookmark.equals(list.get(position))) {
                                            GAHelper.log_view_influenced_threads_in_post_search_list_event(
                                                    context,
                                                    mTid);
                                            NaviManager.viewPostDatetimeCrossBookmark(context);
                                        } else if (action_view_original_thread.equals(list.get(position))) {
                                            GAHelper.log_view_original_threads_in_post_search_list_event(
                                                    context,
                                                    mTid
                                            );
                                            NaviManager.viewPostListByPostId(
                                                    context,
                                                    mTid,
                                                    getString(R.string.xd_ga_screen_postSearchList),
                                                    p.getPid(),
                                                    isEndOfList,
                                                    false);
                                        } else if (action_mark_unread.equals(list.get(position))) {
                                            MemberManager.getInstance(context)
                                                    .markThreadAsUnreadIfApplicable(context, p.getTid());
                                        }
                                    }
                                });

                                // The sheet is only shown when a fragment manager is available,
                                // and it is tagged so it can be found again by that tag.
                                if (getFragmentManager() != null) {
                                    dialogFragment.show(
                                            getFragmentManager(),
                                            "postSearchRightPulldown");
                                }
                            }
                        });
                    }

                    if (holderSearch.tvContent != null) {
                        // With the power-save feature on, animated drawables in the content are
                        // disabled while power save mode is enabled.
                        if (Feature.ENABLE_POWER_SAVE_MODE) {
                            holderSearch.tvContent.setAnimationDrawableEnabled(
                                    !SettingManager.getInstance(getLifecycleActivity()).isPowerSaveModeEnabled());
                        }

                        // Images are removed from the HTML, then
                        // AppUtil.getTrimmedContentByKeyword trims it around the query using the
                        // post number and the value 48.
                        String htmlContent = PostImageGridListView.getHtmlContentWithoutImages(
                                p.getContent());
                        // The width is the fragment view's measured width when the view exists,
                        // else the screen width from DeviceUtil. notifyAdapter waits for a
                        // non-zero view width before attaching the adapter, so this read finds a
                        // laid-out view.
                        int widthDp = -1;
                        if (getView() != null) {
                            widthDp = getView().getWidth();
                        } else {
                            widthDp = DeviceUtil.getScreenWidthDp(BaseApplication.getAppContext());
                        }
                        holderSearch.tvContent.loadData(
                                AppUtil.getTrimmedContentByKeyword(
                                        p.getNumber(),
                                        48,
                                        htmlContent,
                                        mQuery),
                                widthDp,
                                false);

                        holderSearch.tvContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoPostListByTargetPid(p);
                            }
                        });

                        holderSearch.tvContent.setTextSize(
                                SettingManager.getInstance(context).getTextSize(
                                        SettingManager.TextSizeType.POST_LIST_CONTENT));

                        // Matches are coloured after the content is loaded and only for a valid
                        // query, since highlightSearchWord works on the text already set on the
                        // view.
                        if (AppUtil.isValidStr(mQuery)) {
                            highlightSearchWord(
                                    holderSearch.tvContent,
                                    mQuery);
                        }

                        holderSearch.tvContent.setOnCustomLinkTouchedListener(
                                createPostCellOnCustomLinkTouchedListener());
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mPostList != null ? mPostList.size() : 0;
        }
    }

    /**
     * Closes the history drop-down if the field's auto-complete view has been found. It does
     * nothing before updateHistoryView has run.
     */
    public final void hideSearchHistoryList() {
        TUtil.log(TAG, "hideSearchHistoryList()");
        if (mSearchAutoCompleteTextView != null) {
            mSearchAutoCompleteTextView.dismissDropDown();
        }
    }

    /**
     * Search UI. The list, adapters and footer are created in onViewCreated, notifyAdapter and
     * wrapHeaderAdapter, and each of those replaces the previous instance.
     */
    public View mDimLayer;
    public View mHeaderSearchResultView;
    public PagingRecyclerView mRvSearchList;
    public SearchPostListAdapter mSearchPostListAdapter;
    public LinearLayoutManager mLayoutManager;
    public HeaderViewAdpater mHeaderViewAdpater;
    public View mLoadingFooterView;

    // Search List
    public ArrayList<TPost> mListSearched = new ArrayList<>();
    /**
     * Total number of hits from the last response, stored only by updateSearchResultCount. -1
     * means no search has reported a total yet, and a restored value is shown again by
     * onViewStateRestored.
     */
    public int mTotalSearched = -1;
    /**
     * Server-side id for the current search, taken from each non-empty response. Pages after the
     * first send it instead of the query text.
     */
    public String mSearchId;
    public String mQuery;

    public View mBtnCancel;
    public View mBgSearchBarWhite;
    public View mWrapperSearchResult;
    public View mWrapperHeaderTitle;
    public SearchView mSearchView;
    public TextView mTvHeaderSearchResult;

    /**
     * The SearchView's inner text field, which shows the history drop-down. updateHistoryView
     * finds it by id and stores it here.
     */
    public SearchView.SearchAutoComplete mSearchAutoCompleteTextView;
    public SearchHistoryListAdapter mSearchHistoryAutoCompleteAdapter;

    // Self model
    public int mPageNum = 1;
    /**
     * Set while a search request is in flight, and cleared on every response or error of the
     * current query and by a new query.
     */
    public boolean isDataLoading = false;
    /**
     * Set once a page returns fewer than 25 hits, no hits, or an out-of-bound status. It disables
     * paging and hides the footer.
     */
    public boolean mIsEndOfList = false;

    //region public class SearchHistoryListAdapter extends ArrayAdapter <String>
    public class SearchHistoryListAdapter extends ArrayAdapter<String> {

        /**
         * No layout id is passed, because getView below inflates its own row layout.
         */
        public SearchHistoryListAdapter(@NonNull Context context, @NonNull List<String> objects) {
            super(context, -1, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.cell_search_history_item,
                        null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.tvSearchHistoryItem);
            tv.setText(getItem(position));
            // The last row is the clear-history entry appended by updateHistoryView, so it is
            // drawn in light grey and centred, unlike the history rows.
            if (position == getCount() - 1) {
                // Last Item
                tv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.textLightGrey));
                tv.setGravity(Gravity.CENTER);
            } else {
                tv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_darkGrey));
                tv.setGravity(Gravity.CENTER_VERTICAL);
            }

            return convertView;
        }
    }

    //endregion

    private void showSearchHistoryList() {
        // Re-setting the adapter and refreshing the auto-complete results after 350 ms makes the
        // drop-down appear without typing, since the threshold of 999 blocks normal filtering.
        // Nothing happens before updateHistoryView has bound an adapter.
        TUtil.log(TAG, "showSearchHistoryList()");
        if (mSearchAutoCompleteTextView != null
                && mSearchHistoryAutoCompleteAdapter != null) {
            mSearchAutoCompleteTextView.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mSearchView == null || mSearchHistoryAutoCompleteAdapter == null) {
                                return;
                            }
                            mSearchAutoCompleteTextView.setAdapter(mSearchHistoryAutoCompleteAdapter);
                            mSearchAutoCompleteTextView.refreshAutoCompleteResults();
                        }
                    },
                    350
            );
        }
    }

    /**
     * Rebuilds the history drop-down from PostListSearchHistoryManager. With at least one entry,
     * the field is set up and the clear-history label is appended as the last item. With none, the
     * adapter and click listener are detached so no drop-down is shown.
     */
    public final void updateHistoryView(@NonNull SearchView searchView) {
        if (getLifecycleActivity() == null
                || getView() == null
                || searchView == null) {
            return;
        }

        ArrayList<String> data = getLifecycleActivity() != null ?
                PostListSearchHistoryManager.getInstance(
                        getLifecycleActivity()).getHistoryItems()
                : null;
        // The inner text field is looked up by the search_src_text id, and the method stops if it
        // is not found.
        mSearchAutoCompleteTextView = (SearchView.SearchAutoComplete)
                searchView.findViewById(R.id.search_src_text);
        if (mSearchAutoCompleteTextView == null) {
            return;
        }

        if (data != null && data.size() >= 1) {
            // Disable keyboard suggestions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API level N, the keyboard suggestion flag is OR-ed into the existing input
                // type only when it is missing, so other input type bits are kept.
                if ((mSearchAutoCompleteTextView.getInputType()
                        & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                        != InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) {
                    mSearchAutoCompleteTextView.setInputType(
                            mSearchAutoCompleteTextView.getInputType()
                                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
            }
            // The drop-down is anchored to the magnifier icon and pushed down by 4 dp.
            int verticalOffset = TUtil.convertDipToPx(getLifecycleActivity(), 4.0f);
            mSearchAutoCompleteTextView.setDropDownVerticalOffset(verticalOffset);
            mSearchAutoCompleteTextView.setDropDownAnchor(R.id.search_mag_icon);
            mSearchAutoCompleteTextView.setThreshold(999);   // we ignore all words

            // Add "Clear All History" button
            data.add(getString(R.string.xd_search_clear_history));

            // The adapter wraps the list from getHistoryItems with the clear label added, using
            // the application context.
            mSearchHistoryAutoCompleteAdapter = new SearchHistoryListAdapter(
                    getLifecycleActivity().getApplicationContext(),
                    data
            );

            mSearchAutoCompleteTextView.setAdapter(mSearchHistoryAutoCompleteAdapter);
            mSearchAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mSearchView == null || mSearchHistoryAutoCompleteAdapter == null) {
                        return;
                    }

                    // The last position is the clear entry. Once the history is cleared, the view
                    // is rebuilt, and then the adapter and click listener are detached in either
                    // case, so the old list is no longer shown.
                    if (position == mSearchHistoryAutoCompleteAdapter.getCount() - 1) {
                        /**
                         * Clear All History
                         */
                        if (getLifecycleActivity() != null
                                && PostListSearchHistoryManager.getInstance(
                                        getLifecycleActivity()).clearAllHistory()) {
                            updateHistoryView(mSearchView);
                        }
                        mSearchHistoryAutoCompleteAdapter = null;
                        mSearchAutoCompleteTextView.setAdapter(null);
                        mSearchAutoCompleteTextView.setOnItemClickListener(null);
                    } else {
                        // Choosing a history item puts it in the field and submits it, so it goes
                        // through onQueryTextSubmit like a typed query, including being recorded
                        // in the history again.
                        String queryString = TUtil.Null2Str(mSearchHistoryAutoCompleteAdapter.getItem(position));
                        mSearchView.setQuery(queryString, true);
                    }

                    hideSearchHistoryList();
                    clearSearchViewFocus();
                }
            });
        } else {
            mSearchHistoryAutoCompleteAdapter = null;
            mSearchAutoCompleteTextView.setAdapter(null);
            mSearchAutoCompleteTextView.setOnItemClickListener(null);
        }
    }

    /**
     * Clearing focus also hides the history drop-down, through the focus listener set in
     * onViewCreated.
     */
    public final void clearSearchViewFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    /**
     * True only while onViewStateRestored re-applies search mode with restored results.
     * setViewMode reads it to skip opening the history drop-down.
     */
    public boolean isViewModeRestoring = false;

    /**
     * Mode 1 is search results and every other value is treated as normal mode. The superclass
     * records the mode first, then the UI is switched. Normal mode also clears the results through
     * setSearchResultMode(false).
     */
    @Override
    public void setViewMode(int searchMode) {
        final boolean isSearchResultMode = searchMode == 1;
        TUtil.log(TAG, String.format("setViewMode: %s", searchMode));
        super.setViewMode(searchMode);

        if (isSearchResultMode) {
            setSearchResultMode(true);

            if (!isViewModeRestoring) {
                showSearchHistoryList();
            }
        } else {
            hideSearchHistoryList();
            setSearchResultMode(false);
        }
    }

    /**
     * The short form opens the viewer in URL mode 0 with no TImage list.
     */
    public void gotoImageViewer(ArrayList<String> imgList, int startpos, String gaFrom) {
        gotoImageViewer(imgList, startpos, 0, gaFrom, null);
    }


    /**
     * Mode 0 needs a URL list and a start index inside it, whose URL is sent as the selected
     * image. Any other mode sends the thread info instead. The flags reuse an existing viewer
     * activity on the task instead of stacking a new one.
     */
    public void gotoImageViewer(final ArrayList<String> imgList, int startpos, int viewMode, final String gaFrom, ArrayList<TImage> tImgList) {
        if (getLifecycleActivity() == null) {
            return;
        }

        GAHelper.setGa_from("Control Panel");

        // go to Image Viewer Activity
        Intent toImageViewer = new Intent(
                getLifecycleActivity(),
                ImageViewerActivity.class);

        Bundle b = new Bundle();
        if (viewMode == 0) {
            b.putSerializable("ARGS_IMAGE_URLS", imgList);
            b.putString("ARGS_SELECTED_IMG", imgList.get(startpos));
        } else {
            b.putSerializable("ARGS_THREAD", getThreadInfo());
        }
        b.putInt("ARGS_VIEW_MODE", viewMode);
        toImageViewer.putExtras(b);
        toImageViewer.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NaviManager.startActivity(
                getLifecycleActivity(),
                toImageViewer);
    }

    /**
     * Shows or hides the loading footer if wrapHeaderAdapter has created it.
     */
    public void setLoadingFooterView(boolean isVisible) {
        if (mLoadingFooterView != null) {
            mLoadingFooterView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the result adapter over mListSearched and sets paging from the end flag. It then
     * attaches the adapter through the header wrapper, waiting for layout when the fragment view
     * still has a width of 0, and shows the result area.
     */
    public final void notifyAdapter() {
        if (getLifecycleActivity() != null && mRvSearchList != null) {
            mSearchPostListAdapter = new SearchPostListAdapter(getLifecycleActivity(), mListSearched);
            // At the end of the list, paging is turned off and the footer hidden. Otherwise paging
            // is on. In both cases completeLoadingPage is called for the list.
            if (mIsEndOfList) {
                mRvSearchList.enablePaging(false);
                mRvSearchList.completeLoadingPage();
                setLoadingFooterView(false);
            } else {
                mRvSearchList.enablePaging(true);
                mRvSearchList.completeLoadingPage();
            }

            // A view of width 0 has not been laid out yet, so attaching is deferred to the first
            // layout pass with a positive width. The listener then removes itself so it runs once.
            // onBindViewHolder uses this width for the content.
            if (getView() != null) {
                if (getView().getWidth() == 0) {
                    getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (getView() != null && getView().getWidth() > 0) {
                                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                wrapHeaderAdapter(mSearchPostListAdapter);
                            }
                        }
                    });
                } else {
                    wrapHeaderAdapter(mSearchPostListAdapter);
                }
            }
            if (mWrapperSearchResult != null) {
                mWrapperSearchResult.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each call creates a new header adapter with the shared header view and a freshly inflated
     * loading footer, then sets it on the list. The footer is hidden again when the end has
     * already been reached.
     */
    public final void wrapHeaderAdapter(SearchPostListAdapter adapter) {
        mHeaderViewAdpater = new HeaderViewAdpater(adapter);
        if (getLifecycleActivity() != null
                && mHeaderSearchResultView != null) {
            mHeaderViewAdpater.addHeaderView(mHeaderSearchResultView);
        }
        if (getLifecycleActivity() != null && getView() != null) {
            // Without an activity and a view, the footer is not inflated and the previous footer
            // instance is added again.
            mLoadingFooterView = LayoutInflater.from(getLifecycleActivity()).inflate(
                    R.layout.view_thread_loading_footer,
                    mRvSearchList,
                    false);
        }
        mHeaderViewAdpater.addFooterView(mLoadingFooterView);
        mRvSearchList.setAdapter(mHeaderViewAdpater);

        if (mIsEndOfList) {
            setLoadingFooterView(false);
        }
    }

    /**
     * Loads one page of 25 search hits for mTid. Only one request per query runs at a time.
     * isDataLoading is set here, cleared by a new query and in every response and error path of
     * the current query, and a call made while it is set does nothing. Responses for an older
     * query are ignored. mPageNum is the page to request next. It only advances after a non-empty
     * response.
     */
    public final synchronized void fireGetSearchPosts(String queryString, String searchId) {
        // The request is skipped without an activity. paramQuery and paramSearchId are worked out
        // from mPageNum at call time, so the page number and the parameter choice always match.
        if (getLifecycleActivity() == null) {
            return;
        }

        if (!isDataLoading) {
            String msg = String.format(
                    "fireGetSearchPosts() tid[%s], Query[%s], SearchId[%s], page: %s",
                    mTid,
                    queryString,
                    searchId,
                    mPageNum
            );
            TUtil.log(TAG, msg);

            isDataLoading = true;

            // Page 1 sends the query and an empty search id. Later pages send an empty query and
            // the id from the previous response, e.g. page 3 sends ("", mSearchId).
            final String paramQuery = (mPageNum == 1) ? queryString : "";
            final String paramSearchId = (mPageNum == 1) ? "" : searchId;
            TPhoneService.newInstance(getLifecycleActivity()).getPostListSearch(
                    new Response.Listener<TPostListWrapper>() {
                        @Override
                        public void onResponse(TPostListWrapper response) {
                            AppUtil.closeWaitDialog();
                            // A response whose query no longer equals mQuery belongs to an older
                            // search and is dropped. The new query already reset isDataLoading
                            // when it was submitted.
                            if (!TextUtils.equals(queryString, mQuery)) {
                                return;
                            }
                            if (getLifecycleActivity() != null && response != null
                                    && response.getPost() != null && response.getPost().size() != 0) {
                                // The search id and total are updated from every non-empty page,
                                // so later pages use the newest id the server returned.
                                mSearchId = response.getThread().getSearchId();
                                updateSearchResultCount(NumberUtil.parseInt(
                                        response.getThread().getTotal()));

                                // Page 1 replaces the list contents and rebuilds the adapter
                                // through notifyAdapter. Later pages append, e.g. 25 existing plus
                                // 25 new inserts 25 items at position 25 of the header adapter.
                                if (mPageNum == 1) {
                                    // For 1st Page
                                    if (mListSearched == null) {
                                        mListSearched = new ArrayList<>();
                                    } else {
                                        mListSearched.clear();
                                    }

                                    mListSearched.addAll(response.getPost());
                                    notifyAdapter();
                                } else {
                                    int messageEnd = mListSearched.size();
                                    int overflowCount = response.getPost().size();
                                    mListSearched.addAll(response.getPost());

                                    if (mHeaderViewAdpater != null) {
                                        mHeaderViewAdpater.notifyItemRangeInserted(messageEnd, overflowCount);
                                    }
                                }


                                isDataLoading = false;
                                // Fewer than 25 hits marks the end. For example, 12 returned on
                                // page 3 sets the end flag and stops paging, while exactly 25
                                // keeps paging on.
                                int returned = NumberUtil.parseInt(response.getThread().getReturned());
                                if (returned < NumberUtil.parseInt("25")) {
                                    // Already Reach End of List!
                                    mIsEndOfList = true;
                                    if (mRvSearchList != null) {
                                        mRvSearchList.enablePaging(false);
                                        mRvSearchList.completeLoadingPage();
                                    }

                                    setLoadingFooterView(false);
                                    String logMsg = String.format(
                                            ">>>> END OF LIST FINALLY [returned: %s] <<<<",
                                            returned
                                    );
                                    TUtil.logError(TAG, logMsg);
                                } else {
                                    if (mRvSearchList != null) {
                                        mRvSearchList.enablePaging(true);
                                        mRvSearchList.completeLoadingPage();
                                    }
                                }

                                // The page number advances only after a non-empty page, so an
                                // empty or failed page is asked for again if paging is still on.
                                mPageNum++;
                                GAHelper.log_click_on_search_in_control_panel_event(
                                        getLifecycleActivity(),
                                        mTid,
                                        paramQuery
                                );
                            } else {
                                // An empty or null response is treated as the end of the list,
                                // which turns paging off for this query.
                                isDataLoading = false;
                                mIsEndOfList = true;
                                if (mRvSearchList != null) {
                                    mRvSearchList.enablePaging(false);
                                    mRvSearchList.completeLoadingPage();
                                }
                                setLoadingFooterView(false);

                                String msg = ">>>> END OF LIST <<<<";
                                TUtil.logError(TAG, msg);
                            }
                        }
                    },
                    new ToastErrorListener(getLifecycleActivity()) {
                        @Override
                        public boolean handleErrorResponse(VolleyError error) {
                            // Errors for an older query are swallowed without touching the current
                            // query's state.
                            if (!TextUtils.equals(queryString, mQuery)) {
                                return true;
                            }
                            String logMsg = String.format(
                                    "fireGetSearchPosts error: %s", VolleyErrorHelper.getMessage(error, getContext()));
                            TUtil.logError(TAG, logMsg);

                            // When the base listener does not handle the error, a service status
                            // with a null code or one beginning "postlist_index_out_of_bound" ends
                            // the list. Other status codes show an error dialog.
                            if (!super.handleErrorResponse(error)) {
                                if (error instanceof NWServiceStatusError) {
                                    TStatus status = ((NWServiceStatusError) error).getTstatus();
                                    if (status != null) {
                                        String code = status.getCode();
                                        if (code == null
                                                || code.startsWith("postlist_index_out_of_bound")) {
                                            mIsEndOfList = true;
                                            if (mRvSearchList != null) {
                                                mRvSearchList.enablePaging(false);
                                                mRvSearchList.completeLoadingPage();
                                            }
                                            setLoadingFooterView(false);
                                        } else {
                                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                                        }
                                    }
                                }
                            }

                            // This is reached for every error of the current query, so the wait dialog, isDataLoading
                            // and the footer are always reset. The next scroll-triggered call is
                            // then not blocked.
                            AppUtil.closeWaitDialog();
                            isDataLoading = false;
                            if (mRvSearchList != null) {
                                mRvSearchList.completeLoadingPage();
                            }

                            setLoadingFooterView(false);
                            return true;
                        }
                    },
                    mTid,
                    "" + mPageNum,
                    "25",
                    paramQuery,
                    paramSearchId
            );
        }
    }

    /**
     * Sets the count to 0, which hides the header text. The list is cleared only when a header
     * adapter exists, so the list is never cleared unnoticed by the adapter on screen.
     */
    public final void clearAllSearchViews() {
        TUtil.log(TAG, "clearAllSearchViews()");
        updateSearchResultCount(0);
        if (mHeaderViewAdpater != null) {
            mListSearched.clear();
            mHeaderViewAdpater.notifyDataSetChanged();
        }
    }


    /**
     * Entering search mode collapses the header title, shows the dim layer and sets the search bar
     * background weight to 0. Leaving clears focus and results, hides the result area, brings the
     * header back, hides the dim layer and restores weight 1. The header-title steps need an
     * activity, a view and all three views.
     */
    public final void setSearchResultMode(boolean isSearchMode) {
        if (mBtnCancel != null) {
            mBtnCancel.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        }

        if (!isSearchMode) {
            clearSearchViewFocus();
            clearAllSearchViews();
            if (mWrapperSearchResult != null) {
                mWrapperSearchResult.setVisibility(View.GONE);
            }
        }

        if (isSearchMode) {
            if (getLifecycleActivity() != null && getView() != null) {
                if (mWrapperHeaderTitle != null
                        && mDimLayer != null
                        && mBgSearchBarWhite != null) {
                    // Change the WrapperHeaderTitle Height to 0
                    AnimUtil.collapse(mWrapperHeaderTitle);
                    mDimLayer.setVisibility(View.VISIBLE);

                    // set BgSearchBarWhite Full Width
                    LinearLayout.LayoutParams lp =
                            (LinearLayout.LayoutParams) mBgSearchBarWhite.getLayoutParams();
                    // The layout params object is changed and then set again so that the parent
                    // lays the view out with the new weight.
                    lp.weight = 0.0f;
                    mBgSearchBarWhite.setLayoutParams(lp);
                }
            }
        } else {
            if (getLifecycleActivity() != null && getView() != null) {
                if (mWrapperHeaderTitle != null
                        && mDimLayer != null
                        && mBgSearchBarWhite != null) {

                    // After onPause or on first use, the title becomes visible at once and the
                    // flag is cleared. Later exits expand it after 50 ms, checking that the view
                    // still exists.
                    if (isFragFirstShow) {
                        mWrapperHeaderTitle.setVisibility(View.VISIBLE);
                        isFragFirstShow = false;
                    } else {
                        int delayDuration = 50;
                        mWrapperHeaderTitle.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mWrapperHeaderTitle == null) {
                                            return;
                                        }
                                        AnimUtil.expand(mWrapperHeaderTitle);
                                    }
                                },
                                delayDuration
                        );
                    }
                    mDimLayer.setVisibility(View.GONE);

                    LinearLayout.LayoutParams lp =
                            (LinearLayout.LayoutParams) mBgSearchBarWhite.getLayoutParams();
                    lp.weight = 1.0f;
                    mBgSearchBarWhite.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Stores the total only while an activity and the header text exist. A positive total shows it
     * in the header, and 0 or less hides the header text but keeps its space.
     */
    public final void updateSearchResultCount(int total) {
        if (getLifecycleActivity() != null && mTvHeaderSearchResult != null) {
            mTotalSearched = total;
            if (total > 0) {
                mTvHeaderSearchResult.setVisibility(View.VISIBLE);
                mTvHeaderSearchResult.setText(
                        getString(R.string.xd_postList_search_header_result, ForumHelper.concatIntString(total, "")));
            } else {
                mTvHeaderSearchResult.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Colours each match of the query in the view's current text. The text must already be
     * Spannable because of the cast. The query is compiled as a case-insensitive regular
     * expression, so "ab" marks both "AB" and "ab". An invalid pattern such as "(" is caught and
     * leaves the text uncoloured.
     */
    public Spannable highlightSearchWord(TextView tv, String strSearch) {
        Spannable spanText = (Spannable) tv.getText();

        if (strSearch != null && strSearch.length() != 0) {
            try {
                Pattern pattern = Pattern.compile(strSearch, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(spanText);

                while (matcher.find()) {
                    int startIndex = matcher.start();
                    int endIndex = matcher.end();
                    int color = getLifecycleActivity().getResources().getColor(R.color.app_orange);
                    spanText.setSpan(new ForegroundColorSpan(color), startIndex,
                            endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return spanText;
    }

    /**
     * For FAVORITE Function
     */
    public final synchronized void fireDelFavorite() {
        // Deletes this thread's bookmark. Success sets the bookmark entry to off, and an error
        // sets it back to on, on the assumption that the thread was bookmarked before. Both paths
        // update the thread flag and the post list through a sticky RefreshBookmark, and clear the
        // in-progress flag.
        TUtil.log(TAG, "fireDelFavorite()");

        isFavoriteCallInProgress = true;
        try {
            ArrayList<String> fidList = new ArrayList<>();
            // The list named fidList holds the thread's tid and is sent with the "thread" type.
            fidList.add(mThread.getTid());

            TPhoneService.newInstance(this).deleteMyBookmark(
                    new Response.Listener<TStatusWrapper>() {
                        @Override
                        public void onResponse(TStatusWrapper response) {
                            isFavoriteCallInProgress = false;
                            if (getLifecycleActivity() != null) {
                                Toast.makeText(getLifecycleActivity(), R.string.xd_bookmark_delSuccess_thread, Toast.LENGTH_LONG).show();

                                synchronized (PostListControlPanelFragment.this) {
                                    if (mThread != null
                                            && gvPanelFunction != null
                                            && mPanelFunctionList != null) {
                                        // The bookmark entry is found by its action key, its icon
                                        // swapped and the adapter notified. The loop stops at the
                                        // first match.
                                        boolean checkedState = false;
                                        for (int i = 0, max = mPanelFunctionList.size(); i < max; i++) {
                                            if (Action_Bookmark.equals(mPanelFunctionList.get(i).action)) {
                                                mThread.setIsBookmarked(checkedState ? "1" : "0");
                                                int imgResId = checkedState
                                                        ? R.drawable.bookmark_orange_on
                                                        : R.drawable.bookmark_orange_off;
                                                mPanelFunctionList.get(i).functionIcon = getResources().getDrawable(imgResId);
                                                mPanelFunctionAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                        isBtnFavoriteSelected = checkedState;

                                        // update the bookmark button state in the post list
                                        EventBus.getDefault().postSticky(new PostListFragment.RefreshBookmark(checkedState));
                                    }
                                }

                                // The unsubscribe event is logged only on success and only while
                                // an activity is attached.
                                logFabric_UnsubscribeContent(getLifecycleActivity().getApplicationContext());
                            }
                        }
                    },
                    new ToastErrorListener(getLifecycleActivity()) {
                        @Override
                        public boolean handleErrorResponse(VolleyError error) {
                            isFavoriteCallInProgress = false;
                            synchronized (PostListControlPanelFragment.this) {
                                if (mThread != null
                                        && gvPanelFunction != null
                                        && mPanelFunctionList != null) {
                                    // On error the state goes back to bookmarked and an error
                                    // dialog is shown. Returning true tells the base listener the
                                    // error has been handled.
                                    boolean checkedState = true;
                                    for (int i = 0, max = mPanelFunctionList.size(); i < max; i++) {
                                        if (Action_Bookmark.equals(mPanelFunctionList.get(i).action)) {
                                            mThread.setIsBookmarked(checkedState ? "1" : "0");
                                            int imgResId = checkedState
                                                    ? R.drawable.bookmark_orange_on
                                                    : R.drawable.bookmark_orange_off;
                                            mPanelFunctionList.get(i).functionIcon = getResources().getDrawable(imgResId);
                                            mPanelFunctionAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    isBtnFavoriteSelected = checkedState;

                                    // update the bookmark button state in the post list
                                    EventBus.getDefault().postSticky(new PostListFragment.RefreshBookmark(checkedState));
                                }
                            }

                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                            return true;
                        }
                    },
                    "thread", fidList
            );
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    /**
     * Adds this thread as a bookmark. It mirrors fireDelFavorite: success sets the entry to on,
     * and an error sets it back to off, with the same thread flag, adapter and sticky post
     * updates.
     */
    public final synchronized void fireAddFavorite() {
        TUtil.log(TAG, "fireAddFavorite()");

        isFavoriteCallInProgress = true;
        try {
            // mThread is dereferenced inside the try, so a null thread ends in the catch and no
            // request is sent.
            String tid = mThread.getTid();
            TPhoneService.newInstance(this).addMyBookmark(new Response.Listener<TStatusWrapper>() {
                                                              @Override
                                                              public void onResponse(TStatusWrapper response) {
                                                                  isFavoriteCallInProgress = false;
                                                                  if (getLifecycleActivity() != null) {
                                                                      Toast.makeText(getLifecycleActivity(), R.string.xd_bookmark_addSuccess_thread, Toast.LENGTH_LONG).show();
                                                                      synchronized (PostListControlPanelFragment.this) {
                                                                          if (mThread != null
                                                                                  && gvPanelFunction != null
                                                                                  && mPanelFunctionList != null) {
                                                                              boolean checkedState = true;
                                                                              for (int i = 0, max = mPanelFunctionList.size(); i < max; i++) {
                                                                                  if (Action_Bookmark.equals(mPanelFunctionList.get(i).action)) {
                                                                                      mThread.setIsBookmarked(checkedState ? "1" : "0");
                                                                                      int imgResId = checkedState
                                                                                              ? R.drawable.bookmark_orange_on
                                                                                              : R.drawable.bookmark_orange_off;
                                                                                      mPanelFunctionList.get(i).functionIcon = getResources().getDrawable(imgResId);
                                                                                      mPanelFunctionAdapter.notifyDataSetChanged();
                                                                                      break;
                                                                                  }
                                                                              }
                                                                              isBtnFavoriteSelected = checkedState;

                                                                              // update the bookmark button state in the post list
                                                                              EventBus.getDefault().postSticky(new PostListFragment.RefreshBookmark(checkedState));
                                                                          }
                                                                      }

                                                                      // After a successful add, SettingManager gets a
                                                                      // chance to suggest enabling favourite
                                                                      // notifications, and the subscribe event is logged.
                                                                      SettingManager.getInstance(getLifecycleActivity()).checkIfEnableNotificationSettingNeeded(getLifecycleActivity(),
                                                                              "NOTIFICATION_TYPE_FAV",
                                                                              getString(R.string.xd_ga_screen_postlist));

                                                                      logFabric_SubscribeContent(getLifecycleActivity().getApplicationContext());
                                                                  }
                                                              }
                                                          },
                    new ToastErrorListener(getLifecycleActivity()) {
                        @Override
                        public boolean handleErrorResponse(VolleyError error) {
                            isFavoriteCallInProgress = false;
                            synchronized (PostListControlPanelFragment.this) {
                                if (mThread != null
                                        && gvPanelFunction != null
                                        && mPanelFunctionList != null) {
                                    boolean checkedState = false;
                                    for (int i = 0, max = mPanelFunctionList.size(); i < max; i++) {
                                        if (Action_Bookmark.equals(mPanelFunctionList.get(i).action)) {
                                            mThread.setIsBookmarked(checkedState ? "1" : "0");
                                            int imgResId = checkedState
                                                    ? R.drawable.bookmark_orange_on
                                                    : R.drawable.bookmark_orange_off;
                                            mPanelFunctionList.get(i).functionIcon = getResources().getDrawable(imgResId);
                                            mPanelFunctionAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                    isBtnFavoriteSelected = checkedState;

                                    // update the bookmark button state in the post list
                                    EventBus.getDefault().postSticky(new PostListFragment.RefreshBookmark(checkedState));
                                }
                            }

                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                            return true;
                        }
                    },
                    "thread", tid, "", "", "0"
            );
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    /**
     * Reads the thread's bookmark flag and copies it into isBtnFavoriteSelected. Only the exact
     * string "1" counts as bookmarked, and a null thread gives false.
     */
    public final synchronized boolean isBookmarked() {
        if (mThread == null) {
            return false;
        }
        isBtnFavoriteSelected = ("1").equals(mThread.getIsBookmarked());
        return isBtnFavoriteSelected;
    }

    /**
     * Runs the parked action once and clears the slot. Without an activity nothing runs and the
     * action stays parked. If run throws, the exception is printed and the clear is skipped, so
     * the same runnable is tried on the next call.
     */
    public final synchronized void processPendingActionIfAny() {
        if (getLifecycleActivity() == null) {
            return;
        }

        try {
            if (mPendingActionRunnable != null) {
                mPendingActionRunnable.run();
                TUtil.log(TAG, "processPendingActionIfAny() run");
            }
            mPendingActionRunnable = null;
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    /**
     * Posts a message that reloads the thread's page 1 with or without the author uid filter, then
     * pops the panel so the post list behind it applies the change. The current mAuthorOnly
     * decides which case is sent.
     */
    public final void toggleAuthorOnly() {
        if (getLifecycleActivity() == null) {
            return;
        }

        RefreshListByPageActionMsg msg;
        boolean authorOnly = mAuthorOnly;
        if (authorOnly) {
            // Remove Author Filter
            msg = new RefreshListByPageActionMsg(getThreadInfo().getFid(),
                    getTid(),
                    "",
                    1,
                    1,
                    null);
        } else {
            // Add Author Filter
            msg = new RefreshListByPageActionMsg(getThreadInfo().getFid(),
                    getTid(),
                    "",
                    1,
                    1,
                    getThreadInfo().getAuthor().getUid());
        }
        // Posted without sticky, so only subscribers registered at this moment receive the reload
        // request.
        EventBus.getDefault().post(msg);
        getLifecycleActivity().getSupportFragmentManager().popBackStack();
    }
}
