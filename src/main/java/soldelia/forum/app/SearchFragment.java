/*
 * Runs the forum search screen. Typing in the SearchView fetches suggestions after a delay, and a
 * background task groups them into keyword, forum and thread sections. Submitting fetches full
 * results: threads, suggested forums and a possibly matching user. setViewMode switches among four
 * modes (hot searches and history, the result list, the found user's threads, and the matched
 * posts of one thread), and the back key steps back through them. The query listener, the delayed
 * suggestion runnable and the network callbacks share flags such as isSubmitRequest and
 * isServerCallProcessing, so suggestions cannot land over a running search and a second submit is
 * refused. Result data sits in fields that onSaveInstanceState packs into a bundle and
 * onActivityCreated reads back, so onViewCreated must already have built the views and adapters
 * that the restore fills.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thekhaeng.pushdownanim.PushDownAnim;

import de.greenrobot.event.EventBus;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.NWAd;
import soldelia.forum.ads.NWAdListener;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.app.stylepage.StylePageConstant;
import soldelia.forum.app.stylepage.vm.StylePageBaseViewModel;
import soldelia.forum.dto.TAddBuddy;
import soldelia.forum.dto.TConfigSetting;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TProfile;
import soldelia.forum.dto.TSearch;
import soldelia.forum.dto.TSearchPosts;
import soldelia.forum.dto.TSearchSuggestion;
import soldelia.forum.dto.TSearchWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.BackPressedListener;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.HotSearchHistoryView;
import soldelia.forum.ui.ListViewForScrollView;
import soldelia.forum.ui.PostImageGridListView;
import soldelia.forum.ui.simple_webview.SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FAHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListLastReadPositionManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.UserFollowingManager;

import unnamed.DelayedShowResultsRunnable;
import unnamed.ForumHelper;
import unnamed.SearchAllClickListener;
import unnamed.SearchFidClickListener;
import unnamed.SearchMorePostsClickListener;
import unnamed.SearchSuggestionItemClickListener;
import unnamed.SearchTimeRangeClickListener;
import unnamed.ShowReadIndicatorRunnable;
import unnamed.ShowReadLabelRunnable;
import unnamed.SortDialogClickListener;
import unnamed.SuggestionSectionHeaderClickListener;
import unnamed.UserThreadsClickListener;

public class SearchFragment extends BaseFragment implements BackPressedListener
{
    public static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Action tag carried through the login flow by the add-friend click. onEventMainThread matches
     * a returning login-done message against it to resume adding this user as a buddy after login.
     */
    public static final String ACTION_TAG_SEARCH_ADD_BUDDY  = "search_add_buddy";

    public static SearchFragment newInstance()
    {
        return new SearchFragment();
    }

    /**
     * The single query box. Its listener starts both the delayed suggestion lookups and the full
     * searches. Other code (history items, hash tags, suggestion keywords, startSearchBy) also
     * starts searches, by calling setQuery with submit set to true.
     */
    public SearchView                          mSearchView;
    /**
     * Adapter that populateSearchSuggestionData builds off the main thread. It is null while no
     * suggestions are kept. onViewStateRestored reopens the suggestion panel whenever this is set.
     */
    public SectionedRecyclerViewAdapter        mSuggestionSectionedAdapter;
    public RecyclerView                        mLvSuggestionList;
    /**
     * Background behind the suggestion panel. showSuggestionList makes it visible only when the
     * installed adapter has a keywords section, and it is hidden in every other case.
     */
    public View                                mBgSuggestionView;
    public ViewGroup                           mLoSuggestionList;

    public View                                mLoSearchView;
    public View                                mMoreThreadSearchPostsHeaderView;
    /**
     * Current screen mode, 0 to 3, as listed in setViewMode. It is saved and restored across
     * recreation, and onBackPressed uses it to decide where back goes.
     */
    public int                                 mViewMode                       = 0;
    public ImageView                           mImgBack, mImgAvatar;
    public TextView                            mTvHeaderTitle, mTvHeaderResultThread, mTvHeaderResultFid, mTvUserName, mTvUserThreads, mTvAddFriend;

    /**
     * Sort value sent with every search. onActivityCreated picks it from the order argument or the
     * last stored preference, and the sort button label reads most relevant only for the exact
     * value most_relevant.
     */
    public String                              mSearchResultOrderBy            = "most_relevant";
    /**
     * Time range value sent with every search. The empty string is the starting value, and
     * visibility checks in showSearchResultViews and ThreadSearchAdapter compare against it to
     * know whether a range filter is active.
     */
    public String                              mSearchResultTimeRange          = "";

    /**
     * Display names and API values of the time range options. They are filled in pairs from the
     * config, so index i of both lists describes the same option.
     */
    public ArrayList<String>                   mSearchTimeRangeNames           = null;
    public ArrayList<String>                   mSearchTimeRangeApiValues       = null;

    /**
     * Reset to false whenever a search reply arrives. While it is false and the query holds a hash
     * tag, ThreadSearchAdapter shows the no-matched-hashtag note above a non-empty result.
     */
    public boolean     isSearchedHashTagMatched        = false;
    public boolean     hasHashTagInQuery               = false;
    /**
     * Keyword from the launch arguments. onActivityCreated submits it once on a fresh start. While
     * it is set, back from the result mode leaves the screen instead of returning to mode 0.
     */
    public String                              mParamKeyword                   = null;
    public String                              mParamFrom                      = null;
    public String                              mParamFromTid                   = null;
    public String                              mParamOrderBy                   = null;
    /**
     * Forum id from the launch arguments. When present, the all/this-forum scope buttons are wired
     * and shown, and it seeds mCurrentSrchfid so the first search is scoped.
     */
    public String                              mParamSrchfid                   = null;
    public String                              mParamRefererFrom               = null;

    /**
     * True while a submitted search is in flight. onQueryTextSubmit refuses a second submit until
     * the reply or the error handler clears it.
     */
    public boolean                             isServerCallProcessing          = false;
    /**
     * Set before each programmatic setQuery with submit and kept during a search. While it is
     * true, text changes start no suggestion lookup, pending lookups skip their request, and
     * suggestion replies are dropped.
     */
    public boolean                             isSubmitRequest                 = false;
    /**
     * Feature flag read once in onViewCreated. When it is off, keyword suggestion rows install a
     * touch handler that holds the outer list's touch interception.
     */
    public boolean                             isSearchSuggestionQueryByGoogle = false;
    /**
     * Name, uid and avatar of the matched user, filled by fireUserSearch or restored from the
     * bundle. updateUserView shows the user card only when both name and uid are set.
     */
    public String                              mSearchedUserName               = null;
    public String                              mUid                            = null;
    public String                              mAvatarUrl                      = null;
    /**
     * Query of the last search whose reply arrived. It drives highlighting in the result rows, the
     * search ad, referer tags on opened threads and the analytics logs.
     */
    public String                              mQuery;
    /**
     * Gives a stored read position per thread id. updateThreadReadView shows a row's read label
     * when that position is zero or more.
     */
    public PostListLastReadPositionManager     mPostListLastReadPositionManager;
    /**
     * Running suggestion build task. It is kept so that a newer build, a submit or onDestroy can
     * cancel it before it installs a stale adapter.
     */
    public AsyncTask<Void, Void, Boolean>      mSearchSuggestionTask;
    // Search Suggestion
    public Runnable                            mQueryForSuggestionAction;

    /**
     * Adapters for the four result lists: result threads, the matched posts of one thread, the
     * forum strip and the found user's threads.
     */
    public ThreadSearchAdapter                 mThreadSearchAdapter;
    public SuggestForumListAdapter             mSuggestForumListAdapter;
    public ThreadSearchPostsAdapter            mThreadSearchPostsAdapter;
    public UserALlThreadAdapter                mUserAllThreadAdapter;

    public ListView                            mLvUserThread,mLvMoreThreadSearchPosts;
    public RecyclerView                        mLvResultSuggestForum;
    public ListViewForScrollView               mLvResultThread;
    public View                                mUserAllThreadHeaderView;

    /**
     * Thread result of the last keyword search, and the thread list of the found user shown in
     * mode 2. Both are serialized on save and cleared by clearAllSearchView.
     */
    public TSearch                             mSearchInfo_Thread, mUser_Thread;
    public TSearchPosts                        mSearchInfo_ThreadPosts;
    /**
     * mSearchInfo_Fid holds the forums of the last suggestion reply; resetSuggestionList empties
     * it in place. mSearchedSuggestForumList holds the forums returned by the full search, shown
     * as the result strip.
     */
    public ArrayList<TForum>                   mSearchInfo_Fid, mSearchedSuggestForumList;
    /**
     * Hot keywords kept across view rebuilds, so a recreated view reuses them instead of asking
     * the server again.
     */
    public ArrayList<String>                   mHotSearchList;

    /**
     * One flag per result section. updateEmptyView shows the empty view only when all six are
     * false, and showSearchResultViews uses them to reveal sections. clearAllSearchView does not
     * reset them; each search path sets its own flags.
     */
    public boolean                             hasResultFid = false, hasResultThread = false, hasResultUser = false, hasResultUserThread = false, hasResultThreadPosts = false, hasResultTid = false;

    /**
     * Bundle keys for the saved state. Each one is written in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    public String SAVE_VIEW_MODE   = "SAVE_VIEW_MODE";
    public String SAVE_ADAPTER_FID = "SAVE_ADAPTER_FID";
    public String SAVE_ADAPTER_THREAD = "SAVE_ADAPTER_THREAD";
    public String SAVE_QUERY = "SAVE_QUERY";
    public String SAVE_LAST_QUERY_CHANGED = "SAVE_LAST_QUERY_CHANGED";
    public String SAVE_UID = "SAVE_UID";
    public String SAVE_USERNAME = "USER_NAME";
    public String SAVE_USER_THREAD = "SAVE_USER_THREAD";
    public String SAVE_AVATAR = "SAVE_AVATAR";
    public String SAVE_ISFRIEND = "SAVE_ISFRIEND";
    public String SAVE_TID_THREAD = "SAVE_TID_THREAD";
    /**
     * Whether the found user is already a buddy. It decides the add-friend label and whether the
     * add click is hooked up in updateUserView.
     */
    public boolean isFriend = false;
    public String SAVE_ADAPTER_THREAD_POSTS = "SAVE_ADAPTER_THREAD_POSTS";

    public TextView            btnSearchAll, btnSearchFid;
    public View                wrapperSearchBy, btnResultOrderBy, btnResultTimeRange;
    public ScrollView          mWrapperSearch;
    public TextView            tvHeaderEmptyResultHashTag, tvResultOrderBy, tvResultTimeRange;
    public View userView;
    public TextView            userFoundHeaderView;
    public View                emptyView;
    public HotSearchHistoryView hotSearchHistory;

    /**
     * Row and header for a thread found directly by id. mSearchedTidThread holds that thread so
     * the row can be refilled after a rebuild and opened on tap.
     */
    public TextView            tvTidHeader;
    public RelativeLayout      rlResultTid;
    public TThread             mSearchedTidThread = null;

    public ImageView imgVipIcon;

    /**
     * Container for the search ad. initSearchAdView finds it, and loadSearchAd and
     * clearAllSearchView empty it before each new ad.
     */
    public ViewGroup wrapperAdContainer;

    /**
     * Forum the search is limited to, or null for all forums. It is sent with each search. While
     * it is set, the user card and forum strip stay hidden and updateEmptyView counts those
     * sections as empty.
     */
    public String      mCurrentSrchfid = null;

    /**
     * Inflates the whole screen layout. onViewCreated then looks up every child view from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_search, null);
    }

    /**
     * Reads the launch arguments, finds and wires every view, and fills views from fields that
     * outlive a view rebuild. It must run before onActivityCreated, whose restore writes into the
     * adapters and lists created here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Each argument is trimmed when present. An absent key leaves its field null, which later
        // code reads as not given.
        if (getArguments() != null)
        {
            if (getArguments().getString("ARGS_EXTRA_KEYWORD") != null)
            {
                mParamKeyword = TUtil.Null2Str(getArguments().getString("ARGS_EXTRA_KEYWORD")).trim();
            }
            if (getArguments().getString("ARGS_EXTRA_FROM") != null)
            {
                mParamFrom = TUtil.Null2Str(getArguments().getString("ARGS_EXTRA_FROM")).trim();
            }
            if (getArguments().getString("ARGS_EXTRA_FROM_TID") != null)
            {
                mParamFromTid = TUtil.Null2Str(getArguments().getString("ARGS_EXTRA_FROM_TID")).trim();
            }
            if (getArguments().getString("ARGS_EXTRA_ORDERBY") != null)
            {
                mParamOrderBy = TUtil.Null2Str(getArguments().getString("ARGS_EXTRA_ORDERBY")).trim();
            }
            if (getArguments().getString("ARGS_EXTRA_FROM_SRCHFID") != null)
            {
                mParamSrchfid = TUtil.Null2Str(getArguments().getString("ARGS_EXTRA_FROM_SRCHFID")).trim();

                // A forum id argument also becomes the active scope, so the first search, hot
                // keywords and the scope buttons all start limited to that forum.
                if(mParamSrchfid != null)
                    mCurrentSrchfid = mParamSrchfid;
            }
            if (getArguments().getString("ARGS_EXTRA_REFERER_FROM") != null)
            {
                mParamRefererFrom = TUtil.Null2Str(getArguments().getString("ARGS_EXTRA_REFERER_FROM")).trim();
            }
        }

        mPostListLastReadPositionManager = PostListLastReadPositionManager.newInstance(getContext());
        mWrapperSearch = view.findViewById(R.id.wrapperSearch);
        emptyView = mWrapperSearch.findViewById(R.id.empty_view);

        // Read once per view creation. It decides whether keyword suggestion rows get their touch
        // handler.
        isSearchSuggestionQueryByGoogle = FeatureManager.shouldFeatureOn(getContext(), "search_autocomplete_by_google");

        // Options are built only once per fragment instance. A rebuilt view keeps the lists from
        // before and skips the config read.
        if (mSearchTimeRangeApiValues == null || mSearchTimeRangeNames == null)
        {
            mSearchTimeRangeApiValues = new ArrayList<>(0);
            mSearchTimeRangeNames = new ArrayList<>(0);

            ArrayList<TConfigSetting> configSettings = ConfigSettingManager.getSettingSrchtimeOptions(getContext());
            if (AppUtil.isValidList(configSettings))
            {
                // Names and values are appended together, so index i of both lists always
                // describes the same option; getSearchTimeRangeIndex and
                // updateSearchResultTimeRangeViews rely on this. A missing or empty config leaves
                // both lists empty, which hides the time range button.
                for(int i = 0; i < configSettings.size(); i++)
                {
                    TConfigSetting itemSetting = configSettings.get(i);
                    mSearchTimeRangeNames.add(itemSetting.getName());
                    mSearchTimeRangeApiValues.add(itemSetting.getValue());
                }
            }
        }
        TUtil.log(TAG, String.format("initSearchTimeRangeApiValues (mSearchTimeRangeApiValues: %s)(mSearchTimeRangeNames: %s)", GsonHelper.getGson().toJson(mSearchTimeRangeApiValues), GsonHelper.getGson().toJson(mSearchTimeRangeNames)));

        // Must run before any loadSearchAd call, which needs the container found here.
        initSearchAdView();

        if (getContext() != null && getView() != null)
        {
            mBgSuggestionView = getView().findViewById(R.id.bgSuggestionView);
            mLoSuggestionList = getView().findViewById(R.id.loSuggestionList);
            mLvSuggestionList = getView().findViewById(R.id.rvSuggestionList);
            mLvSuggestionList.setLayoutManager(new LinearLayoutManager(getContext()));
            // On the first touch after a new list is shown, focus leaves the SearchView.
            // populateSearchSuggestionData resets the flag each time it installs a list, so this
            // fires once per list. Returning false lets the list still scroll and take clicks.
            mLvSuggestionList.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if (!isSuggestionListScrolled)
                    {
                        isSuggestionListScrolled = true;
                        if (mSearchView != null)
                        {
                            mSearchView.clearFocus();
                        }
                    }
                    return false;
                }
            });
            // The suggestion panel starts hidden until a lookup fills it.
            if (mLoSuggestionList != null)
            {
                mLoSuggestionList.setVisibility(View.GONE);
            }
            if (mBgSuggestionView != null)
            {
                mBgSuggestionView.setVisibility(View.GONE);
            }
        }

        if (getView() != null)
        {
            hotSearchHistory = getView().findViewById(R.id.hotSearchHistory);
            if (hotSearchHistory != null)
            {
                // Hot keywords are fetched only when none are kept. A rebuilt view feeds the kept
                // list straight to the view.
                if (mHotSearchList == null || mHotSearchList.size() == 0)
                {
                    TUtil.log(TAG, "fireHotSearch");
                    // Calls the keyword search with an empty query and most_relevant order, and
                    // uses only the suggested keywords from the reply. The forum argument scopes
                    // them when the screen was opened for a forum.
                    TPhoneService.newInstance(this).getSearchList_KeywordOnly(
                            new Response.Listener<TSearchWrapper>()
                            {
                                @Override
                                public void onResponse(TSearchWrapper r)
                                {
                                    // A reply that comes after the fragment has lost its activity
                                    // changes nothing.
                                    if (getLifecycleActivity() != null)
                                    {
                                        isServerCallProcessing = false;
                                        if (r != null)
                                        {
                                            hotSearchHistory.updateHotSearch(r.getSuggestKeywords());
                                            mHotSearchList = r.getSuggestKeywords();
                                        }
                                    }
                                }
                            }, new ToastErrorListener(getLifecycleActivity())
                            {
                                @Override
                                public boolean handleErrorResponse(VolleyError error)
                                {
                                    // Errors close any wait dialog and return true, so no error
                                    // dialog appears for the hot list.
                                    AppUtil.closeWaitDialog();
                                    return true;
                                }
                            }, "", "most_relevant", null, null, mParamSrchfid, null, null, null);
                }
                else
                {
                    hotSearchHistory.updateHotSearch(mHotSearchList);
                }

                // Hot items and history items take the same path. The request is flagged as a
                // submit so the text change starts no suggestion lookup, and setQuery with submit
                // then runs the full search through the query listener.
                hotSearchHistory.setCallbacks(new HotSearchHistoryView.Callbacks()
                {
                    @Override
                    public void onHotSearchItemClick(String query)
                    {
                        onSearchHistoryItemClick(query);
                    }

                    @Override
                    public void onSearchHistoryItemClick(String query)
                    {
                        isSubmitRequest = true;
                        isAutoCompleteKeywordSpecific = false;
                        mSearchView.setQuery(query, true);
                    }
                });
            }
        }

        // Must run before setViewMode, which touches mLvUserThread and mImgBack created there.
        setupUserThreadView();

        mTvHeaderTitle = (TextView) getView().findViewById(R.id.tvHeaderTitle);
        mTvHeaderTitle.setText(R.string.xd_search_more_thread_posts_result_title);
        mTvHeaderTitle.setVisibility(View.GONE);
        mLvMoreThreadSearchPosts = (ListView) getView().findViewById(R.id.lvMoreThreadSearchPosts);
        mLvMoreThreadSearchPosts.setVisibility(View.GONE);

        // A header kept from an earlier view is removed before a fresh one is inflated and added,
        // so the field always refers to the header in the current list. ThreadSearchPostsAdapter
        // writes the thread subject into it.
        if (mMoreThreadSearchPostsHeaderView != null)
        {
            mLvMoreThreadSearchPosts.removeHeaderView(mMoreThreadSearchPostsHeaderView);
        }
        // The header inflated here is the one ThreadSearchPostsAdapter.notifyDataSetChanged fills
        // with the thread subject, so it must be added before any posts adapter is attached.
        mMoreThreadSearchPostsHeaderView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_search_section_header, null);
        mLvMoreThreadSearchPosts.addHeaderView(mMoreThreadSearchPostsHeaderView);

        mLoSearchView = getView().findViewById(R.id.loSearchView);
        mSearchView = (SearchView) getView().findViewById(R.id.searchView);
        // Starts expanded with a submit button, so the text field shows without a tap on the
        // search icon.
        mSearchView.setIconified(false);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            // Runs a full search. It cancels the pending lookup and any running suggestion build
            // and hides the suggestions. It then requests threads, suggested forums and a user
            // match with the current order, time range, forum scope and source thread id.
            // Returning true tells the SearchView the submit is handled.
            @Override public boolean onQueryTextSubmit(final String query)
            {
                TUtil.log(TAG, String.format("onQueryTextSubmit(%s), isSubmitRequest: %s", query, isSubmitRequest));

                if (mQueryForSuggestionAction != null)
                {
                    mSearchView.removeCallbacks(mQueryForSuggestionAction);
                    mQueryForSuggestionAction = null;
                }
                cancelPopulateSearchSuggestionTask();
                dismissSuggestionList();
                mSearchView.clearFocus();

                // Empty text, or a search already in flight, stops here. Clearing isSubmitRequest
                // lets typing fetch suggestions again.
                if (!AppUtil.isValidStr(query) || isServerCallProcessing)
                {
                    isSubmitRequest = false;
                    return true;
                }

                // Suggestion results still on the way are dropped while the search runs
                isSubmitRequest = true;
                isServerCallProcessing = true;
                // Records whether the query holds a hash tag, so the thread adapter can show the
                // no-matched-hashtag note. Example: 'shoes #red' yields one tag, #red, so this
                // becomes true.
                hasHashTagInQuery = getHashTagInQuery(query).size() > 0;

                AppUtil.showWaitDialog(getLifecycleActivity());
                TPhoneService.newInstance(SearchFragment.this).getSearchList_KeywordOnly(
                        new Response.Listener<TSearchWrapper>()
                        {
                            @Override
                            public void onResponse(TSearchWrapper r)
                            {
                                // Both flags are cleared before the activity check, so a reply
                                // that arrives after leaving the screen does not keep the next
                                // submit blocked.
                                isServerCallProcessing = false;
                                isSubmitRequest = false;
                                if (getLifecycleActivity() == null) return;

                                AppUtil.closeWaitDialog();
                                if (r == null) return;

                                // Old results, the user card, the ad and the tid row are wiped
                                // before the new reply fills them.
                                clearAllSearchView();
                                mQuery = query;
                                // The searched text becomes the last looked-up text. The delayed
                                // suggestion runnable then skips the same text, and startSearchBy
                                // can resubmit it.
                                mLastQueryTextChanged = query;
                                isSearchedHashTagMatched = false;
                                loadSearchAd(query);

                                mSearchInfo_Thread = r.getSearchList();
                                mThreadSearchAdapter.setSearchThreads(mSearchInfo_Thread);
                                hasResultThread = mSearchInfo_Thread != null && AppUtil.isValidList(mSearchInfo_Thread.getThread());
                                // Switching to mode 1 before notifying lets the adapter's
                                // notifyDataSetChanged place the header and buttons while the
                                // result wrapper is already visible.
                                setViewMode(1);
                                mThreadSearchAdapter.notifyDataSetChanged();

                                mSearchedSuggestForumList = r.getSuggestedForums();
                                updateSearchedSuggestForumView();

                                // A found flag of '1' starts a second request for that user's
                                // profile and threads. That request refreshes the empty view and
                                // sections again when it ends. Otherwise both user flags drop and
                                // the card hides.
                                if (r.getSearchUser() != null && "1".equals(r.getSearchUser().getFound()))
                                {
                                    fireUserSearch(TUtil.Null2Str(r.getSearchUser().getUsername()));
                                }
                                else
                                {
                                    hasResultUser = false;
                                    hasResultUserThread = false;
                                    updateUserView(false);
                                }

                                // The empty view and sections are refreshed with what is known
                                // now, before any user reply arrives.
                                updateEmptyView();
                                showSearchResultViews(SearchFragment.this);
                                postSearchResultDelayedAction(SearchFragment.this);
                            }
                        }, new ToastErrorListener(getLifecycleActivity())
                        {
                            @Override
                            public boolean handleErrorResponse(VolleyError error)
                            {
                                AppUtil.closeWaitDialog();
                                isServerCallProcessing = false;
                                isSubmitRequest = false;
                                // Errors close the wait dialog and clear both flags, so the user
                                // can submit again right away.
                                return AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                            }
                        }, query, mSearchResultOrderBy, mSearchResultTimeRange, null, mCurrentSrchfid, null, mParamFromTid, null);
                return true;
            }

            // Debounces suggestion lookups. Each change removes the previous pending runnable and
            // posts a new one after SEARCH_AUTOCOMPLETE_QUERY_DELAY.
            @Override public boolean onQueryTextChange(String newText)
            {
                if (mQueryForSuggestionAction != null)
                {
                    mSearchView.removeCallbacks(mQueryForSuggestionAction);
                    mQueryForSuggestionAction = null;
                }

                // Text set by a programmatic submit must not start a lookup. The pending runnable
                // was already removed above.
                if (isSubmitRequest) return true;

                // Cleared or blank text hides the suggestions. In the result mode it returns to
                // mode 0; in mode 0 it wipes any leftover result data. Modes 2 and 3 stay as they
                // are.
                if (newText == null || newText.trim().isEmpty())
                {
                    dismissSuggestionList();
                    if (mViewMode == 1)
                    {
                        setViewMode(0);
                    }
                    else if (mViewMode == 0)
                    {
                        clearAllSearchView();
                    }
                    return true;
                }

                final String query = newText.trim();
                mQueryForSuggestionAction = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again at run time, since a submit may have started during the
                        // delay. Text equal to the last looked-up text is not sent twice. Example:
                        // 'cat' is looked up; deleting the t and typing it back within the delay
                        // runs only the 'cat' runnable, which is skipped.
                        if (isSubmitRequest || query.equals(mLastQueryTextChanged)) return;

                        // Set before the request, so the same text typed again is skipped even
                        // while this request is in flight.
                        mLastQueryTextChanged = query;
                        TPhoneService.newInstance(SearchFragment.this).getSearchSuggestionList_KeywordOnly(
                                new Response.Listener<TSearchWrapper>()
                                {
                                    @Override
                                    public void onResponse(TSearchWrapper r)
                                    {
                                        handleSuggestionQueryResponse(r);
                                    }
                                }, new ToastErrorListener(getLifecycleActivity())
                                {
                                    @Override
                                    public boolean handleErrorResponse(VolleyError error)
                                    {
                                        // Suggestion errors are silent: returning true with no
                                        // dialog leaves the current list as it is.
                                        return true;
                                    }
                                }, query);
                    }
                };
                // SearchView.postDelayed queues on the main thread, so the runnable and its flag
                // checks run on the same thread as the listeners that change those flags.
                mSearchView.postDelayed(mQueryForSuggestionAction, ConfigSettingManager.SEARCH_AUTOCOMPLETE_QUERY_DELAY);
                return true;
            }
        });

        // Looks up the SearchView's inner text field by its framework id and sets its font size in
        // pixels from the dimension resource. The lookup can give null, which is checked.
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) mSearchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));

        if (searchTextView != null)
        {
            int px_font_size = getResources().getDimensionPixelSize(R.dimen.searchview_font_size);
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px_font_size);
        }

        setupResultView();

        userView = mWrapperSearch.findViewById(R.id.userSection);
        mTvAddFriend = userView.findViewById(R.id.tvAddFriend);
        mTvUserName = userView.findViewById(R.id.tvUserName);
        mImgAvatar = userView.findViewById(R.id.imgAvatar);
        mTvUserThreads = mWrapperSearch.findViewById(R.id.tvUserThreads);
        imgVipIcon  = mWrapperSearch.findViewById(R.id.imgVipIcon);
        // Opens mode 2 for the found user's threads through UserThreadsClickListener, which gets
        // the fragment.
        mTvUserThreads.setOnClickListener(new UserThreadsClickListener(this));

        // Opens the found user's profile page through ContentActivity. It does nothing when no uid
        // is known or the card has been made unclickable.
        userView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!view.isClickable() || !AppUtil.isValidStr(mUid))
                {
                    return;
                }

                Intent intent = new Intent(getLifecycleActivity(), ContentActivity.class);
                intent.putExtra(App.ARGS_EXTRA_PROFILE_UID, mUid);
                ContentActivity.setPageClassName(intent, App.PAGE_CLASS_NAME_SEARCH_PROFILE);
                startActivity(intent);
            }
        });

        if (getLifecycleActivity() != null && getView() != null)
        {
            wrapperSearchBy = getView().findViewById(R.id.wrapperSearchBy);
            btnSearchAll = (TextView) getView().findViewById(R.id.btnSearchAll);
            btnSearchFid = (TextView) getView().findViewById(R.id.btnSearchFid);
            // Scope buttons get listeners only when the screen was opened for a forum. Without
            // one, updateSearchByViews hides their wrapper.
            if (mParamSrchfid != null)
            {
                btnSearchAll.setOnClickListener(new SearchAllClickListener(this));
                btnSearchFid.setOnClickListener(new SearchFidClickListener(this));
            }
            updateSearchByViews();
        }

        // Applies the mode kept across a view rebuild, which is 0 on first creation. The user,
        // result and posts views must already exist, since every mode touches them.
        setViewMode(mViewMode);

        // Shows or hides the user card from the kept user fields.
        updateUserView(false);

        tvTidHeader = mWrapperSearch.findViewById(R.id.tvHeaderTid);
        tvTidHeader.setVisibility(View.GONE);

        rlResultTid = mWrapperSearch.findViewById(R.id.rlResultTid);
        // The tid result reuses a generic list row layout, filled later by searchTidFillData. It
        // stays hidden until that happens.
        rlResultTid.addView(LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_mine_list_item, null));
        rlResultTid.setVisibility(View.GONE);

        // Opens the thread found by id. It logs the click and the view, hands a one-thread list to
        // updateThreadsBank, marks style page URLs, and posts a ThreadSelection at position 0, the
        // only item in that list.
        rlResultTid.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(mSearchedTidThread != null)
                {
                    GAHelper.log_click_on_search_result_threads(getContext(), "search_tid", mSearchedTidThread.getTid(), "n");

                    ArrayList<TThread> aBank = new ArrayList<>(0);
                    aBank.add(mSearchedTidThread);

                    generalLog_ViewThread(mSearchedTidThread);

                    updateThreadsBank(aBank);

                    populateThreadDataIfItIsForStylepage(mSearchedTidThread);

                    ContentActivity.ThreadSelection aSelection = new ContentActivity.ThreadSelection(0, mSearchedTidThread);
                    EventBus.getDefault().post(aSelection);
                    GAHelper.setGa_from(getString(R.string.xd_ga_search_v2_result));
                }
            }
        });

        // A thread found by id before the view was rebuilt is shown again, and its section counts
        // as a result.
        if(mSearchedTidThread != null)
        {
            if( getLifecycleActivity() != null)
            {
                searchTidFillData(mSearchedTidThread);
                hasResultTid = true;
            }
        }
    }

    /**
     * Restores result state from the saved bundle, then submits a keyword argument on a fresh
     * start and picks the sort order. Each restore is guarded by a null check on its field, so
     * values that already outlived the view rebuild win over saved ones.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initBundleViewModel(this);
        // Reads the bundle that onSaveInstanceState passed to saveBundleViewModel.
        // savedInstanceState is only used below, to tell a fresh start from a recreation.
        Bundle savedBundle = getSavedBundleFromViewModel();
        if (savedBundle != null)
        {
            if (mQuery == null && savedBundle.containsKey(SAVE_QUERY))
            {
                mQuery = savedBundle.getString(SAVE_QUERY);
                // A restored query also reloads the search ad for it.
                loadSearchAd(mQuery);
            }
            if (mLastQueryTextChanged == null && savedBundle.containsKey(SAVE_LAST_QUERY_CHANGED))
            {
                mLastQueryTextChanged = savedBundle.getString(SAVE_LAST_QUERY_CHANGED);
            }
            if (mSearchedSuggestForumList == null && savedBundle.containsKey(SAVE_ADAPTER_FID))
            {
                mSearchedSuggestForumList = (ArrayList<TForum>) savedBundle.getSerializable(SAVE_ADAPTER_FID);
                if (mSearchedSuggestForumList != null && mSearchedSuggestForumList.size() > 0)
                {
                    hasResultFid = true;
                }
            }
            if (mSearchInfo_Thread == null && savedBundle.containsKey(SAVE_ADAPTER_THREAD))
            {
                mSearchInfo_Thread = (TSearch) savedBundle.getSerializable(SAVE_ADAPTER_THREAD);
                // Needs mThreadSearchAdapter, which setupResultView created during onViewCreated.
                mThreadSearchAdapter.setSearchThreads(mSearchInfo_Thread);
                mThreadSearchAdapter.notifyDataSetChanged();
                if (mSearchInfo_Thread != null && mSearchInfo_Thread.getThread() != null && mSearchInfo_Thread.getThread().size() > 0)
                {
                    hasResultThread = true;
                }
            }
            if (mSearchInfo_ThreadPosts == null && savedBundle.containsKey(SAVE_ADAPTER_THREAD_POSTS))
            {
                mSearchInfo_ThreadPosts = (TSearchPosts) savedBundle.getSerializable(SAVE_ADAPTER_THREAD_POSTS);
                if (mThreadSearchPostsAdapter == null)
                {
                    // A posts adapter is created here if none exists yet, then attached to the
                    // posts list so mode 3 can show the restored posts.
                    mThreadSearchPostsAdapter = new ThreadSearchPostsAdapter(getLifecycleActivity());
                }
                mThreadSearchPostsAdapter.setSearchInfo(mSearchInfo_ThreadPosts);
                mLvMoreThreadSearchPosts.setAdapter(mThreadSearchPostsAdapter);
                mThreadSearchPostsAdapter.notifyDataSetChanged();
                if (mSearchInfo_ThreadPosts != null && mSearchInfo_ThreadPosts.getPosts() != null && mSearchInfo_ThreadPosts.getPosts().size() > 0)
                {
                    hasResultThreadPosts = true;
                }
            }
            if (savedBundle.containsKey(SAVE_VIEW_MODE))
            {
                mViewMode = savedBundle.getInt(SAVE_VIEW_MODE);
            }
            if (mUid == null && savedBundle.containsKey(SAVE_UID))
            {
                mUid = savedBundle.getString(SAVE_UID);
            }
            if (mSearchedUserName == null && savedBundle.containsKey(SAVE_USERNAME))
            {
                mSearchedUserName = savedBundle.getString(SAVE_USERNAME);
            }
            if (mUser_Thread == null && savedBundle.containsKey(SAVE_USER_THREAD))
            {
                mUser_Thread = (TSearch) savedBundle.getSerializable(SAVE_USER_THREAD);
            }
            if (savedBundle.containsKey(SAVE_ISFRIEND))
            {
                isFriend = savedBundle.getBoolean(SAVE_ISFRIEND);
            }
            if (mAvatarUrl == null && savedBundle.containsKey(SAVE_AVATAR))
            {
                mAvatarUrl = savedBundle.getString(SAVE_AVATAR);
            }
            // The user-thread flag is derived from the restored list rather than saved, so it
            // follows whatever list is now held.
            if (mUser_Thread != null && mUser_Thread.getThread() != null && mUser_Thread.getThread().size() > 0)
            {
                hasResultUserThread = true;
            }
            // With both uid and name, the card and the user-thread list are rebuilt from saved
            // data. With only a name, the user lookup runs again to fetch the rest.
            if (mUid != null && mSearchedUserName != null)
            {
                hasResultUser = true;
                updateUserView(false);
                setupUserThreadView();
            }
            else if (mSearchedUserName != null)
            {
                fireUserSearch(mSearchedUserName);
            }
            if (mSearchedTidThread == null && savedBundle.containsKey(SAVE_TID_THREAD))
            {
                mSearchedTidThread = (TThread) savedBundle.getSerializable(SAVE_TID_THREAD);
            }
            // Reapplies the restored mode now that the data fields are in place.
            setViewMode(mViewMode);
        }

        // A keyword argument is submitted only on a fresh start with no query yet, so recreation
        // does not repeat the search. isSubmitRequest keeps the setQuery from starting a
        // suggestion lookup.
        if (savedInstanceState == null && mQuery == null && mParamKeyword != null)
        {
            isSubmitRequest = true;
            mSearchView.setQuery(mParamKeyword, true);
            TUtil.log(TAG, String.format("\t>>> search keyword param found, keyword: %s", mParamKeyword));
        }

        // An explicit order argument wins: 'newest' picks newest and any other value falls back to
        // most_relevant. Without the argument, the order stored under PREF_KEY_LAST_ORDER_BY is
        // used, defaulting to most_relevant.
        if (mParamOrderBy != null)
        {
            if ("newest".equals(mParamOrderBy))
            {
                mSearchResultOrderBy = "newest";
            }
            else
            {
                mSearchResultOrderBy = "most_relevant";
            }
        }
        else
        {
            mSearchResultOrderBy = PrefUtil.getString(getContext(), null, "PREF_KEY_LAST_ORDER_BY", "most_relevant");
        }

        // When scoped to a forum, focus goes to the query box right away.
        if (mCurrentSrchfid != null)
        {
            mSearchView.requestFocus();
        }
    }

    /**
     * Writes the result and user state into a fresh bundle handed to saveBundleViewModel. outState
     * gets nothing extra beyond what the superclass adds. Suggestion lists, the hot list, the time
     * range and the hasResult flags are not part of the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(SAVE_VIEW_MODE, mViewMode);
        bundle.putSerializable(SAVE_ADAPTER_THREAD, mSearchInfo_Thread);
        bundle.putString(SAVE_QUERY, mQuery);
        bundle.putString(SAVE_LAST_QUERY_CHANGED, mLastQueryTextChanged);
        bundle.putSerializable(SAVE_ADAPTER_FID, mSearchedSuggestForumList);
        bundle.putString(SAVE_UID, mUid);
        bundle.putString(SAVE_USERNAME, mSearchedUserName);
        bundle.putString(SAVE_AVATAR, mAvatarUrl);
        bundle.putSerializable(SAVE_USER_THREAD, mUser_Thread);
        // Stored as a boxed Boolean through putSerializable. getBoolean on restore reads the same
        // entry.
        bundle.putSerializable(SAVE_ISFRIEND, isFriend);
        bundle.putSerializable(SAVE_TID_THREAD, mSearchedTidThread);
        bundle.putSerializable(SAVE_ADAPTER_THREAD_POSTS, mSearchInfo_ThreadPosts);
        saveBundleViewModel(bundle);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true when the fragment handles the back key. In order: an open suggestion panel
     * closes first. Mode 1 returns to mode 0 and wipes results, unless a keyword argument opened
     * the screen, in which case back leaves. Modes 2 and 3 return to mode 1. Mode 0 lets back
     * through.
     */
    @Override
    public boolean onBackPressed()
    {
        if (mLoSuggestionList != null && mLoSuggestionList.getVisibility() == View.VISIBLE)
        {
            dismissSuggestionList();
            return true;
        }
        if (mViewMode == 1)
        {
            if (mParamKeyword != null)
            {
                return false;
            }
            setViewMode(0);
            clearAllSearchView();
            return true;
        }
        if (mViewMode == 2)
        {
            setViewMode(1);
            return true;
        }
        if (mViewMode == 3)
        {
            setViewMode(1);
            return true;
        }
        return false;
    }

    /**
     * Drops all result data and hides every result section, the user card, the ad and the tid row.
     * mQuery, the view mode, mSearchedTidThread and the hasResult flags are left as they are, so
     * the search paths set those after calling this.
     */
    public final void clearAllSearchView()
    {
        TUtil.log(TAG, "clearAllSearchView()");
        mUid = null;
        mSearchedUserName = null;
        mAvatarUrl = null;
        mSearchInfo_Thread = mUser_Thread = null;
        mSearchedSuggestForumList = null;
        mSearchInfo_ThreadPosts = null;
        if (mTvHeaderResultFid != null)
        {
            mTvHeaderResultFid.setVisibility(View.GONE);
        }
        if (mLvResultSuggestForum != null)
        {
            mLvResultSuggestForum.setVisibility(View.GONE);
        }
        if (mThreadSearchAdapter != null)
        {
            mThreadSearchAdapter.setSearchThreads(null);
            mThreadSearchAdapter.notifyDataSetChanged();
        }
        if (mLvResultThread != null)
        {
            mLvResultThread.setVisibility(View.GONE);
        }
        if (mThreadSearchPostsAdapter != null)
        {
            mThreadSearchPostsAdapter.setSearchInfo(null);
            mThreadSearchPostsAdapter.notifyDataSetChanged();
        }
        if (mLvMoreThreadSearchPosts != null)
        {
            // Detaching the adapter leaves the posts list empty. setViewMode also detaches it for
            // every mode except 3.
            mLvMoreThreadSearchPosts.setAdapter(null);
            mLvMoreThreadSearchPosts.setVisibility(View.GONE);
        }
        if (userView != null)
        {
            userView.setVisibility(View.GONE);
        }
        if (userFoundHeaderView != null)
        {
            userFoundHeaderView.setVisibility(View.GONE);
        }
        TUtil.log(TAG, "resetSearchAd");
        if (wrapperAdContainer != null)
        {
            wrapperAdContainer.removeAllViews();
        }
        if (tvTidHeader != null)
        {
            tvTidHeader.setVisibility(View.GONE);
        }
        if (rlResultTid != null)
        {
            rlResultTid.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the ad container and, when a query is given, asks the ad manager for a search ad.
     * The request carries the query and a content URL built from it. The listener only logs
     * success or failure and changes no view.
     */
    public final void loadSearchAd(final String q)
    {
        TUtil.log(TAG, String.format("loadSearchAd(%s)", q));
        if (getLifecycleActivity() == null) return;

        TUtil.log(TAG, "resetSearchAd");
        if (wrapperAdContainer != null)
        {
            wrapperAdContainer.removeAllViews();
        }

        // A null query, as after a restore without one, leaves the container empty.
        if (wrapperAdContainer != null && q != null)
        {
            TAdParam aParam = new TAdParam();
            aParam.setAdContainer(wrapperAdContainer);
            aParam.setPageClassName("SEARCH");
            aParam.setSearchQuery(q);
            aParam.setContentUrl(String.format("https://forum.example/search.php?searchsubmit=yes&srchtxt=%s", q));
            NWAdManager.getInstance(getLifecycleActivity()).showSearchAd(aParam, new NWAdListener()
            {
                @Override
                public void onNWAdError(int error_type, String error_msg, NWAd adView)
                {
                    Log.w(NWAdManager.TAG, String.format("loadSearchAd(%s) SearchAdCallbacks onFail", q));
                }

                @Override
                public void onNWAdLoaded(NWAd adView)
                {
                    TUtil.log(NWAdManager.TAG, String.format("loadSearchAd(%s) SearchAdCallbacks onSuc", q));
                }
            });
        }
    }

    /**
     * Finds the ad container once the view exists. Without a view the field stays as it was.
     */
    public void initSearchAdView()
    {
        if (getView() == null) return;
        wrapperAdContainer = (ViewGroup) getView().findViewById(R.id.wrapperAdContainer);
    }

    /**
     * Shows the full search's forums as a horizontal strip under a count header, or hides the
     * strip when none came. Example: four forums give a header formatted with 4. While a forum
     * scope is set nothing changes here, so the strip stays as clearAllSearchView left it, hidden.
     */
    public final void updateSearchedSuggestForumView()
    {
        if (getLifecycleActivity() == null || mLvResultSuggestForum == null || mTvHeaderResultFid == null) return;

        if (mCurrentSrchfid == null)
        {
            if (mSearchedSuggestForumList != null && mSearchedSuggestForumList.size() != 0)
            {
                hasResultFid = true;
                mTvHeaderResultFid.setVisibility(View.VISIBLE);
                mTvHeaderResultFid.setText(String.format(getString(R.string.xd_search_header_fid), mSearchedSuggestForumList.size()));

                // A new adapter is made per result and given the same list object, so a click
                // reads the forum at the clicked position from mSearchedSuggestForumList.
                mSuggestForumListAdapter = new SuggestForumListAdapter(mQuery, mSearchedSuggestForumList, new OnListItemClickListener()
                {
                    @Override
                    public void onItemClick(int position)
                    {
                        // Guards against positions outside the list, including -1, which a
                        // RecyclerView holder reports when its item is gone.
                        if (mSearchedSuggestForumList == null || position < 0 || position >= mSearchedSuggestForumList.size()) return;

                        TForum forum = mSearchedSuggestForumList.get(position);
                        if (forum != null)
                        {
                            // Navigation is left to whatever receives ForumSelection on the event
                            // bus. No thread is attached.
                            ContentActivity.ForumSelection aSelection = new ContentActivity.ForumSelection(forum, null);
                            EventBus.getDefault().post(aSelection);
                        }
                    }
                });

                mLvResultSuggestForum.setAdapter(mSuggestForumListAdapter);
            }
            else
            {
                hasResultFid = false;

                mSuggestForumListAdapter = null;
                mLvResultSuggestForum.setAdapter(null);
                mLvResultSuggestForum.setVisibility(View.GONE);
                mTvHeaderResultFid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After the view restores its own state, re-binds kept data into each adapter and shows its
     * list, refreshes the user-threads entry, and reopens a kept suggestion list. In mode 1 the
     * focus leaves the query box.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        updateSearchedSuggestForumView();

        if (mThreadSearchAdapter != null)
        {
            mThreadSearchAdapter.setSearchThreads(mSearchInfo_Thread);
            mThreadSearchAdapter.notifyDataSetChanged();

            mLvResultThread.setVisibility(View.VISIBLE);
        }

        if (mThreadSearchPostsAdapter != null)
        {
            mThreadSearchPostsAdapter.setSearchInfo(mSearchInfo_ThreadPosts);
            mThreadSearchPostsAdapter.notifyDataSetChanged();

            mLvMoreThreadSearchPosts.setVisibility(View.VISIBLE);
        }

        if (mUserAllThreadAdapter != null)
        {
            mUserAllThreadAdapter.searchInfo = mUser_Thread;
            mUserAllThreadAdapter.notifyDataSetChanged();

            mLvUserThread.setVisibility(View.VISIBLE);
        }
        // The user-threads entry is rebuilt only when a thread list was kept.
        if (mUser_Thread != null && mUser_Thread.getThread() != null)
        {
            updateUserThreadsEntry();
        }

        if (mViewMode == 1)
        {
            mSearchView.clearFocus();
        }

        if (mSuggestionSectionedAdapter != null)
        {
            showSuggestionList();
        }
    }

    /**
     * Finds the result list and headers inside the result wrapper and creates the thread adapter.
     * It resets the sort, time range, hashtag note and forum headers to hidden. onViewCreated
     * calls it once, before the user card views are looked up.
     */
    public final void setupResultView()
    {
        mLvResultThread = (ListViewForScrollView) mWrapperSearch.findViewById(R.id.lvResultThread);
        mThreadSearchAdapter = new ThreadSearchAdapter(getLifecycleActivity());
        mLvResultThread.setAdapter(mThreadSearchAdapter);
        // Opens the clicked result thread. It tags the thread with the referer for the current
        // scope and query, logs the click and the view, hands the whole result list to
        // updateThreadsBank, and marks style page URLs. It then posts a ThreadSelection with the
        // item's position.
        mLvResultThread.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> aAdapterView, final View view, int i, long l)
            {
                final int pos = i;
                TUtil.log(TAG, String.format("  >>> ref_from itemClick mCurrentSrchfid: %s", mCurrentSrchfid));
                // The click index maps straight into mDataSet, since no header is added to this
                // list.
                TThread aThread = mThreadSearchAdapter.mDataSet.get(pos);
                if (aThread != null)
                {
                    setThreadReferer(SearchFragment.this, aThread);
                    TUtil.log(TAG, String.format("  >>> ref_from thread.getRefererFrom: %s", aThread.getRefererFrom()));

                    GAHelper.log_click_on_search_result_threads(getContext(), "threads", aThread.getTid(), "n");

                    generalLog_ViewThread(aThread);

                    updateThreadsBank(mThreadSearchAdapter.mDataSet);

                    populateThreadDataIfItIsForStylepage(aThread);

                    ContentActivity.ThreadSelection aSelection = new ContentActivity.ThreadSelection(pos, aThread);
                    EventBus.getDefault().post(aSelection);
                    GAHelper.setGa_from(getString(R.string.xd_ga_search_v2_result));

                    // Show the read label on the clicked item a moment later
                    aAdapterView.postDelayed(new ShowReadIndicatorRunnable(view), 250L);
                }
            }
        });

        mTvHeaderResultThread = (TextView) mWrapperSearch.findViewById(R.id.tvHeaderResultThread);
        if(mTvHeaderResultThread != null)
        {
            mTvHeaderResultThread.setVisibility(View.GONE);
            mTvHeaderResultThread.setText("");
        }

        btnResultOrderBy = mWrapperSearch.findViewById(R.id.btnResultOrderBy);
        tvResultOrderBy = (TextView) mWrapperSearch.findViewById(R.id.tvResultOrderBy);
        updateSearchResultOrderByViews();

        btnResultTimeRange = mWrapperSearch.findViewById(R.id.btnResultTimeRange);
        tvResultTimeRange = (TextView) mWrapperSearch.findViewById(R.id.tvResultTimeRange);
        updateSearchResultTimeRangeViews();

        tvHeaderEmptyResultHashTag = (TextView) mWrapperSearch.findViewById(R.id.tvHeaderEmptyResultHashTag);
        tvHeaderEmptyResultHashTag.setVisibility(View.GONE);
        isSearchedHashTagMatched = false;

        mTvHeaderResultFid = (TextView) mWrapperSearch.findViewById(R.id.tvHeaderResultFid);
        if(mTvHeaderResultFid != null)
        {
            mTvHeaderResultFid.setVisibility(View.GONE);
            mTvHeaderResultFid.setText("");
        }

        mLvResultSuggestForum = (RecyclerView) mWrapperSearch.findViewById(R.id.rvResultSuggestForum);
        // Not focusable, so the strip does not take focus from the SearchView. A horizontal layout
        // makes the forums a single scrolling row.
        mLvResultSuggestForum.setFocusable(false);
        mLvResultSuggestForum.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mLvResultSuggestForum.setAdapter(null);
    }

    /**
     * Builds the mode 2 list of the found user's threads, with its header row and a back image
     * that returns to mode 1. It is called from onViewCreated and again when a user is restored in
     * onActivityCreated, and each call makes a fresh adapter with no threads until fireUserSearch
     * or onViewStateRestored sets them.
     */
    public final void setupUserThreadView()
    {
        mLvUserThread = (ListView) getView().findViewById(R.id.lvUserThread);
        mLvUserThread.setVisibility(View.VISIBLE);

        mImgBack = (ImageView) getView().findViewById(R.id.imgBack);
        mImgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setViewMode(1);
            }
        });
        mUserAllThreadAdapter = new UserALlThreadAdapter(getLifecycleActivity());

        // The old header is removed before a new one is added, so the list never holds two headers
        // across repeat calls.
        if (mUserAllThreadHeaderView != null) mLvUserThread.removeHeaderView(mUserAllThreadHeaderView);
        mUserAllThreadHeaderView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_search_history_header, null);
        mLvUserThread.addHeaderView(mUserAllThreadHeaderView);
        mLvUserThread.setAdapter(mUserAllThreadAdapter);
        mUserAllThreadAdapter.notifyDataSetChanged();
        mLvUserThread.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override public void onItemClick(AdapterView<?> aAdapterView, final View view, int pos, long l)
            {
                // Position 0 is the list header
                if (pos <= 0) return;
                // The adapter index is the list position minus one for the header. Example:
                // tapping the first thread gives pos 1 and item 0, and the ThreadSelection carries
                // 0 as well.
                TThread aThread = mUserAllThreadAdapter.getItem_2(pos - 1);
                if (aThread != null)
                {
                    GAHelper.log_click_on_search_result_threads(getContext(), "user_threads", aThread.getTid(), "n");
                    generalLog_ViewThread(aThread);

                    TSearch aSearchInfo = mUserAllThreadAdapter.searchInfo;
                    // The user's full list is handed to updateThreadsBank, or null when no search
                    // info is held.
                    updateThreadsBank((aSearchInfo != null) ? aSearchInfo.getThread() : null);

                    populateThreadDataIfItIsForStylepage(aThread);

                    ContentActivity.ThreadSelection aSelection = new ContentActivity.ThreadSelection(pos - 1, aThread);
                    EventBus.getDefault().post(aSelection);
                    GAHelper.setGa_from(getString(R.string.xd_ga_search_v2_result));

                    aAdapterView.postDelayed(new ShowReadLabelRunnable(view), 250L);
                }
            }
        });
    }

    /**
     * Cancels the background suggestion build and removes the pending delayed lookup, so neither
     * runs after the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        cancelPopulateSearchSuggestionTask();
        if (mSearchView != null && mQueryForSuggestionAction != null)
        {
            mSearchView.removeCallbacks(mQueryForSuggestionAction);
            this.mQueryForSuggestionAction = null;
        }
        super.onDestroy();
    }

    /**
     * Disables the drawer menu each time this screen resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        setEnableDrawerMenu(false);
    }

    /**
     * Set when the login flow returns with the add-buddy action. updateUserView consumes it,
     * clearing it and clicking the add-friend button once, when the user is not yet a friend.
     */
    public boolean isPendingToAddBuddy = false;

    /**
     * Receives the sticky login-done message that follows the login page opened from the
     * add-friend click. For the add-buddy tag it removes the sticky event so it is handled only
     * once, marks the buddy action pending and reloads the user's profile. The reply sets uid and
     * buddy state and calls updateUserView, which performs the pending click.
     */
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg)
    {
        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)", GsonHelper.getGson().toJson(msg)));
        if (msg == null) return;

        // Other action tags are ignored and their sticky events stay in place.
        if (msg.action.equals(ACTION_TAG_SEARCH_ADD_BUDDY))
        {
            EventBus.getDefault().removeStickyEvent(msg);
            isPendingToAddBuddy = true;

            if (mSearchedUserName != null)
            {
                if (mSearchedUserName.length() > 0)
                {
                    TPhoneService.newInstance(this).getUserInfo(
                            new Response.Listener<TProfile>()
                            {
                                @Override
                                public void onResponse(TProfile r)
                                {
                                    if (getLifecycleActivity() != null)
                                    {
                                        AppUtil.closeWaitDialog();
                                        if (r != null && r.getUser_profile() != null)
                                        {
                                            mUid = r.getUser_profile().getUid();
                                            isFriend = "1".equals(r.getIs_buddy());
                                            updateUserView(false);
                                        }
                                    }
                                }
                            }, new ToastErrorListener(getLifecycleActivity())
                            {
                                @Override
                                public boolean handleErrorResponse(VolleyError error)
                                {
                                    return AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                                }
                            }, "", mSearchedUserName, "full");
                }
                else
                {
                    AppUtil.closeWaitDialog();
                }
            }
        }
    }

    public View.OnClickListener mAddFriendOnCLick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final Intent intent = new Intent();
            MemberManager.RequestLoginDoneActionMsg aActionMsg = new MemberManager.RequestLoginDoneActionMsg(ACTION_TAG_SEARCH_ADD_BUDDY, null);
            intent.putExtra("actionMsg", aActionMsg);

            // When this check returns false the click stops here. The intent carries the
            // login-done message, which comes back through onEventMainThread after login.
            if (MemberManager.getInstance(getLifecycleActivity()).checkIfLoginDone(getLifecycleActivity(), intent, getString(R.string.xd_ga_search), getString(R.string.xd_login_pleaseLoginBeforeAction)) == false)
            {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setMessage(getString(R.string.xd_buddylist_confirmAdd, mSearchedUserName)).setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    AppUtil.showWaitDialog(getLifecycleActivity());
                    TPhoneService.newInstance(SearchFragment.this)
                            .addBuddy(
                                    new Response.Listener<TAddBuddy>()
                                    {
                                        @Override
                                        public void onResponse(TAddBuddy r)
                                        {
                                            if (getLifecycleActivity() != null)
                                            {
                                                AppUtil.closeWaitDialog();
                                                if (r == null || r.getResult() == null)
                                                {
                                                    AppUtil.showSimpleErrorDialog(getLifecycleActivity(), null);
                                                    return;
                                                }
                                                // Only a result of exactly 'true' marks the user as
                                                // a friend and relabels the button. Any other value
                                                // closes the wait dialog and leaves the button as it
                                                // was.
                                                if (r.getResult().equals("true"))
                                                {
                                                    isFriend = true;
                                                    updateUserView(false);
                                                }
                                            }
                                        }
                                    }, new ToastErrorListener(getLifecycleActivity())
                                    {
                                        @Override
                                        public boolean handleErrorResponse(VolleyError error)
                                        {
                                            return AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                                        }
                                    }, mUid);
                }
            }).setNegativeButton(getString(R.string.xd_general_cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).show();
            // Logged on every click that gets past the login check, whether or not the dialog is
            // confirmed.
            GAHelper.log_click_on_add_friends_event(getLifecycleActivity(), "Search");
        }
    };

    /**
     * Shows the found-user card with avatar, name and add-friend state when both name and uid are
     * known and no forum scope is set. Otherwise it hides the card and its header, provided both
     * views have been found. setVipIcon shows or hides the VIP badge, and every call in this class
     * passes false.
     */
    public final void updateUserView(boolean setVipIcon)
    {
        if (mSearchedUserName != null && mUid != null && mCurrentSrchfid == null)
        {
            userView.setVisibility(View.VISIBLE);
            userFoundHeaderView = (TextView) mWrapperSearch.findViewById(R.id.tvHeaderUser);
            userFoundHeaderView.setVisibility(View.VISIBLE);
            userFoundHeaderView.setText(getString(R.string.xd_search_userFound));
            mTvUserName.setVisibility(View.VISIBLE);
            mTvUserName.clearComposingText();
            // A missing avatar URL, or one containing 'noavatar', uses the local round placeholder
            // bitmap instead of a download.
            if (mAvatarUrl == null || mAvatarUrl.contains("noavatar"))
            {
                mImgAvatar.setImageBitmap(ImageUtil.getBitmapFromResources(getLifecycleActivity(), R.drawable.noavatar_circle, false));
            }
            else
            {
                ImageUtil.loadImageUrl(mImgAvatar, mAvatarUrl, true, R.drawable.noavatar_circle);

            }
            mTvUserName.setText(mSearchedUserName);

            // Handle ADD BUDDY
            if (UserFollowingManager.getInstance(getLifecycleActivity()).setFollowingFeatureOn())
            {
                // With the following feature on, the add-friend control is hidden entirely,
                // whatever the login or buddy state.
                mTvAddFriend.setVisibility(View.GONE);
            }
            else
            {
                if (MemberManager.getInstance(getLifecycleActivity()).isLogin())
                {
                    mTvAddFriend.setVisibility(View.VISIBLE);
                    // A logged-in member who finds their own name gets no button, and the label is
                    // made unclickable.
                    if (MemberManager.getInstance(getLifecycleActivity()).getMember().getUsername().equals(mSearchedUserName))
                    {
                        mTvAddFriend.setText(getString(R.string.xd_buddylist_myself));
                        mTvAddFriend.setVisibility(View.GONE);
                        mTvAddFriend.setClickable(false);
                    }
                    else
                    {
                        if (isFriend)
                        {
                            mTvAddFriend.setText(getString(R.string.xd_buddylist_isFriend));
                            mTvAddFriend.setClickable(false);
                        }
                        else if (!isFriend)
                        {
                            mTvAddFriend.setText(getString(R.string.xd_buddylist_addFriend));
                            mTvAddFriend.setOnClickListener(mAddFriendOnCLick);

                            // The pending flag is cleared before performClick, so the click runs
                            // once. The click then checks login again and opens the confirm
                            // dialog.
                            if (isPendingToAddBuddy)
                            {
                                isPendingToAddBuddy = false;
                                mTvAddFriend.performClick();
                            }
                        }
                    }
                }
                else
                {
                    // Logged-out users still see the add-friend label. Its click sends them to log
                    // in first.
                    mTvAddFriend.setText(getString(R.string.xd_buddylist_addFriend));
                    mTvAddFriend.setOnClickListener(mAddFriendOnCLick);
                }
            }

            if(imgVipIcon != null)
            {
                imgVipIcon.setVisibility(setVipIcon ? View.VISIBLE : View.GONE);
            }
        }
        else
        {
            if (userView != null && userFoundHeaderView != null)
            {
                userView.setVisibility(View.GONE);
                userFoundHeaderView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the user with this exact name. When found, it fills the user fields, shows the card
     * and keeps the user's threads for mode 2; when not found, it hides the card. Both branches
     * refresh the empty view and sections and post the delayed results runnable. An empty name
     * only closes the wait dialog.
     */
    public final void fireUserSearch(final String nameStr)
    {
        if (nameStr.length() > 0)
        {

            TPhoneService.newInstance(this).getSearchList_UserNameOnly(new Response.Listener<TSearchWrapper>()
            {
                @Override
                public void onResponse(TSearchWrapper r)
                {
                    if (getLifecycleActivity() != null)
                    {
                        // Clears the in-flight flag, since this request can be the last step of a
                        // search started in onQueryTextSubmit.
                        isServerCallProcessing = false;

                        if (r != null)
                        {
                            if (r.getSearchUser() != null && "1".equals(r.getSearchUser().getFound()))
                            {
                                mSearchedUserName = r.getSearchUser().getUsername();
                                mUid = r.getSearchUser().getUid();
                                mAvatarUrl = r.getSearchUser().getAvatar();
                                isFriend = "1".equals(r.getSearchUser().getIsBuddy());

                                hasResultUser = true;
                                updateUserView(false);
                                updateEmptyView();
                                showSearchResultViews(SearchFragment.this);

                                // Threads are kept only when the list is non-empty. Otherwise
                                // mUser_Thread is cleared and the user-threads entry hides.
                                if (r.getSearchThreads() != null && r.getSearchThreads().getThread() != null && r.getSearchThreads().getThread().size() != 0)
                                {
                                    mUser_Thread = r.getSearchThreads();
                                    mUserAllThreadAdapter.searchInfo = r.getSearchThreads();
                                    mUserAllThreadAdapter.notifyDataSetChanged();

                                    if (!hasResultUser)
                                    {
                                        if (mSearchedUserName == null || mSearchedUserName.isEmpty())
                                        {
                                            mSearchedUserName = nameStr;
                                        }
                                    }
                                    updateUserThreadsEntry();
                                    hasResultUserThread = true;
                                }
                                else
                                {
                                    mUser_Thread = null;
                                    updateUserThreadsEntry();
                                    hasResultUserThread = false;
                                }

                                postSearchResultDelayedAction(SearchFragment.this);
                            }
                            else
                            {
                                // No match hides the card and its header and drops the user flag,
                                // so updateEmptyView decides from the other sections.
                                userView.setVisibility(View.GONE);
                                userFoundHeaderView = (TextView) mWrapperSearch.findViewById(R.id.tvHeaderUser);
                                userFoundHeaderView.setVisibility(View.GONE);
                                hasResultUser = false;
                                updateEmptyView();
                                showSearchResultViews(SearchFragment.this);
                                postSearchResultDelayedAction(SearchFragment.this);
                            }
                        }
                    }
                }
            }, new ToastErrorListener(getLifecycleActivity())
            {
                @Override
                public boolean handleErrorResponse(VolleyError error)
                {
                    // Errors close the wait dialog and drop the user-thread flag before showing
                    // the error dialog.
                    AppUtil.closeWaitDialog();
                    hasResultUserThread = false;
                    return AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                }
            }, nameStr);
        }
        else
        {
            AppUtil.closeWaitDialog();
        }
    }

    /**
     * Instance form of the static method below, for callers that hold the fragment.
     */
    public void showSearchResultViews()
    {
        showSearchResultViews(this);
    }

    // Ends a search that needs no user search: the server call is over and the results show as a user search's do
    public void finishSearchWithoutUserSearch()
    {
        // Clears the in-flight flag, refreshes the empty view and posts the delayed results
        // runnable, without touching the user fields.
        isServerCallProcessing = false;
        updateEmptyView();
        postSearchResultDelayedAction(this);
    }

    // A thread picked from the search results, logged to Firebase Analytics with the query it was found by
    public void appFireBaseAnalytics_onSearchItemSelected(TThread thread)
    {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, thread.getTid());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, thread.getSubject());
        // mQuery is the query of the last search reply, or null before any reply.
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, mQuery);
        FAHelper.getInstance(getLifecycleActivity()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    // Shows the result sections that have data, or the empty thread header when a time range filter gave nothing
    public static void showSearchResultViews(SearchFragment fragment)
    {
        // Only turns sections on. Hiding is left to clearAllSearchView and to each adapter's
        // notifyDataSetChanged.
        if (fragment.hasResultFid)
        {
            if (fragment.mTvHeaderResultFid != null)
            {
                fragment.mTvHeaderResultFid.setVisibility(View.VISIBLE);
            }
            if (fragment.mLvResultSuggestForum != null)
            {
                fragment.mLvResultSuggestForum.setVisibility(View.VISIBLE);
            }
        }

        if (fragment.hasResultThread)
        {
            if (fragment.mTvHeaderResultThread != null)
            {
                fragment.mTvHeaderResultThread.setVisibility(View.VISIBLE);
            }
            if (fragment.btnResultOrderBy != null)
            {
                fragment.btnResultOrderBy.setVisibility(View.VISIBLE);
            }
            // The time range button needs at least one option from the config.
            if (fragment.btnResultTimeRange != null && AppUtil.isValidList(fragment.mSearchTimeRangeNames))
            {
                fragment.btnResultTimeRange.setVisibility(View.VISIBLE);
            }
            if (fragment.mLvResultThread != null)
            {
                fragment.mLvResultThread.setVisibility(View.VISIBLE);
            }
        }

        if (fragment.hasResultTid)
        {
            if (fragment.tvTidHeader != null)
            {
                fragment.tvTidHeader.setVisibility(View.VISIBLE);
            }
            if (fragment.rlResultTid != null)
            {
                fragment.rlResultTid.setVisibility(View.VISIBLE);
            }
        }

        // A time-range search with no thread results still shows the thread header with its count,
        // the sort and range buttons, and the empty view, so the range control stays reachable.
        // Example: range 'week' with zero threads gives a header formatted with '0'.
        if(!fragment.hasResultThread && !"".equals(fragment.mSearchResultTimeRange))
        {
            if (fragment.mTvHeaderResultThread != null)
            {
                // The count comes from the adapter, and a missing adapter counts as 0.
                int iThread = (fragment.mThreadSearchAdapter != null) ? fragment.mThreadSearchAdapter.getCount() : 0;
                fragment.mTvHeaderResultThread.setText(String.format(fragment.getString(R.string.xd_search_header_thread), String.valueOf(iThread)));
                fragment.mTvHeaderResultThread.setVisibility(View.VISIBLE);
            }

            fragment.updateSearchResultOrderByViews();
            fragment.updateSearchResultTimeRangeViews();
            if(fragment.emptyView != null)
            {
                fragment.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the shared DelayedShowResultsRunnable 500 ms later on a Handler for the calling
     * thread's looper. It posts only while the fragment is added and has both an activity and a
     * view.
     */
    public static void postSearchResultDelayedAction(SearchFragment fragment)
    {
        if(fragment.getLifecycleActivity() != null && fragment.getView() != null && fragment.isAdded())
        {
            new Handler().postDelayed(DelayedShowResultsRunnable.INSTANCE, 500L);
        }
    }

    /**
     * Threads of the last suggestion reply. resetSuggestionList empties the list in place, and
     * populateSearchSuggestionData copies it before reading.
     */
    public ArrayList<TThread>      mAutoCompleteList = new ArrayList<>(0);
    // Last query text changed, not server callback yet
    public String                  mLastQueryTextChanged = null;
    /**
     * False while a newly installed suggestion list has not been touched. The first touch drops
     * the SearchView's focus and sets this to true.
     */
    public boolean                 isSuggestionListScrolled = false;

    /**
     * Stores the lists from a suggestion reply and rebuilds the suggestion list from them. A reply
     * that arrives after the activity is gone, is null, or comes while a submit runs is dropped.
     */
    public final void handleSuggestionQueryResponse(TSearchWrapper s)
    {
        if (getLifecycleActivity() == null || s == null || isSubmitRequest)
        {
            return;
        }

        // An empty thread list first clears the current adapter and lists. The new lists are still
        // stored and rendered afterwards, so keyword or forum suggestions from this reply can
        // still appear.
        if (s.getAutoComplete() == null || s.getAutoComplete().size() == 0)
        {
            TUtil.logError(TAG, String.format("createSuggestionQueryResponseListener EMPTY result for [%s]", s.getSrchTxt()));
            resetSuggestionList();
        }

        // The reply's lists replace the fields by reference. The build below copies them before
        // leaving the main thread.
        mAutoCompleteList = s.getAutoComplete();
        mSearchInfo_Fid = s.getAutocompleteForums();
        mAutoCompleteKeywords = s.getAutocompleteKeywords();
        mAutoCompleteKeywordsSpecific = s.getAutocompleteKeywordsSpecific();
        isAutoCompleteKeywordSpecific = false;

        populateSearchSuggestionData();
    }

    public ArrayList<String> mAutoCompleteKeywords = new ArrayList<>(0);
    public ArrayList<String> mAutoCompleteKeywordsSpecific = new ArrayList<>(0);
    /**
     * Reset to false on each suggestion reply and before each programmatic submit from history,
     * hash tags and startSearchBy.
     */
    public boolean isAutoCompleteKeywordSpecific = false;

    /**
     * Cancels the running build and forgets it. A cancelled AsyncTask skips onPostExecute, so its
     * adapter never replaces the current one. It is synchronized on the fragment together with
     * populateSearchSuggestionData.
     */
    public final synchronized void cancelPopulateSearchSuggestionTask()
    {
        if (mSearchSuggestionTask != null)
        {
            mSearchSuggestionTask.cancel(true);
            mSearchSuggestionTask = null;
        }
    }

    /**
     * Builds the sectioned suggestion adapter on a background thread from copies of the keyword,
     * forum and thread lists, then installs it on the main thread. Sections are added as keywords,
     * then forums, then threads. All keywords share one row of type 1 and all forums share one row
     * of type 0, while each thread gets its own row of type 2.
     */
    public final synchronized void populateSearchSuggestionData()
    {
        TUtil.log(TAG, "populateSearchSuggestionData");

        cancelPopulateSearchSuggestionTask();
        // Copies are taken on the calling thread, so a later clear by resetSuggestionList or a
        // newer reply cannot change the lists while the task reads them.
        final ArrayList<String> autoCompleteKeywords = (mAutoCompleteKeywords == null) ? null : new ArrayList<>(mAutoCompleteKeywords);
        final ArrayList<TForum> suggestForums = (mSearchInfo_Fid == null) ? null : new ArrayList<>(mSearchInfo_Fid);
        final ArrayList<TThread> autoCompleteThreads = (mAutoCompleteList == null) ? null : new ArrayList<>(mAutoCompleteList);
        // execute() queues on AsyncTask's default serial executor, so builds run one at a time.
        // The cancel above makes sure only the newest build can install its result.
        mSearchSuggestionTask = new AsyncTask<Void, Void, Boolean>(){
            // Each call makes a new task, so this field starts null and a fresh adapter is created
            // in doInBackground.
            SectionedRecyclerViewAdapter sectionedAdapter;

            @Override
            protected Boolean doInBackground(Void... aParams)
            {
                final String TAG_SECTION_FORUM = "TAG_SECTION_FORUM";
                final String TAG_SECTION_THREADS = "TAG_SECTION_THREADS";
                final String TAG_SECTION_KEYWORDS = "TAG_SECTION_KEYWORDS";

                TUtil.log(TAG, "populateSearchSuggestionData::doInBackground start");
                // Returns false only when all three lists are null. Empty lists still yield an
                // adapter, possibly with no sections, which then replaces the shown list.
                if (autoCompleteKeywords == null && suggestForums == null && autoCompleteThreads == null)
                {
                    TUtil.logError(TAG, "populateSearchSuggestionData::doInBackground EMPTY DATA, ignore action!");
                    return false;
                }
                else
                {
                    if(sectionedAdapter == null)
                    {
                        sectionedAdapter = new SectionedRecyclerViewAdapter();
                    }
                    else
                    {
                        sectionedAdapter.removeAllSections();
                    }

                    // The keyword section has no title, so onBindHeaderViewHolder hides its
                    // header. showSuggestionList looks this section up by its tag to show the
                    // background view.
                    if (autoCompleteKeywords != null && autoCompleteKeywords.size() > 0)
                    {
                        ArrayList<TSearchSuggestion> searchSuggestionList = new ArrayList<>(0);
                        {   // Keywords
                            TSearchSuggestion aSearchSuggestion = new TSearchSuggestion();
                            aSearchSuggestion.setType(1);
                            aSearchSuggestion.setSuggestedKeywords(autoCompleteKeywords);
                            searchSuggestionList.add(aSearchSuggestion);
                        }

                        if (sectionedAdapter != null)
                        {
                            sectionedAdapter.addSection(TAG_SECTION_KEYWORDS, new SearchSuggestionSection(null, searchSuggestionList));
                        }
                    }

                    if (suggestForums != null && suggestForums.size() > 0)
                    {
                        ArrayList<TSearchSuggestion> searchSuggestionList = new ArrayList<>(0);
                        {   // Forum List
                            TSearchSuggestion aSearchSuggestion = new TSearchSuggestion();
                            aSearchSuggestion.setType(0);
                            aSearchSuggestion.setSuggestedForums(suggestForums);
                            searchSuggestionList.add(aSearchSuggestion);
                        }

                        if (sectionedAdapter != null)
                        {
                            // The forum header carries the forum count. Example: 5 forums give the
                            // header string formatted with 5. getString is called from the
                            // background thread and only reads resources.
                            String sectionHeader = String.format(getString(R.string.xd_search_header_fid), suggestForums.size());
                            sectionedAdapter.addSection(TAG_SECTION_FORUM, new SearchSuggestionSection(sectionHeader, searchSuggestionList));
                        }
                    }

                    if (autoCompleteThreads != null && autoCompleteThreads.size() > 0)
                    {
                        ArrayList<TSearchSuggestion> searchSuggestionList = new ArrayList<>(0);

                        for(TThread aThread : autoCompleteThreads)
                        {
                            // Threads List
                            TSearchSuggestion aSearchSuggestionItem = new TSearchSuggestion();
                            // Each thread row carries its tid, fid and subject. The subject is the
                            // text that gets highlighted, and the fid picks the group icon when
                            // the row is bound.
                            aSearchSuggestionItem.setType(2);
                            aSearchSuggestionItem.setTid(aThread.getTid());
                            aSearchSuggestionItem.setFid(aThread.getFid());
                            aSearchSuggestionItem.setKey(aThread.getSubject());
                            searchSuggestionList.add(aSearchSuggestionItem);
                        }

                        if (sectionedAdapter != null)
                        {
                            String sectionHeader = String.format(getString(R.string.xd_search_header_thread), autoCompleteThreads.size());
                            sectionedAdapter.addSection(TAG_SECTION_THREADS, new SearchSuggestionSection(sectionHeader, searchSuggestionList));
                        }
                    }
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aResult)
            {
                TUtil.log(TAG, "populateSearchSuggestionData::onPostExecute start");
                // Only a built adapter is installed. The touch flag is reset, so the first touch
                // on the new list drops the keyboard focus again.
                if (aResult == true)
                {
                    mSuggestionSectionedAdapter = sectionedAdapter;
                    isSuggestionListScrolled = false;
                    showSuggestionList();
                }
            }
        };
        mSearchSuggestionTask.execute();
    }

    /**
     * Makes the suggestion panel visible and attaches the current adapter. The background view
     * shows only when a keywords section exists, and is hidden otherwise.
     */
    public final void showSuggestionList()
    {
        if (mLoSuggestionList == null || mLvSuggestionList == null) return;

        mLoSuggestionList.setVisibility(View.VISIBLE);
        if (mBgSuggestionView != null)
        {
            mBgSuggestionView.setVisibility(View.GONE);
        }
        if (mSuggestionSectionedAdapter != null)
        {
            mLvSuggestionList.setAdapter(mSuggestionSectionedAdapter);
            if (mBgSuggestionView != null && mSuggestionSectionedAdapter.getSection("TAG_SECTION_KEYWORDS") != null)
            {
                mBgSuggestionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the panel and its background and clears the adapter along with the kept thread and
     * forum suggestion lists.
     */
    public final void dismissSuggestionList()
    {
        if (mLoSuggestionList == null || mLvSuggestionList == null) return;

        resetSuggestionList();
        mLoSuggestionList.setVisibility(View.GONE);
        if (mBgSuggestionView != null)
        {
            mBgSuggestionView.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches and forgets the adapter and empties the kept thread and forum suggestion lists in
     * place. Keyword lists are left as they are.
     */
    public final void resetSuggestionList()
    {
        if (mLvSuggestionList == null) return;

        mLvSuggestionList.setAdapter(null);
        mSuggestionSectionedAdapter = null;
        if (mAutoCompleteList != null)
        {
            mAutoCompleteList.clear();
        }
        if (mSearchInfo_Fid != null)
        {
            mSearchInfo_Fid.clear();
        }
    }

    /**
     * Resubmits the last looked-up or searched text. It goes through setQuery with submit, so the
     * normal submit path applies the current scope, sort and time range. It does nothing without
     * an activity, a SearchView or non-empty text.
     */
    public final void startSearchBy()
    {
        if(getLifecycleActivity() == null || mSearchView == null || !AppUtil.isValidStr(mLastQueryTextChanged)) return;

        TUtil.log(TAG, String.format("\t>>> search keyword by %s, keyword: %s, orderby: %s", (mCurrentSrchfid != null ? String.format("fid[%s]", mCurrentSrchfid) : "ALL"), mLastQueryTextChanged, mSearchResultOrderBy));

        isSubmitRequest = true;
        isAutoCompleteKeywordSpecific = false;
        mSearchView.setQuery(mLastQueryTextChanged, true);
    }

    /**
     * Collects every run that starts with '#' and continues up to the next '#' or whitespace,
     * after turning the full-width number sign U+FF03 into '#'. Example: 'sale ＃red#blue x'
     * becomes 'sale #red#blue x' and yields '#red' and '#blue'. A lone '#' matches nothing.
     */
    public final ArrayList<String> getHashTagInQuery(String query)
    {
        ArrayList<String> hashTags = new ArrayList<>(0);
        Matcher matcher = Pattern.compile("(#[^#\\s]+)").matcher(query.replace("\uff03", "#"));
        while (matcher.find())
        {
            hashTags.add(matcher.group());
        }
        return hashTags;
    }

    /**
     * For style page threads, makes sure the URL carries style=stylepage. An empty URL is replaced
     * by the one StylePageBaseViewModel builds. An existing URL gets the parameter appended with
     * '&' when it already has a '?', else with '?'. Example: 'thread?tid=5' becomes
     * 'thread?tid=5&style=stylepage'. URLs that already hold the parameter, and other threads, are
     * only logged.
     */
    public final void populateThreadDataIfItIsForStylepage(TThread thread)
    {
        if(StylePageBaseViewModel.isStylepageThread(thread))
        {
            if(!AppUtil.isValidStr(thread.getUrl()))
            {
                thread.setUrl(StylePageBaseViewModel.getUrlForStylepageViewThread(thread));
            }
            else
            {
                String url = thread.getUrl();
                if(!url.contains("style=stylepage"))
                {
                    if(url.contains("?"))
                    {
                        url = String.format("%s&%s", url, "style=stylepage");
                    }
                    else
                    {
                        url = String.format("%s?%s", url, "style=stylepage");
                    }
                    thread.setUrl(url);
                }
            }
        }
        TUtil.log(TAG, String.format("populateThreadDataIfItIsForStylepage tid: %s, fid: %s, url:>%s", thread.getTid(), thread.getFid(), thread.getUrl()));
    }

    /**
     * Colours every match of the term.
     */
    public Spannable highlightSearchWord(String text, String term)
    {
        return highlightSearchWord(text, term, false);
    }

    /**
     * Wraps the text in a SpannableString and colours matches of the term, or only the first match
     * when isFirstOnly is true. A null or empty term returns the text uncoloured.
     */
    public Spannable highlightSearchWord(String text, String term, boolean isFirstOnly)
    {
        SpannableString spanText = new SpannableString(text);
        if (term != null && term.length() != 0)
        {
            highlightSpanText(spanText, term, isFirstOnly);
        }
        return spanText;
    }

    /**
     * Each term colours its own matches in turn, and spans from different terms can overlap on the
     * same characters.
     */
    public Spannable highlightSearchWord(String text, List<String> terms)
    {
        SpannableString spanText = new SpannableString(text);
        if (terms != null && terms.size() != 0)
        {
            for (String term : terms)
            {
                highlightSpanText(spanText, term, false);
            }
        }
        return spanText;
    }

    /**
     * Treats the term as a case-insensitive regular expression and colours each match orange,
     * stopping after the first match when isFirstOnly is true. Example: term 'cat' over 'Cat
     * catalog' marks 0 to 3 and 4 to 7. A term that is not a valid pattern, such as '(', is logged
     * and leaves the text unchanged.
     */
    public final void highlightSpanText(Spannable spanText, String term, boolean isFirstOnly)
    {
        try
        {
            Matcher regexMatcher = Pattern.compile(term, Pattern.CASE_INSENSITIVE).matcher(spanText);
            while (regexMatcher.find())
            {
                int start = regexMatcher.start();
                int end = regexMatcher.end();
                int color = getLifecycleActivity().getResources().getColor(R.color.app_orange);
                spanText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isFirstOnly) break;
            }
        }
        catch (PatternSyntaxException e)
        {
            e.printStackTrace();
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the old bitmap, shows the bundled icon for the group id, and then, when a remote icon
     * URL is known for that id, loads the icon from that URL.
     */
    public final void decoThumbImageByGid(ImageView img, String gid)
    {
        if (img == null) return;

        img.setImageBitmap(null);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setImageResource(AppUtil.getGidIconByFroumGroupID(gid));
        if (AppUtil.isValidStr(gid))
        {
            String gidIconUrl = ForumTreeManager.getGidIconUrlByGid(getLifecycleActivity(), gid);
            if (AppUtil.isValidStr(gidIconUrl))
            {
                AppUtil.getIconByGidWithUrl(img, gidIconUrl, gid);
            }
        }
    }

    /**
     * Tags the thread before it opens. With a scope set, it gets 'fidsearch' and the scoped forum
     * id; otherwise 'search'. The current query goes along in both cases.
     */
    public static void setThreadReferer(SearchFragment fragment, TThread thread)
    {
        if (fragment.mCurrentSrchfid != null)
        {
            thread.setRefererFrom("fidsearch");
            thread.setRefererFid(fragment.mCurrentSrchfid);
            thread.setRefererSrchtxt(fragment.mQuery);
        }
        else
        {
            thread.setRefererFrom("search");
            thread.setRefererSrchtxt(fragment.mQuery);
        }
    }

    /**
     * Resets the row to no style page icon, with a subject of at least one and at most two lines:
     * setLines(1) fixes both bounds to 1 and setMaxLines(2) then raises the maximum. When the
     * style page feature is on and the thread is a style page thread, it shows the icon and fixes
     * the subject at two lines. Threads without a fid are left as they are.
     */
    public static void updateStylepageIconView(SearchFragment fragment, ViewHolder holder, TThread thread)
    {
        if (fragment.getContext() == null || thread == null || !AppUtil.isValidStr(thread.getFid())) return;
        if (holder.iconStylepage == null || holder.tvSubject == null) return;

        holder.iconStylepage.setVisibility(View.GONE);
        holder.tvSubject.setLines(1);
        holder.tvSubject.setMaxLines(2);

        if (StylePageConstant.isFeatureOn(fragment.getContext()) && StylePageBaseViewModel.isStylepageThread(thread))
        {
            holder.iconStylepage.setVisibility(View.VISIBLE);
            holder.tvSubject.setLines(2);
        }
    }

    /**
     * INVISIBLE keeps the row's layout the same whether or not the label shows. A stored read
     * position of zero or more shows it.
     */
    public static void updateThreadReadView(SearchFragment fragment, ViewHolder holder, TThread thread)
    {
        if (holder.tvThreadRead != null && thread != null)
        {
            holder.tvThreadRead.setVisibility(View.INVISIBLE);
            if (fragment.mPostListLastReadPositionManager.load(thread.getTid()) >= 0)
            {
                holder.tvThreadRead.setVisibility(View.VISIBLE);
            }
        }
    }

    // Shows up to 3 hash tags of the thread, followed by "..." when it has more
    public static void updateHashTagViews(SearchFragment fragment, ViewHolder holder, TThread thread)
    {
        // Nothing is drawn for threads without hash tags, or before any search has set mQuery.
        if (holder.loHashTag == null || thread.getHashTags() == null || !AppUtil.isValidStr(fragment.mQuery)) return;

        holder.loHashTag.removeAllViews();
        // Example: 5 tags show the first 3 plus a '...' cell; 3 tags show all 3 and no '...'.
        int shownCount = Math.min(thread.getHashTags().size(), 3);
        boolean hasMoreHashTag = thread.getHashTags().size() - 3 > 0;

        if (thread.getHashTags() != null)
        {
            for (int pos = 0; pos < shownCount; pos++)
            {
                String tag = thread.getHashTags().get(pos);
                // The tag equal to the thread's matched query hash tag passes true to
                // createHashTag, and each tag is shown with a leading '#'.
                boolean isMatchedHashTag = thread.getMatchedQueryHashTag() != null && thread.getMatchedQueryHashTag().equals(tag);
                View aHashTag = fragment.createHashTag(String.format("#%s", tag), isMatchedHashTag);
                if (aHashTag != null) holder.loHashTag.addView(aHashTag);
            }

            if (hasMoreHashTag)
            {
                // The '...' cell reuses the hash tag layout with a transparent background and no
                // click listener.
                View aHashTag = LayoutInflater.from(fragment.getLifecycleActivity().getApplicationContext()).inflate(R.layout.view_search_hashtag, null);
                TextView moreHashTag = (TextView) aHashTag.findViewById(R.id.tvHashTag);
                moreHashTag.setBackgroundResource(R.color.transparent);
                moreHashTag.setText("...");
                holder.loHashTag.addView(aHashTag);
            }
        }
    }

    /**
     * The dateline is in seconds since the epoch and is turned into milliseconds for the
     * elapsed-time text. An unparsable value becomes -1 and falls back to the current time.
     * Example: '120' gives 120000 ms.
     */
    public static void updateThreadTimeView(SearchFragment fragment, TextView tvTime, TThread thread)
    {
        if (tvTime == null) return;

        long datelineInSeconds = NumberUtil.parseLong(thread.getDateline(), -1);
        long datelineInMillis = datelineInSeconds < 0 ? System.currentTimeMillis() : datelineInSeconds * 1000L;
        tvTime.setText(String.format("%s", AppUtil.getElapsedTimeForSearchThreads(tvTime.getContext(), datelineInMillis, true, true)));
    }

    /**
     * Loads the thread's cover thumbnail, center-cropped and drawn as a circle. Without a cover
     * URL, or when the loaded bitmap is null, it falls back to the group icon found from the
     * thread's fid.
     */
    public static void updateThreadThumbView(final SearchFragment fragment, final ImageView img, TThread thread)
    {
        if (img == null) return;

        final String gid = ForumTreeManager.getGidByFid(fragment.getLifecycleActivity(), thread.getFid());
        String imgUrl = thread.getThumbCoverimage();
        if (AppUtil.isValidStr(imgUrl))
        {
            Glide.with(img.getContext().getApplicationContext())
                    .load(imgUrl)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .into(new BitmapImageViewTarget(img)
                    {
                        @Override
                        protected void setResource(Bitmap resource)
                        {
                            // A null bitmap from Glide shows the group icon instead of leaving the
                            // view empty.
                            if (resource == null)
                            {
                                fragment.decoThumbImageByGid(img, gid);
                                return;
                            }
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(img.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            img.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        else
        {
            fragment.decoThumbImageByGid(img, gid);
        }
    }

    /**
     * Views of one matched-post row, filled by ThreadSearchPostsAdapter.getView.
     */
    public static class SearchPostViewHolder
    {
        public TextView tvUser, tvTime;
        public SimpleWebView tvContent;
        public ImageView imgUser;
        public View rootCell, btnPullDownRight,  imgTime;
    }

    /**
     * Lists the posts of one thread that matched the query, shown in mode 3 under a header with
     * the thread subject. Each row shows the author's avatar and name, the time, and a trimmed
     * HTML snippet of the post around the query with matches coloured. Tapping the snippet opens
     * the thread at that post.
     */
    public class ThreadSearchPostsAdapter extends BaseAdapter
    {
        public final SearchFragment searchFragment = SearchFragment.this;
        public Context ctx;
        public ArrayList<TPost> mDataSet;
        public TSearchPosts searchInfo;

        public ThreadSearchPostsAdapter(Context ctx)
        {
            this.ctx = ctx;
        }

        /**
         * Replaces the rows with the posts of the given result, and null empties them. The list
         * object is created once and then cleared and refilled in place.
         */
        public void setSearchInfo(TSearchPosts searchInfo)
        {
            this.searchInfo = searchInfo;
            if(mDataSet == null)
            {
                mDataSet = new ArrayList<>(0);
            }
            else
            {
                mDataSet.clear();
            }

            if (null != searchInfo)
            {
                mDataSet.addAll(searchInfo.getPosts());
            }
        }

        @Override
        public int getCount()
        {
            // Reports 0 whenever no search info is set, even if the list still holds rows.
            if (searchInfo == null || mDataSet == null)
            {
                return 0;
            }
            return mDataSet.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mDataSet.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Every call inflates a fresh row and a fresh holder without reusing convertView, so
            // no state carries over between positions.
            final SearchPostViewHolder holder = new SearchPostViewHolder();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.cell_post_search, null);
            holder.rootCell = convertView.findViewById(R.id.rootCell);
            holder.tvContent = (SimpleWebView) convertView.findViewById(R.id.tvContent);
            holder.imgUser = (ImageView) convertView.findViewById(R.id.imgUser);
            holder.tvUser = (TextView) convertView.findViewById(R.id.tvUser);
            holder.imgTime = convertView.findViewById(R.id.imgTime);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.btnPullDownRight = convertView.findViewById(R.id.btnPullDownRight);

            if(mDataSet == null || mDataSet.isEmpty()) return convertView;

            final TPost post = mDataSet.get(position);

            if (null == post)
            {
                return convertView;
            }

            if(getLifecycleActivity() != null && holder.imgUser != null && post.getAuthor() != null)
            {
                String thumbAvatar = (post.getAuthor().getAvatarThumb() == null) ? "" : post.getAuthor().getAvatarThumb();
                String uid = post.getAuthor().getUid();

                // The avatar is decoded at 100 by 100, center-cropped and drawn as a circle, with
                // the round no-avatar image as placeholder. It loads through the application
                // context.
                Glide.with(getLifecycleActivity().getApplicationContext())
                        .load(thumbAvatar)
                        .asBitmap()
                        .override(100, 100)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.noavatar_circle)
                        .into(new BitmapImageViewTarget(holder.imgUser)
                        {
                            @Override
                            protected void setResource(Bitmap resource)
                            {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(holder.imgUser.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.imgUser.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            if (holder.tvUser != null)
            {
                holder.tvUser.setText(post.getAuthor().getUsername());
            }
            if (holder.tvTime != null)
            {
                holder.tvTime.setText(post.getDatelineStr());
            }
            if (holder.btnPullDownRight != null)
            {
                holder.btnPullDownRight.setVisibility(View.GONE);
            }

            if (holder.tvContent != null)
            {
                if (Feature.ENABLE_POWER_SAVE_MODE)
                {
                    holder.tvContent.setAnimationDrawableEnabled(! SettingManager.getInstance(getLifecycleActivity()).isPowerSaveModeEnabled());
                }
                // Images are removed from the HTML, then getTrimmedContentByKeyword trims the text
                // around the current query for this post id before it loads into the web view.
                String rawContent = TUtil.Null2Str(post.getContent());
                rawContent = PostImageGridListView.getHtmlContentWithoutImages(rawContent);

                // Uses the fragment view's width when there is a view, else the screen width in dp
                // from the app context.
                int pageWidthInDp = searchFragment.getView() != null ? searchFragment.getView().getWidth() : DeviceUtil.getScreenWidthDp(BaseApplication.getAppContext());
                rawContent = AppUtil.getTrimmedContentByKeyword(post.getPid(), 48, rawContent, mQuery);

                holder.tvContent.loadData(rawContent, pageWidthInDp, false);

                holder.tvContent.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view)
                    {
                        // Opens the thread at this post: the ThreadSelection carries the thread
                        // info and the post id. It does nothing before the search info or its
                        // thread info is set.
                        if (!view.isClickable() || searchInfo == null || searchInfo.getThreadInfo() == null) return;
                        ContentActivity.ThreadSelection event = new ContentActivity.ThreadSelection(0, searchInfo.getThreadInfo(), post.getPid());
                        EventBus.getDefault().post(event);
                    }
                });
                holder.tvContent.setTextSize(SettingManager.getInstance(ctx).getTextSize(SettingManager.TextSizeType.POST_LIST_CONTENT));


                // Server-split keywords, when present, are highlighted one by one; otherwise the
                // whole query is used as one term.
                if(searchInfo.getSplitKeywords() != null && searchInfo.getSplitKeywords().size() > 0)
                {
                    for(String term : searchInfo.getSplitKeywords())
                    {
                        highlightSearchWord(holder.tvContent, term);
                    }
                }
                else
                {
                    highlightSearchWord(holder.tvContent, mQuery);
                }
            }

            return convertView;
        }

        /**
         * Casts the view's current text to Spannable and colours matches on it in place. Each term
         * is a case-insensitive regular expression, and an invalid pattern is logged and skipped.
         */
        public final Spannable highlightSearchWord(TextView tv, String searchTerms)
        {
            Spannable spanText = (Spannable) tv.getText();
            if(searchTerms == null || searchTerms.length() == 0) return spanText;

            try
            {
                Pattern regexPattern = Pattern.compile(searchTerms, Pattern.CASE_INSENSITIVE);
                Matcher regexMatcher = regexPattern.matcher(spanText);
                while (regexMatcher.find())
                {
                    int firstOccurance = regexMatcher.start();
                    int lastOccurance = regexMatcher.end();

                    int color = getLifecycleActivity().getResources().getColor(R.color.app_orange);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(color);

                    spanText.setSpan(fcs, firstOccurance, lastOccurance, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            catch (PatternSyntaxException e4)
            {
                e4.printStackTrace();
            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
            return spanText;
        }

        /**
         * Hides the posts list when it has no rows and shows it otherwise. It writes the thread
         * subject into the list header, or empty text without thread info, before the normal
         * notify.
         */
        @Override
        public void notifyDataSetChanged()
        {
            if(getCount() == 0)
            {
                mLvMoreThreadSearchPosts.setVisibility(View.GONE);
            }
            else
            {
                mLvMoreThreadSearchPosts.setVisibility(View.VISIBLE);
            }

            if(mMoreThreadSearchPostsHeaderView != null)
            {
                TextView tvHeaderTitle = (TextView)mMoreThreadSearchPostsHeaderView.findViewById(R.id.tvHeader);
                if (searchInfo != null && searchInfo.getThreadInfo() != null)
                {
                    tvHeaderTitle.setText(TUtil.Null2Str(searchInfo.getThreadInfo().getSubject()));
                }
                else
                {
                    tvHeaderTitle.setText("");
                }
            }

            super.notifyDataSetChanged();
        }
    }

    /**
     * Renders the keyword search result rows: subject and excerpt with matches coloured, the forum
     * name or a FID label, elapsed time, thumbnail, up to 3 hash tags, style page and read marks,
     * and a more-results link when the thread matched more than one post. Its notifyDataSetChanged
     * also drives the result header, the sort and time range buttons, and the no-matched-hashtag
     * note.
     */
    public class ThreadSearchAdapter extends BaseAdapter
    {
        public final SearchFragment searchFragment = SearchFragment.this;

        public Context ctx;
        public ArrayList<TThread> mDataSet;
        public TSearch searchInfo;

        public ThreadSearchAdapter(Context ctx)
        {
            this.ctx = ctx;
        }

        /**
         * Replaces the rows with the threads of the given result, and null clears them. The list
         * object is reused, cleared in place.
         */
        public void setSearchThreads(TSearch searchInfo)
        {
            this.searchInfo = searchInfo;
            if(mDataSet == null)
            {
                mDataSet = new ArrayList<>(0);
            }
            else
            {
                mDataSet.clear();
            }

            if (null != searchInfo)
            {
                mDataSet.addAll(searchInfo.getThread());
            }
        }

        @Override
        public int getCount()
        {
            if (searchInfo == null || mDataSet == null)
            {
                return 0;
            }
            return mDataSet.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mDataSet.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates a fresh row per call, then fills it through the shared static helpers, which
         * take the fragment and the holder.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            TThread thread = mDataSet.get(position);
            ViewHolder holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.cell_search_thread_item, null);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
            holder.tvPreMessage = (TextView) convertView.findViewById(R.id.tvPreMessage);
            holder.tvForumName = (TextView) convertView.findViewById(R.id.tvForumName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.imgGid = (ImageView) convertView.findViewById(R.id.imgGid);
            holder.iconStylepage = convertView.findViewById(R.id.iconStylepage);
            holder.tvMoreResult = convertView.findViewById(R.id.tvMoreResult);
            holder.loHashTag = convertView.findViewById(R.id.loHashTag);
            holder.tvThreadRead = convertView.findViewById(R.id.tvThreadRead);

            updateStylepageIconView(SearchFragment.this, holder, thread);
            updateThreadReadView(SearchFragment.this, holder, thread);

            // Handle More Results...
            if ("1".equals(thread.getMatchMultiplePid()))
            {
                // With a more-results link, the excerpt is capped at 2 lines and the link opens
                // the matched posts through SearchMorePostsClickListener. Otherwise the excerpt
                // gets 3 lines and the link is hidden and unhooked.
                holder.tvPreMessage.setMaxLines(2);

                holder.tvMoreResult.setOnClickListener(new SearchMorePostsClickListener(this, thread));
                holder.tvMoreResult.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.tvPreMessage.setMaxLines(3);
                holder.tvMoreResult.setOnClickListener(null);
                holder.tvMoreResult.setVisibility(View.GONE);
            }

            // Server-split keywords, when present, are highlighted one by one; otherwise the raw
            // query is used as a single term.
            if(searchInfo.getSplitKeywords() != null && searchInfo.getSplitKeywords().size() > 0)
            {
                holder.tvSubject.setText(highlightSearchWord(thread.getSubject(), searchInfo.getSplitKeywords()));
                holder.tvPreMessage.setText(highlightSearchWord(thread.getMessage(), searchInfo.getSplitKeywords()));
            }
            else
            {
                holder.tvSubject.setText(highlightSearchWord(thread.getSubject(), mQuery));
                holder.tvPreMessage.setText(highlightSearchWord(thread.getMessage(), mQuery));
            }

            String fname = thread.getFname();
            // A missing forum name falls back to a FID label. Example: fid 12 gives 'FID-12'.
            if(!AppUtil.isValidStr(fname))
            {
                fname = String.format("FID-%s", thread.getFid());
            }
            holder.tvForumName.setText(fname);

            updateHashTagViews(SearchFragment.this, holder, thread);
            updateThreadTimeView(SearchFragment.this, holder.tvTime, thread);
            updateThreadThumbView(SearchFragment.this, holder.imgGid, thread);
            return convertView;
        }


        /**
         * Hides the header and list for an empty result, except while a time range is set, when
         * both stay visible. It then refreshes the sort and time range buttons, which check the
         * header's visibility, so they must run after the header is set. After the normal notify,
         * it shows the no-matched-hashtag note when there are rows, the query held a hash tag and
         * no tag matched.
         */
        @Override
        public void notifyDataSetChanged()
        {
            TUtil.logError(TAG, String.format("SearchThreadsAdapter::notifyDataSetChanged() getCount(): %s", getCount()));
            if(getCount() == 0 && "".equals(mSearchResultTimeRange))
            {
                mTvHeaderResultThread.setVisibility(View.GONE);
                mLvResultThread.setVisibility(View.GONE);
            }
            else
            {
                // The header carries the row count. Example: 12 rows give the header string
                // formatted with 12.
                mTvHeaderResultThread.setText(String.format(getString(R.string.xd_search_header_thread), getCount()));
                mTvHeaderResultThread.setVisibility(View.VISIBLE);
                mLvResultThread.setVisibility(View.VISIBLE);
            }
            tvHeaderEmptyResultHashTag.setVisibility(View.GONE);

            // Update Order By Views
            updateSearchResultOrderByViews();
            updateSearchResultTimeRangeViews();

            super.notifyDataSetChanged();

            if (mWrapperSearch != null && mThreadSearchAdapter != null && mThreadSearchAdapter.getCount() != 0 && tvHeaderEmptyResultHashTag != null)
            {
                if(hasHashTagInQuery && !isSearchedHashTagMatched)
                {
                    // The note names the query and the query with both '#' and the full-width sign
                    // removed, and both are highlighted. Example: '#red' gives 'red'.
                    String transQuery = mQuery.replace("#", "");
                    transQuery = transQuery.replace("\uff03", "");

                    String emptyHashTagResultHeaderLabel = getString(R.string.xd_search_no_matched_hashtag, mQuery, transQuery);

                    ArrayList<String> lstHighlightTerms = new ArrayList<>();
                    lstHighlightTerms.add(mQuery);
                    lstHighlightTerms.add(transQuery);

                    CharSequence spanMsg = highlightSearchWord(emptyHashTagResultHeaderLabel, lstHighlightTerms);
                    tvHeaderEmptyResultHashTag.setText(spanMsg);

                    tvHeaderEmptyResultHashTag.setVisibility(View.VISIBLE);
                    TUtil.logError(TAG, String.format("updateSearchResultNoHashTagMatchedViews Show EMPTY!"));
                }
                else
                {
                    tvHeaderEmptyResultHashTag.setVisibility(View.GONE);
                    TUtil.log(TAG, String.format("updateSearchResultNoHashTagMatchedViews HIDE!"));
                }
            }
        }
    }

    /**
     * Shows the all-forums and this-forum scope switch when the screen was opened for a forum. It
     * names the forum from the forum tree, styles the active choice orange on the selected
     * background, and switches the query hint to the scoped or plain text. Without a forum
     * argument the wrapper is hidden.
     */
    public final void updateSearchByViews()
    {
        if(getLifecycleActivity() == null || getView() == null) return;
        if(wrapperSearchBy == null || btnSearchAll == null || btnSearchFid == null) return;
        if(mParamSrchfid == null)
        {
            wrapperSearchBy.setVisibility(View.GONE);
            return;
        }

        String fname_fid = ForumTreeManager.getForumNameByFid(getContext(), mParamSrchfid);

        // An unknown forum name falls back to a FID label.
        if(! AppUtil.isValidStr(fname_fid))
        {
            fname_fid = String.format("FID-%s", mCurrentSrchfid);
        }

        btnSearchFid.setText(fname_fid);

        // The same framework id lookup as in onViewCreated finds the inner text field to change
        // its hint.
        AutoCompleteTextView aTextView = (AutoCompleteTextView) mSearchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));

        if(aTextView != null)
        {
            aTextView.setHint((mCurrentSrchfid != null) ? R.string.xd_search_in_fid_placeholder : R.string.xd_search_hint);
        }

        if(mCurrentSrchfid != null)
        {
            btnSearchFid.setBackgroundResource(R.drawable.bg_round_search_by_selected);
            btnSearchFid.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.app_orange));

            btnSearchAll.setBackgroundResource(R.drawable.bg_round_search_by_normal);
            btnSearchAll.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.white));
        }
        else
        {
            btnSearchAll.setBackgroundResource(R.drawable.bg_round_search_by_selected);
            btnSearchAll.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.app_orange));

            btnSearchFid.setBackgroundResource(R.drawable.bg_round_search_by_normal);
            btnSearchFid.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.white));
        }

        wrapperSearchBy.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the index of an API value in the option list after passing it through Null2Str. No
     * match, or no options at all, gives 0. Example: values ['all', 'week', 'month'] and 'month'
     * give 2, while 'year' gives 0.
     */
    public final int getSearchTimeRangeIndex(String t)
    {
        if(!AppUtil.isValidList(mSearchTimeRangeApiValues)) return 0;

        for(int pos = 0; pos < mSearchTimeRangeApiValues.size(); pos++)
        {
            if(TUtil.Null2Str(t).equals(mSearchTimeRangeApiValues.get(pos)))
            {
                return pos;
            }
        }
        return 0;
    }

    /**
     * Hides and unhooks the sort button, then shows it with its dialog listener only while the
     * thread header is visible. The label reads most relevant for 'most_relevant' and newest for
     * any other value.
     */
    public final void updateSearchResultOrderByViews()
    {
        if(btnResultOrderBy == null || tvResultOrderBy == null) return;

        btnResultOrderBy.setVisibility(View.GONE);
        btnResultOrderBy.setOnClickListener(null);

        if(mTvHeaderResultThread == null || mTvHeaderResultThread.getVisibility() != View.VISIBLE) return;

        btnResultOrderBy.setVisibility(View.VISIBLE);
        btnResultOrderBy.setOnClickListener(new SortDialogClickListener(this));

        int resId = "most_relevant".equals(mSearchResultOrderBy) ? R.string.xd_search_sort_by_more_relevant : R.string.xd_search_sort_by_newest;
        tvResultOrderBy.setText(resId);
    }

    /**
     * Follows the same rule as the sort button and also needs at least one time range option. The
     * label is the option name at the index of the current value.
     */
    public final void updateSearchResultTimeRangeViews()
    {
        if(btnResultTimeRange == null || tvResultTimeRange == null) return;

        btnResultTimeRange.setVisibility(View.GONE);
        btnResultTimeRange.setOnClickListener(null);

        if(mTvHeaderResultThread == null || mTvHeaderResultThread.getVisibility() != View.VISIBLE) return;

        if(AppUtil.isValidList(mSearchTimeRangeNames))
        {
            btnResultTimeRange.setVisibility(View.VISIBLE);
            btnResultTimeRange.setOnClickListener(new SearchTimeRangeClickListener(this));
        }
        else
        {
            btnResultTimeRange.setVisibility(View.GONE);
            btnResultTimeRange.setOnClickListener(null);
            return;
        }

        // Since getSearchTimeRangeIndex returns 0 for an unknown value, an unmatched range shows
        // the first option's name.
        String timeRangeApiValue = mSearchResultTimeRange;
        String timeRangeLabel = getString(R.string.xd_search_time_range_no_limit);
        int idx = getSearchTimeRangeIndex(timeRangeApiValue);

        if(AppUtil.isValidList(mSearchTimeRangeNames) && idx >= 0 && idx < mSearchTimeRangeNames.size())
        {
            timeRangeLabel = mSearchTimeRangeNames.get(idx);
        }

        tvResultTimeRange.setText(timeRangeLabel);
    }

    /**
     * Shows the empty view only when no section has results. With a forum scope, the forum, user
     * and user-thread flags are forced false first, since those sections stay hidden in a scoped
     * search. Example: a scoped search whose only hit was a user shows the empty view.
     */
    public final void updateEmptyView()
    {
        if(emptyView == null)
        {
            return;
        }

        if(mCurrentSrchfid != null)
        {
            hasResultFid = hasResultUser = hasResultUserThread = false;
        }

        TUtil.log(TAG, String.format("updateEmptyView() hasResultFid: %s, hasResultThread: %s, hasResultUser: %s, hasResultUserThread: %s, hasResultTid %s, hasResultThreadPosts: %s",
                hasResultFid,
                hasResultThread,
                hasResultUser,
                hasResultUserThread,
                hasResultTid,
                hasResultThreadPosts
        ));
        if(!hasResultFid && !hasResultThread && !hasResultUser && !hasResultUserThread && !hasResultTid && !hasResultThreadPosts)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the tid result row with subject, forum name, last post time and the forum group icon,
     * and shows it under a header naming the id. It inflates the row content first if the row was
     * never set up.
     */
    public final void searchTidFillData(TThread aThread)
    {
        if (rlResultTid == null)
        {
            if(mWrapperSearch != null)
            {
                rlResultTid = mWrapperSearch.findViewById(R.id.rlResultTid);
                rlResultTid.addView(LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_mine_list_item, null));
            }

        }
        if(tvTidHeader != null)
        {
            tvTidHeader.setText(getResources().getString(R.string.xd_search_tid, aThread.getTid()));
            tvTidHeader.setVisibility(View.VISIBLE);
        }
        if(rlResultTid != null)
        {
            rlResultTid.setVisibility(View.VISIBLE);
            ((TextView) rlResultTid.findViewById(R.id.tvSubject)).setText(aThread.getSubject());
            ((TextView) rlResultTid.findViewById(R.id.tvForumName)).setText(aThread.getFname());
            ((TextView) rlResultTid.findViewById(R.id.tvTime)).setText(aThread.getLastpostStr());
            String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), aThread.getFid());
            ImageView gidImg = (ImageView) rlResultTid.findViewById(R.id.imgGid);
            gidImg.setImageResource(AppUtil.getGidIconByFroumGroupID(gid));
            AppUtil.getIconByGidWithUrl(gidImg, ForumTreeManager.getGidIconUrlByGid(getLifecycleActivity(), gid), gid);
        }
    }

    /**
     * Every mode sets mViewMode and the visibility of the history view, result wrapper,
     * user-thread list, posts list, search bar, back image and title. Callers must have run
     * onViewCreated first, since all these views are used without null checks.
     */
    public final void setViewMode(int mode)
    {
        // 0: hot search and history
        // 1: search result
        // 2: all threads of the searched user
        // 3: matched posts of one thread
        if(mode == 0)
        {
            mViewMode = 0;
            mSearchView.clearFocus();
            hotSearchHistory.setVisibility(View.VISIBLE);
            mWrapperSearch.setVisibility(View.GONE);
            mLvUserThread.setVisibility(View.GONE);
            // Modes 0, 1 and 2 detach the posts adapter. Mode 3 relies on its caller having
            // attached one.
            mLvMoreThreadSearchPosts.setAdapter(null);
            mLvMoreThreadSearchPosts.setVisibility(View.GONE);
            mSearchView.setVisibility(View.VISIBLE);
            mImgBack.setVisibility(View.GONE);
            mTvHeaderTitle.setVisibility(View.GONE);
            mLoSearchView.setVisibility(View.VISIBLE);
            // The history list is refreshed on each entry to mode 0, so searches made since then
            // appear.
            hotSearchHistory.updateHistoryView();

            updateSearchByViews();
        }
        else if(mode == 1)
        {
            mViewMode = 1;

            hotSearchHistory.setVisibility(View.VISIBLE);
            mWrapperSearch.setVisibility(View.VISIBLE);
            mSearchView.setVisibility(View.VISIBLE);
            mLoSearchView.setVisibility(View.VISIBLE);
            mSearchView.clearFocus();

            mImgBack.setVisibility(View.GONE);

            mTvHeaderTitle.setVisibility(View.GONE);
            mLvUserThread.setVisibility(View.GONE);

            mLvMoreThreadSearchPosts.setAdapter(null);
            mLvMoreThreadSearchPosts.setVisibility(View.GONE);

            updateSearchByViews();
            // The empty view is re-evaluated each time the result mode is entered.
            updateEmptyView();
        }
        else if(mode == 2)
        {
            mViewMode = 2;
            mWrapperSearch.setVisibility(View.GONE);
            hotSearchHistory.setVisibility(View.GONE);
            mLvUserThread.setVisibility(View.VISIBLE);
            mLvMoreThreadSearchPosts.setAdapter(null);
            mLvMoreThreadSearchPosts.setVisibility(View.GONE);

            // INVISIBLE keeps the search bar's space while the back image takes over and the bar's
            // layout is hidden.
            mSearchView.setVisibility(View.INVISIBLE);
            mImgBack.setVisibility(View.VISIBLE);

            mTvHeaderTitle.setVisibility(View.GONE);
            mLoSearchView.setVisibility(View.GONE);
            wrapperSearchBy.setVisibility(View.GONE);

        }
        else if(mode == 3)
        {
            mViewMode = 3;
            mWrapperSearch.setVisibility(View.GONE);
            hotSearchHistory.setVisibility(View.GONE);
            mLvUserThread.setVisibility(View.GONE);
            mLvMoreThreadSearchPosts.setVisibility(View.VISIBLE);

            mSearchView.setVisibility(View.INVISIBLE);
            mImgBack.setVisibility(View.VISIBLE);

            mTvHeaderTitle.setVisibility(View.VISIBLE);
            mLoSearchView.setVisibility(View.GONE);
            wrapperSearchBy.setVisibility(View.GONE);
        }
        // Focus leaves the query box after every mode change.
        mSearchView.clearFocus();
    }

    /**
     * Shows the 'threads by user' entry with the name and thread count when the user has threads,
     * else hides it. Example: 7 threads give the string formatted with the user's name and '7'.
     */
    public final void updateUserThreadsEntry()
    {
        if (mTvUserThreads != null)
        {
            mTvUserThreads.setVisibility(View.GONE);
            if (mUser_Thread != null && mUser_Thread.getThread() != null && mUser_Thread.getThread().size() > 0)
            {
                mTvUserThreads.setText(getString(R.string.xd_search_threadsByUser, mSearchedUserName, String.valueOf(mUser_Thread.getThread().size())));
                mTvUserThreads.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds a list of history strings with a getter and setter.
     */
    public static class TWrapperHistory
    {
        public ArrayList<String> historyItems;

        public TWrapperHistory(ArrayList<String> list)
        {
            this.historyItems = list;
        }

        public ArrayList<String> getHistoryItems()
        {
            return historyItems;
        }

        public void setHistoryItems(ArrayList<String> historyItems)
        {
            this.historyItems = historyItems;
        }
    }

    /**
     * Rows for mode 2, the found user's threads, drawn with the same helpers as result rows but
     * with no more-results link. fireUserSearch and onViewStateRestored set searchInfo directly,
     * and the header count follows it on each notify.
     */
    public class UserALlThreadAdapter extends BaseAdapter
    {
        public Context ctx;
        public TSearch searchInfo;

        public UserALlThreadAdapter(Context ctx)
        {
            this.ctx = ctx;
        }

        /**
         * Counts 0 until search info with a thread list is set.
         */
        @Override public int getCount()
        {
            return (searchInfo != null && searchInfo.getThread() != null) ? searchInfo.getThread().size() : 0;
        }

        @Override public Object getItem(int position)
        {
            return searchInfo.getThread().get(position);
        }

        /**
         * Typed access by data index. The list click handler subtracts the header row before
         * calling it.
         */
        public TThread getItem_2(int position)
        {
            return searchInfo.getThread().get(position);
        }

        @Override public long getItemId(int position)
        {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.cell_search_thread_item, null);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
            holder.tvForumName = (TextView) convertView.findViewById(R.id.tvForumName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.imgGid = (ImageView) convertView.findViewById(R.id.imgGid);
            holder.iconStylepage = convertView.findViewById(R.id.iconStylepage);
            holder.tvMoreResult = convertView.findViewById(R.id.tvMoreResult);
            holder.loHashTag = (ViewGroup) convertView.findViewById(R.id.loHashTag);
            holder.tvPreMessage = (TextView) convertView.findViewById(R.id.tvPreMessage);
            holder.tvThreadRead = (TextView) convertView.findViewById(R.id.tvThreadRead);
            convertView.setTag(holder);
            TThread mDataSet = (TThread) searchInfo.getThread().get(position);

            updateStylepageIconView(SearchFragment.this, holder, mDataSet);
            updateThreadReadView(SearchFragment.this, holder, mDataSet);

            if(searchInfo.getSplitKeywords() != null && searchInfo.getSplitKeywords().size() > 0)
            {
                holder.tvSubject.setText(highlightSearchWord(mDataSet.getSubject(), searchInfo.getSplitKeywords()));
                holder.tvPreMessage.setText(highlightSearchWord(mDataSet.getMessage(), searchInfo.getSplitKeywords()));
            }
            else
            {
                holder.tvSubject.setText(highlightSearchWord(mDataSet.getSubject(), mQuery));
                holder.tvPreMessage.setText(highlightSearchWord(mDataSet.getMessage(), mQuery));
            }

            holder.tvForumName.setText(mDataSet.getFname());
            updateThreadTimeView(SearchFragment.this, holder.tvTime, mDataSet);
            updateThreadThumbView(SearchFragment.this, holder.imgGid, mDataSet);
            updateHashTagViews(SearchFragment.this, holder, mDataSet);

            return convertView;
        }

        /**
         * The header shows the user's name and thread count. It keeps its old text when no list is
         * held.
         */
        @Override public void notifyDataSetChanged()
        {
            if (mUserAllThreadHeaderView != null && searchInfo != null && searchInfo.getThread() != null)
            {
                TextView tvHeader = (TextView) mUserAllThreadHeaderView.findViewById(R.id.tvHeader);
                tvHeader.setText(getString(R.string.xd_search_threadsByUser, mSearchedUserName, String.valueOf(searchInfo.getThread().size())));
            }
            super.notifyDataSetChanged();
        }
    }

    /**
     * Builds a tappable hash tag cell that shrinks while pressed. A tap submits the tag as a new
     * query, with the source recorded as a result hash tag. It returns null without an activity or
     * for an empty tag.
     */
    public View createHashTag(final String tag, boolean isSearchedHashTag)
    {
        if(getLifecycleActivity() == null) return null;
        if(!AppUtil.isValidStr(tag)) return null;

        View aHashTag;
        LayoutInflater aInflater = LayoutInflater.from(getLifecycleActivity().getApplicationContext());
        aHashTag = aInflater.inflate(R.layout.view_search_hashtag, null);
        TextView tvTag;
        tvTag = (TextView)aHashTag.findViewById(R.id.tvHashTag);
        tvTag.setText(TUtil.Null2Str(tag));
        // PushDownAnim gives the press effect, scaling the tag to 0.85 while held.
        PushDownAnim.setPushDownAnimTo(tvTag)
                .setScale(0, 0.85F)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(mSearchView == null) return;

                        isSubmitRequest = true;
                        // isSubmitRequest keeps the text change from starting a suggestion lookup,
                        // and setQuery with submit runs the full search for the tag.
                        mParamFrom = "search_v2_result_hashtag";
                        isAutoCompleteKeywordSpecific = false;
                        mSearchView.setQuery(tag, true);
                    }
                });

        return aHashTag;
    }

    /**
     * Views of a thread row shared by both thread adapters. Fields absent from a layout stay null,
     * and the row helpers check for that.
     */
    public static class ViewHolder
    {
        public ImageView imgGid;
        public TextView  tvSubject, tvTime, tvForumName, tvThreadRead;
        public View iconStylepage;
        public View tvMoreResult;
        public ViewGroup loHashTag;
        public TextView tvPreMessage;
    }

    /**
     * Logs a scope button tap with the forum id, or 'all' when no valid id is given.
     */
    public final void generalLog_GenericTrackForSearchInFidAction(final String fid)
    {
        if(getContext() == null) return;

        Bundle extras = new Bundle();
        extras.putString(AB_GeneralLog.PARAM_TR_DES, "search_in_fid_action_click");
        extras.putString("tr_data", AppUtil.isValidStr(fid) ? TUtil.Null2Str(fid) : "all");
        ABTestManager.getInstance(getContext()).generalLog_GenericTracking(extras);
    }

    /**
     * Sends a thread-view log with fid, gid, tid, search as the referrer and a description built
     * from the query. It is skipped when detached, when no view or thread is present, or when the
     * feature flag is off. A missing query gives a null description, which passes through
     * Null2Str.
     */
    public final void generalLog_ViewThread(final TThread aThread)
    {
        if (getLifecycleActivity() == null || getLifecycleActivity().getApplicationContext() == null)
        {
            return;
        }
        if (getView() == null
                || aThread == null)
        {
            return;
        }

        if(! Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION) return;

        Bundle aExtras = new Bundle();
        ForumHelper.putThreadFid(aThread, aExtras, AB_GeneralLog.PARAM_TR_FID);
        aExtras.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(aThread.getGid()));
        ForumHelper.putThreadTid(aThread, aExtras, AB_GeneralLog.PARAM_TR_TID);
        aExtras.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_SEARCH);

        final String descFormat = AB_GeneralLog.VALUE_TR_DES_SEARCH_KEYWORD;
        String descValue = AppUtil.isValidStr(mQuery) ? String.format(descFormat, mQuery) : null;

        aExtras.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(descValue));

        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(aExtras);
    }

    /**
     * Option list for a choice dialog. The row at mSelection gets the 'on' radio icon and the
     * others the 'off' icon, and -1 selects none.
     */
    public class GeneralDialogOptionAdapter extends ArrayAdapter<String>
    {
        public int mSelection = -1;

        public GeneralDialogOptionAdapter(Context context, int resource, List<String> list)
        {
            super(context, resource, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View currentView = convertView;
            ViewHolder holder;
            // Rows are reused: a new row keeps its holder in the view tag, and later calls read it
            // back.
            if (currentView == null)
            {
                currentView = LayoutInflater.from(getContext()).inflate(R.layout.cell_custom_filter, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) currentView.findViewById(R.id.tvDisplayName);

                currentView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) currentView.getTag();
            }

            if (holder.tvName != null)
            {
                holder.tvName.setText(getItem(position));
                if (position == mSelection)
                {
                    holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_btn_on, 0, 0, 0);
                }
                else
                {
                    holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.select_btn_off, 0, 0, 0);
                }
            }
            return currentView;
        }

        public class ViewHolder
        {
            public TextView tvName;
        }
    }

    /**
     * Click callback by adapter position. The suggestion holders pass getAdapterPosition, which is
     * -1 when the item is gone, so every listener shown checks bounds.
     */
    public interface OnListItemClickListener
    {
        void onItemClick(int position);
    }

    /**
     * Vertical list of suggested keywords, with the typed query coloured inside each one. A null
     * list becomes an empty one.
     */
    public class SuggestKewyordsListAdapter extends RecyclerView.Adapter
    {
        public String query;
        public ArrayList<String> items;
        public final OnListItemClickListener mOnItemClickListener;

        public SuggestKewyordsListAdapter(String query, ArrayList<String> list, OnListItemClickListener mOnItemClickListener)
        {
            this.query = query;
            this.items = (list == null) ? new ArrayList<String>(0) : list;
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ((ItemViewHolder) holder).bind(items.get(position), query);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = ForumHelper.inflateView(parent, R.layout.cell_search_suggest_keyword, parent, false);
            return new ItemViewHolder(view, mOnItemClickListener);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
        {
            public final TextView tvItem;
            public final OnListItemClickListener listener;

            /**
             * Each keyword row reports clicks by adapter position to the listener it was given.
             */
            public ItemViewHolder(View view, @NonNull OnListItemClickListener listener)
            {
                super(view);
                tvItem = (TextView) view.findViewById(R.id.tvItem);
                this.listener = listener;
                view.setOnClickListener(this);
                if (!isSearchSuggestionQueryByGoogle)
                {
                    // Keep the suggestion list from taking the touch while an item is pressed
                    view.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event)
                        {
                            try
                            {
                                // Asks the outer suggestion RecyclerView not to intercept touches
                                // while the finger is down, and releases that on up. Any failure
                                // in the lookup is swallowed. Returning false lets the click still
                                // fire.
                                ViewParent parent = AppUtil.findParentRecursively(v, R.id.rvSuggestionList);
                                if (parent != null)
                                {
                                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP)
                                    {
                                        parent.requestDisallowInterceptTouchEvent(false);
                                    }
                                    else
                                    {
                                        parent.requestDisallowInterceptTouchEvent(true);
                                    }
                                }
                            }
                            catch (Exception e){}
                            return false;
                        }
                    });
                }
            }

            /**
             * Colours every match of the query inside the keyword.
             */
            public void bind(String keyword, String query)
            {
                tvItem.setText(highlightSearchWord(keyword, query));
            }

            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            public boolean onLongClick(View view)
            {
                return false;
            }
        }
    }

    /**
     * One suggestion row that can show a horizontal forum strip, a keyword list, or a single item
     * with an icon and an optional more link. onBindItemViewHolder resets all three and then shows
     * the one for the suggestion's type.
     */
    public class SuggestionSectionedItemViewHolder extends RecyclerView.ViewHolder
    {
        public final SearchFragment searchFragment = SearchFragment.this;
        public SuggestForumListAdapter suggestForumListAdapter;
        public SuggestKewyordsListAdapter suggestKeywordsListAdapter;
        public final View rootView;
        public final ViewGroup loItem;
        public final TextView tvForumLabel;
        public final View imgKeyword;
        public final TextView tvItem;
        public final TextView tvMore;
        public final RecyclerView rvSuggestedForums;
        public final ViewGroup loSuggestedKeywords;
        public final RecyclerView rvSuggestedKeywords;
        public final ImageView imgGid;

        public SuggestionSectionedItemViewHolder(View rootView)
        {
            super(rootView);
            this.rootView = rootView;
            loItem = (ViewGroup) rootView.findViewById(R.id.loItem);
            tvForumLabel = (TextView) rootView.findViewById(R.id.tvForumLabel);
            imgKeyword = rootView.findViewById(R.id.imgKeyword);
            tvItem = (TextView) rootView.findViewById(R.id.tvItem);
            tvMore = (TextView) rootView.findViewById(R.id.tvMore);
            rvSuggestedForums = (RecyclerView) rootView.findViewById(R.id.rvSuggestedForums);
            loSuggestedKeywords = (ViewGroup) rootView.findViewById(R.id.loSuggestedKeywords);
            rvSuggestedKeywords = (RecyclerView) rootView.findViewById(R.id.rvSuggestedKeywords);
            imgGid = (ImageView) rootView.findViewById(R.id.imgGid);
        }
    }

    /**
     * Header row of a suggestion section. The section hides it when its title is null.
     */
    public class SuggestionSectionedHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView tvHeader;

        public SuggestionSectionedHeaderViewHolder(View view)
        {
            super(view);
            tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        }
    }

    /**
     * One section of the suggestion list, built from a list of suggestions and an optional title.
     * A null title hides the header view.
     */
    public class SearchSuggestionSection extends StatelessSection
    {
        public String title;
        public List<TSearchSuggestion> list;

        public SearchSuggestionSection(String title, List<TSearchSuggestion> list)
        {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.cell_search_suggestion_item)
                    .headerResourceId(R.layout.cell_search_section_header)
                    .build());
            this.title = title;
            this.list = list;
        }

        @Override
        public int getContentItemsTotal()
        {
            return list.size();
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view)
        {
            return new SuggestionSectionedHeaderViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view)
        {
            return new SuggestionSectionedItemViewHolder(view);
        }

        /**
         * The title is set first and the header then hidden for null, so a recycled header never
         * shows an old title.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder)
        {
            SuggestionSectionedHeaderViewHolder holder = (SuggestionSectionedHeaderViewHolder) viewHolder;
            holder.tvHeader.setText(title);
            holder.tvHeader.setVisibility(View.VISIBLE);
            if (title == null)
            {
                holder.tvHeader.setVisibility(View.GONE);
            }
        }

        /**
         * Resets every part of the recycled row first, so nothing from an earlier type remains. It
         * then fills by type: 0 gives a horizontal forum strip, 1 a keyword list, and any other
         * value a single tappable item.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            final SuggestionSectionedItemViewHolder holder = (SuggestionSectionedItemViewHolder) viewHolder;
            final TSearchSuggestion suggestion = list.get(position);

            holder.loItem.setVisibility(View.GONE);
            holder.rootView.setOnClickListener(null);
            holder.rootView.setClickable(false);
            holder.loSuggestedKeywords.setVisibility(View.GONE);
            holder.rvSuggestedKeywords.setLayoutManager(null);
            holder.rvSuggestedKeywords.setAdapter(null);
            holder.suggestKeywordsListAdapter = null;
            holder.rvSuggestedForums.setVisibility(View.GONE);
            holder.rvSuggestedForums.setLayoutManager(null);
            holder.rvSuggestedForums.setAdapter(null);
            holder.suggestForumListAdapter = null;

            if (suggestion.getType() == 0)
            {
                // Forums
                holder.rvSuggestedForums.setVisibility(View.VISIBLE);
                // The forum strip is not focusable and lays out horizontally. Its items are
                // highlighted against the last looked-up text.
                holder.rvSuggestedForums.setFocusable(false);
                holder.rvSuggestedForums.setLayoutManager(new LinearLayoutManager(holder.rvSuggestedForums.getContext(), LinearLayoutManager.HORIZONTAL, false));
                holder.suggestForumListAdapter = new SuggestForumListAdapter(mLastQueryTextChanged, suggestion.getSuggestedForums(), new OnListItemClickListener()
                {
                    @Override
                    public void onItemClick(int itemPosition)
                    {
                        // Guards against stale or -1 positions before reading the forum.
                        if (holder.suggestForumListAdapter == null || itemPosition < 0 || itemPosition >= holder.suggestForumListAdapter.items.size()) return;

                        TForum forum = holder.suggestForumListAdapter.items.get(itemPosition);
                        if (forum != null)
                        {
                            ContentActivity.ForumSelection aSelection = new ContentActivity.ForumSelection(forum, null);
                            EventBus.getDefault().post(aSelection);
                        }
                    }
                });
                holder.rvSuggestedForums.setAdapter(holder.suggestForumListAdapter);
            }
            else if (suggestion.getType() == 1)
            {
                // Keywords
                holder.loSuggestedKeywords.setVisibility(View.VISIBLE);
                holder.rvSuggestedKeywords.setFocusable(false);
                holder.rvSuggestedKeywords.setLayoutManager(new LinearLayoutManager(holder.rvSuggestedForums.getContext()));
                holder.suggestKeywordsListAdapter = new SuggestKewyordsListAdapter(mLastQueryTextChanged, suggestion.getSuggestedKeywords(), new OnListItemClickListener()
                {
                    @Override
                    public void onItemClick(int itemPosition)
                    {
                        if (mSearchView == null || holder.suggestKeywordsListAdapter == null || itemPosition < 0 || itemPosition >= holder.suggestKeywordsListAdapter.items.size()) return;

                        // isSubmitRequest keeps the text change from starting a lookup, and
                        // setQuery with submit runs the full search for the keyword.
                        isSubmitRequest = true;
                        mSearchView.setQuery(holder.suggestKeywordsListAdapter.items.get(itemPosition), true);
                    }
                });
                holder.rvSuggestedKeywords.setAdapter(holder.suggestKeywordsListAdapter);
            }
            else
            {
                holder.loItem.setVisibility(View.VISIBLE);
                holder.tvItem.setVisibility(View.VISIBLE);
                holder.tvItem.setText(highlightSearchWord(suggestion.getKey(), mLastQueryTextChanged));
                holder.tvForumLabel.setVisibility(suggestion.getType() == 0 ? View.VISIBLE : View.GONE);
                holder.imgKeyword.setVisibility(suggestion.getType() == 1 ? View.VISIBLE : View.GONE);
                holder.imgGid.setVisibility(suggestion.getType() == 2 ? View.VISIBLE : View.GONE);
                // A tap on the single item goes to SearchSuggestionItemClickListener, with the
                // holder and its suggestion.
                holder.rootView.setOnClickListener(new SearchSuggestionItemClickListener(holder, suggestion));
                holder.tvMore.setVisibility(View.GONE);
                holder.tvMore.setOnClickListener(null);

                if (suggestion.getType() == 0 && suggestion.isShowMoreLabel())
                {
                    int remaining = mSearchInfo_Fid.size() - 3;
                    holder.tvMore.setText(getString(R.string.xd_search_matchforum_remaining, remaining));
                    holder.tvMore.setVisibility(View.VISIBLE);
                    holder.tvMore.setOnClickListener(new SuggestionSectionHeaderClickListener(holder));
                }

                // Thread rows show the group icon of their forum: first the bundled one, then the
                // remote one when known.
                if (suggestion.getType() == 2 && suggestion.getFid() != null)
                {
                    String gid = ForumTreeManager.getGidByFid(holder.rootView.getContext(), suggestion.getFid());
                    holder.imgGid.setImageResource(AppUtil.getGidIconByFroumGroupID(gid));
                    AppUtil.getIconByGidWithUrl(holder.imgGid, ForumTreeManager.getGidIconUrlByGid(holder.rootView.getContext(), gid), gid);
                }
            }
        }
    }

    /**
     * Horizontal strip of forums, used both in the suggestion list and in the search results. Each
     * cell shows the forum name with the query coloured, plus the group icon.
     */
    public class SuggestForumListAdapter extends RecyclerView.Adapter
    {
        public ArrayList<TForum> items;
        public final OnListItemClickListener mOnListItemClickListener;
        public String query;

        public SuggestForumListAdapter(String query, ArrayList<TForum> list, OnListItemClickListener mOnListItemClickListener)
        {
            this.items = (list == null) ? new ArrayList<TForum>(0) : list;
            this.mOnListItemClickListener = mOnListItemClickListener;
            this.query = query;
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ((ItemViewHolder) holder).bind(items.get(position), query);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = ForumHelper.inflateView(parent, R.layout.cell_search_suggest_forum, parent, false);
            return new ItemViewHolder(view, mOnListItemClickListener);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
        {
            public final TextView tvFid;
            public final ImageView imgGid;
            public final OnListItemClickListener listener;

            public ItemViewHolder(View view, @NonNull OnListItemClickListener listener)
            {
                super(view);
                tvFid = (TextView) view.findViewById(R.id.tvFid);
                imgGid = (ImageView) view.findViewById(R.id.imgGid);
                this.listener = listener;
                view.setOnClickListener(this);
            }

            /**
             * A missing forum name falls back to a FID label. The icon is set only when the forum
             * has a fid.
             */
            public void bind(TForum forum, String query)
            {
                String fname = forum.getFname();
                if (!AppUtil.isValidStr(fname))
                {
                    fname = String.format("FID-%s", forum.getFid());
                }
                tvFid.setText(highlightSearchWord(TUtil.Null2Str(fname), query));
                if (forum.getFid() != null)
                {
                    String gid = ForumTreeManager.getGidByFid(imgGid.getContext(), forum.getFid());
                    imgGid.setImageResource(AppUtil.getGidIconByFroumGroupID(gid));
                    AppUtil.getIconByGidWithUrl(imgGid, ForumTreeManager.getGidIconUrlByGid(imgGid.getContext(), gid), gid);
                }
            }

            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            public boolean onLongClick(View view)
            {
                return false;
            }
        }
    }

    /**
     * Registers for sticky events, so a login-done message posted while the screen was stopped is
     * delivered once it starts.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }

    /**
     * Unregisters from the event bus on stop, so no events reach a stopped screen.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
 
    /**
     * Screen name reported to analytics, taken from the search string resource.
     */
    @Override
    public String getScreenName(){
        return getString(R.string.xd_ga_search);
    }
}
