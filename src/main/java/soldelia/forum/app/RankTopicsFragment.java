/*
 * Shows a ranked list of forum threads in a RecyclerView, loaded through
 * TPhoneService.rankTopicsList with each subject prefixed by its group name. onViewCreated
 * restores the threads, scroll position, selection and UTM value from saved state, or else from
 * the arguments. onActivityCreated then sets up the toolbar and calls updateFragmentView, which
 * runs updateContentViews once per view; that method either binds the threads it already has or
 * calls reload. Row taps and finished loads in two-panel mode are posted on the default EventBus,
 * and a sticky RefreshRankListActionMsg asks the fragment to jump to a thread id. The inner
 * ThreadAdapter receives the fragment's own mThreads list, so adapter positions and click
 * positions index the same rows.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TRankTopicsWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.DrawerLayoutManager;
import soldelia.forum.interfaces.SelectableAdapter;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.ItemClickSupport;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

/**
 * Extends HomeListBaseFragment, which supplies the content-view-initialized flag, the current
 * view-pager page and the generalLog_ helpers used below. Listeners, views and state are public
 * fields so the anonymous listeners and the inner adapter can read and write them directly.
 */
@Deprecated
public class RankTopicsFragment extends HomeListBaseFragment {
    /**
     * Used as the log tag and as the source tag in the HomepageTabsLinkClickedActionMsg posted on
     * a row tap.
     */
    public final static String TAG = RankTopicsFragment.class.getSimpleName();
    public final static String KEY_TO_RANK = "KEY_TO_RANK";
    /**
     * Row divider built from the gallery divider drawable and added to mRvThread in
     * updateContentViews.
     */
    public ThreadFragment.DividerItemDecoration mDivider;
    // GUI Variables //
    public Toolbar mToolbar;
    /**
     * Created in the constructor and attached to the toolbar in onActivityCreated, so the toolbar
     * gets it only when the app bar is shown.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Also created in the constructor; set as the toolbar's navigation click handler next to the
     * navigation icon.
     */
    public View.OnClickListener mNavigationOnClickListener;
    /**
     * scrollToPosition acts only while this is a LinearLayoutManager or GridLayoutManager; it
     * stays null until updateContentViews runs, and until then any scroll request does nothing.
     */
    public RecyclerView.LayoutManager mLayoutManager;
    /**
     * Once set, always the HeaderViewAdpater that wraps mThreadAdapter, as set in both reload and
     * updateContentViews.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    /**
     * Looked up in updateContentViews; reload shows it and completeRefreshing hides it again.
     */
    public View mProgressView;
    /**
     * Found by id in updateContentViews, with paging turned off there.
     */
    public PagingRecyclerView mRvThread;
    public SwipeRefreshLayout mRefreshLayout;
    /**
     * Wraps mThreadAdapter and may add header and footer rows, so click positions are shifted by
     * its header count before they index mThreads.
     */
    public HeaderViewAdpater mHeaderViewAdpater;
    public AppBarLayout mAppBarLayout;
    public RecyclerView.OnScrollListener mOnScrollListener;

    // Internal Variables //
    public ArrayList<TThread> mThreads;
    /**
     * Comes from the arguments or saved state; supplies the fallback toolbar title and the first
     * tid to scroll to. A non-null selection whose title is null hides the app bar.
     */
    public ContentActivity.ForumSelection mForumSelection;
    public ThreadAdapter mThreadAdapter;
    /**
     * First visible row, taken in onStop and used to scroll back when existing data is rebound. It
     * is -1 until set; from a bundle it defaults to 0.
     */
    public int mSavedPos = -1;
    public String mCustomTitle;
    /**
     * Selected row as an index into mThreads, -1 for none; it is copied into the adapter's
     * mSelection when the adapter is rebuilt from existing data.
     */
    public int mListSelection = -1;
    /**
     * Thread id waiting to be scrolled to. It is cleared only when
     * scrollToPositionByTidIfApplicable finds a matching row, so an id absent from the list stays
     * pending for the next bind.
     */
    public String mTid = null;
    /**
     * When false, onActivityCreated hides the toolbar and skips updateFragmentView, so the list is
     * not built from there.
     */
    public boolean isShowAppBar = true;

    /**
     * Pending UTM value. It is passed with the rank request, logged to GA after a successful load
     * and then reset to an empty string, so it is reported once.
     */
    public String utm_param = "";

    /**
     * Written by every onBindViewHolder call: true when the bound row is one of the last ten. It
     * is also saved in and restored from the instance state.
     */
    public boolean shouldSetupFbBtn = false;

    /**
     * Sets every view and state field to null and builds the three listeners, so they exist before
     * onActivityCreated attaches them to the toolbar and onScrollListener is set on the list in
     * updateContentViews.
     */
    public RankTopicsFragment() {
        super();
        mToolbar = null;
        mOnMenuItemClickListener = null;
        mNavigationOnClickListener = null;
        mLayoutManager = null;
        mAdapter = null;
        mProgressView = null;
        mRvThread = null;
        mRefreshLayout = null;
        mHeaderViewAdpater = null;
        mAppBarLayout = null;
        mOnScrollListener = null;

        mThreads = null;
        mForumSelection = null;
        mThreadAdapter = null;
        mCustomTitle = null;
        mListSelection = -1;
        mNavigationOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment is detached; getString and
                // getApplication below need an attached activity.
                if (getLifecycleActivity() == null)
                    return;

                // Posts a MenuMsg built with true on the default bus, then logs a left-menu-open
                // GA event with the ranking screen name and "button" as the source.
                ContentActivity.MenuMsg msg = new ContentActivity.MenuMsg( true );
                EventBus.getDefault().post( msg );
                GAHelper.log_leftMenuOpen_event( getLifecycleActivity().getApplication(), getString( R.string.xd_ga_ranking ), "button" );
            }
        };

        mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only action_app_menu is handled. false is returned for every item, including
                // that one, so the click is never reported as consumed.
                switch( item.getItemId() ) {
                    case R.id.action_app_menu:
                        // The menu update is posted before the right menu is toggled, and both
                        // happen only when the host activity implements DrawerLayoutManager.
                        if( getLifecycleActivity() != null && getLifecycleActivity() instanceof DrawerLayoutManager ) {
                            ForumHelper.postMenuUpdate( EventBus.getDefault() );
                            ((DrawerLayoutManager)getLifecycleActivity()).toggleRightMenu();
                        }
                        break;
                }
                return false;
            }
        };

        mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Vertical steps smaller than 5 pixels either way fail this test; for example dy =
                // 3 or dy = -4 do not enter the block, while dy = -5 does.
                if (dy <= (-5) || dy >= 5) {
                    boolean setupFbBtn = shouldSetupFbBtn;
                }
            }
        };
    }

    /**
     * A null selection leaves the fragment without arguments, so onViewCreated reads nothing from
     * them and the app bar stays shown.
     */
    public static RankTopicsFragment newInstance( ContentActivity.ForumSelection forumSelection ) {
        RankTopicsFragment fragment = new RankTopicsFragment();
        if( forumSelection != null ) {
            Bundle args = new Bundle();
            args.putSerializable( "ARGS_EXTRA_FORUM_SELECTION", forumSelection );
            fragment.setArguments( args );
        }

        return fragment;
    }

    /**
     * Called from both the success and the error path of reload. It stops the swipe spinner, ends
     * the list's loading-page state and hides the progress view, and it returns early once the
     * fragment has no activity or view.
     */
    public void completeRefreshing() {
        if( getLifecycleActivity() == null || getView() == null )
            return;

        mRefreshLayout.setRefreshing( false );
        mRvThread.completeLoadingPage();
        mProgressView.setVisibility( View.GONE );
    }

    public ContentActivity.ForumSelection getCurrentForumSelection() {
        return mForumSelection;
    }

    @Override
    public String getScreenName() {
        // The same ranking string is used as the GA source in the navigation click and row taps.
        return getString( R.string.xd_ga_ranking );
    }

    /**
     * Runs after onViewCreated, so isShowAppBar, mCustomTitle and mForumSelection are already
     * restored. Title order: custom title, then the forum name, else an empty title.
     */
    @Override public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        mToolbar = getView().findViewById(R.id.toolbar);
        if( getLifecycleActivity() != null && mToolbar != null ) {
            if( !isShowAppBar ) {
                Log.w( TAG, "setupToolbar() hide AppBar!" );
                mToolbar.setVisibility( View.GONE );
            } else {
                // Cleared first so that, with no custom title and no forum name, the toolbar shows
                // no title at all.
                mToolbar.setTitle( "" );
                if( mCustomTitle != null )
                    mToolbar.setTitle( mCustomTitle );
                else if( mForumSelection != null && mForumSelection.forum != null && mForumSelection.forum.getName() != null )
                    mToolbar.setTitle( mForumSelection.forum.getName() );

                mToolbar.setNavigationIcon( R.drawable.gid );
                mToolbar.setNavigationOnClickListener( mNavigationOnClickListener );
                mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
            }
        }

        // With the app bar hidden the content views are not built here; they wait for a later
        // updateFragmentView call.
        if( isShowAppBar )
            updateFragmentView();
    }

    /**
     * Hands the result to FacebookHelper.callbackManager first. Afterwards, on RESULT_OK with
     * extras, it reads the Facebook protocol result bundle and only logs its like fields; no
     * fragment state changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        getLifecycleActivity();

        if(resultCode == Activity.RESULT_OK) {
            TUtil.log(TAG, "onActivityResult RESULT_OK ");
            if(data != null && data.getExtras() != null){
                TUtil.log(TAG, "onActivityResult data != null ");
                TUtil.log(TAG, "onActivityResult facebook action ");
                Bundle results = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                if (results != null) {
                    TUtil.log(TAG, "onActivityResult setupFBLike");
                    TUtil.log(TAG, "onActivityResult bundle != null ");
                    boolean objectIsLiked = results.getBoolean("object_is_liked");

                    int didComplete = results.getInt("didComplete");

                    // Number of likes that the UI should show
                    int likeCount = results.getInt("like_count");

                    // String of like count to be formatted and shown in the UI
                    String likeCountStr = results.getString("like_count_string");

                    // String of social sentence to be formatted and shown in the UI
                    String socialSentence = results.getString("social_sentence");

                    String completionGesture = results.getString("completionGesture");

                    TUtil.log(TAG, "onActivityResult isliked " + objectIsLiked);
                    TUtil.log(TAG, "onActivityResult didComplete " + didComplete);
                    TUtil.log(TAG, "onActivityResult likecount " + likeCount);
                    TUtil.log(TAG, "onActivityResult likeCountStr "  + likeCountStr);
                    TUtil.log(TAG, "onActivityResult socialSentance "  + socialSentence);
                    TUtil.log(TAG, "onActivityResult completionGesture "  + completionGesture);
                }
            }
        }
    }

    @Override @Nullable
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        // Reset on every new view so updateFragmentView builds the content views again, for
        // example after the view was destroyed and recreated.
        setIsContentViewInitialized( false );
        return inflater.inflate( R.layout.fragment_rank_topics, container, false );
    }

    /**
     * Undoes both registrations made in onStart before the base class finishes destruction.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister( this );
        SettingManager.getTextSizeEventBus().unregister( this );

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // evictAll runs entryRemoved for each cached ad view, which recycles it through
        // ForumHelper.
        if( mThreadAdapter != null ) {
            mThreadAdapter.adViewCache.evictAll();
        }

        // Removes click support and the adapter so the old RecyclerView no longer holds the
        // adapter or its rows.
        if( mRvThread != null ) {
            ItemClickSupport.removeFrom( mRvThread );
            mRvThread.setAdapter( null );
        }
        super.onDestroyView();
    }

    /**
     * Only subject-size changes matter; onBindViewHolder reads the size from SettingManager on
     * every bind, so a full rebind applies the new size.
     */
    public void onEventMainThread( SettingManager.TextSizeChangedMsg msg ) {
        if( msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT ) {
            if( mHeaderViewAdpater != null )
                mHeaderViewAdpater.notifyDataSetChanged();
        }
    }

    /**
     * Each key written here is read back under the same name in onViewCreated; mTid is not among
     * them.
     */
    @Override
    public void onSaveInstanceState( Bundle bundle ) {
        super.onSaveInstanceState( bundle );
        bundle.putSerializable( "SAVED_THREAD_LIST", mThreads );
        bundle.putInt( "SAVED_THREAD_LIST_POS", mSavedPos );
        bundle.putSerializable( "SAVED_FORUM_SELECTION", mForumSelection );
        bundle.putString( "ARGS_EXTRA_CUSTOM_THREAD_TITLE", mCustomTitle );
        bundle.putInt( "SAVED_LIST_SELECTION", mListSelection );
        bundle.putString( "SAVED_UTM_PARAM", utm_param );
        bundle.putBoolean( "SAVED_SHOULD_FACEBOOK_SETUP", shouldSetupFbBtn );
    }

    /**
     * The isRegistered checks keep repeated starts from registering twice, which EventBus refuses.
     * registerSticky also delivers a RefreshRankListActionMsg that was posted before the fragment
     * started.
     */
    @Override public void onStart() {
        super.onStart();

        if( !EventBus.getDefault().isRegistered( this ) )
            EventBus.getDefault().registerSticky( this );
        if( !SettingManager.getTextSizeEventBus().isRegistered( this ) )
            SettingManager.getTextSizeEventBus().register( this );


    }

    @Override
    public void onStop() {
        // The first visible row is recorded while the view still exists, so a later rebuild can
        // scroll back to it.
        if( mRvThread != null && mRvThread.getLayoutManager() != null )
            mSavedPos = RecyclerViewPositionHelper.createHelper( mRvThread ).findFirstVisibleItemPosition();

        super.onStop();
    }

    @Override public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        // Saved state wins over the arguments; with neither present, all fields keep their
        // constructor values.
        if( savedInstanceState != null ) {
            mThreads = (ArrayList<TThread>)savedInstanceState.getSerializable( "SAVED_THREAD_LIST" );
            mSavedPos = savedInstanceState.getInt( "SAVED_THREAD_LIST_POS", 0 );
            mCustomTitle = savedInstanceState.getString( "ARGS_EXTRA_CUSTOM_THREAD_TITLE" );
            mForumSelection = (ContentActivity.ForumSelection)savedInstanceState.getSerializable( "SAVED_FORUM_SELECTION" );
            if(mForumSelection != null && mForumSelection.forum != null)
                mForumSelection.forum.getFid();
            mListSelection = savedInstanceState.getInt( "SAVED_LIST_SELECTION" );
            utm_param = savedInstanceState.getString( "SAVED_UTM_PARAM" );
            shouldSetupFbBtn = savedInstanceState.getBoolean( "SAVED_SHOULD_FACEBOOK_SETUP" );
        } else if( getArguments() != null ) {
            // Only the arguments path takes mTid from the forum selection, so a fresh fragment can
            // open scrolled to a given thread.
            mForumSelection = (ContentActivity.ForumSelection)getArguments().getSerializable( "ARGS_EXTRA_FORUM_SELECTION" );
            if(mForumSelection != null && mForumSelection.forum != null) {
                mForumSelection.forum.getFid();
                mTid = mForumSelection.forum.getTid();
                mForumSelection.forum.getRanking();
            }
            // A passed thread list is copied into a new ArrayList so the fragment owns the list
            // that it later clears and refills.
            List<TThread> list = (List<TThread>)getArguments().getSerializable( "ARGS_EXTRA_THREAD_LIST" );
            if( list != null ) {
                mThreads = new ArrayList<>( list );
                mSavedPos = getArguments().getInt( "ARGS_EXTRA_THREAD_LIST_POS", 0 );
            }
            mCustomTitle = getArguments().getString( "ARGS_EXTRA_CUSTOM_THREAD_TITLE" );
            if( getArguments().containsKey( "BUNDLE_KEY_UTM_PARAM" ) )
                utm_param = getArguments().getString( "BUNDLE_KEY_UTM_PARAM" );
        }
        // Runs after either source is read: a selection with no title hides the app bar, while a
        // null selection keeps it.
        if( mForumSelection != null && mForumSelection.title == null )
            isShowAppBar = false;

        String log = String.format( "onViewCreated savedInstanceState, mThreads size: %s, mSavedPos: %s, isShowAppBar: %s",
                                    mThreads !=null ? mThreads.size() : 0, mSavedPos, isShowAppBar );
    }

    /**
     * Requests the ranking list and replaces the shown rows with the result. It also handles UTM
     * logging and, on a two-panel host, selection of the first or target row. It needs
     * mRefreshLayout and mProgressView, so it must run after updateContentViews.
     */
    public final void reload() {
        // The progress view is shown only when the swipe spinner is not already running, so a
        // pull-to-refresh shows a single indicator.
        if( !mRefreshLayout.isRefreshing() )
            mProgressView.setVisibility( View.VISIBLE );

        TPhoneService.newInstance( this )
                .rankTopicsList( new Response.Listener<TRankTopicsWrapper>() {
                    @Override
                    public void onResponse( TRankTopicsWrapper wrapper ){
                        // A response that arrives after detach is dropped before any view is
                        // touched.
                        if( getLifecycleActivity() == null )
                            return;

                        completeRefreshing();

                        // An empty or missing result shows a no-data snackbar and leaves the
                        // current rows and adapter as they are.
                        if( wrapper == null || wrapper.getRankList() == null || wrapper.getRankList().size() == 0 ) {
                            Snackbar.make( mRvThread, getString( R.string.xd_general_noData ), Snackbar.LENGTH_SHORT ).show();
                        } else {
                            setABTestSessionCode( ABTestManager.genSessionCode( getLifecycleActivity() ) );
                            if( mThreads == null )
                                mThreads = new ArrayList<>();

                            // Nulling both makes the check below rebuild the adapters after every
                            // successful load, so the list gets fresh adapters over the refilled
                            // rows.
                            mThreadAdapter = null;
                            mHeaderViewAdpater = null;

                            // Prefix each subject with its group name
                            List<TThread> rankList = wrapper.getRankList();
                            // Group names are cached per response by gid. For example, 20 rows
                            // spread over 3 groups cost 3 ForumTreeManager lookups; a null name is
                            // cached too, because containsKey is checked rather than the value.
                            if( rankList != null && getLifecycleActivity() != null ) {
                                HashMap<String, String> mapGidToGroupName = new HashMap<>();
                                for( TThread t : rankList ) {
                                    if( t != null ) {
                                        try {
                                            String groupName = null;
                                            String gid = t.getGid();
                                            String subject = t.getSubject();
                                            if( gid != null ) {
                                                if( mapGidToGroupName.containsKey( gid ) ) {
                                                    groupName = mapGidToGroupName.get( gid );
                                                } else {
                                                    groupName = ForumTreeManager.getGroupNameByGidOrFid( getLifecycleActivity(), gid );
                                                    mapGidToGroupName.put( gid, groupName );
                                                }
                                            }

                                            if( groupName != null )
                                                subject = getString( R.string.xd_rankTopics_typeTemplate, groupName ) + subject;
                                            t.setSubject( subject );
                                        } catch( Exception e ) {
                                            TUtil.printException( e );
                                        }
                                    }
                                }
                            }

                            // Refilled in place rather than replaced, so the adapter built below
                            // and any earlier holder of this list see the same rows.
                            mThreads.clear();
                            mThreads.addAll( rankList );

                            if( mThreadAdapter == null || mHeaderViewAdpater == null ) {
                                mThreadAdapter = new ThreadAdapter( getLifecycleActivity(), mThreads );
                                mHeaderViewAdpater = new HeaderViewAdpater( mThreadAdapter );
                                mAdapter = mHeaderViewAdpater;
                                mRvThread.setAdapter( mAdapter );

                                // Stays 0 when there is no target tid, and
                                // scrollToPositionByTidIfApplicable also returns 0 when no row
                                // matches.
                                int selection = 0;
                                if( mTid != null ) {
                                    selection = scrollToPositionByTidIfApplicable();
                                } else {
                                    scrollToPosition( 0, 0 );
                                }

                                // On a two-panel host the row at selection is selected and posted
                                // right away so the detail pane has content. get is in range
                                // because the result was checked to be non-empty.
                                if( getLifecycleActivity() instanceof ContentActivity && ((ContentActivity)getLifecycleActivity()).isTwoPanel() ) { // If Two Panel, post thread click event
                                    ContentActivity.ThreadSelection msg = new ContentActivity.ThreadSelection( selection, mThreads.get( selection ) );
                                    EventBus.getDefault().post( msg );
                                    mListSelection = selection;
                                    mHeaderViewAdpater.setSelection( selection );
                                }
                            }

                            // The UTM value was already sent with this request; it is logged here
                            // once and cleared just below, so later reloads do not log it again.
                            if( utm_param != null && !utm_param.isEmpty() ) {
                                GAHelper.log_utm( getLifecycleActivity(), "hotrank", utm_param );
                            }


                            utm_param = "";

                            // Logs a screen view for the "hotrank" tab together with that tab's
                            // index from HomeTabManager.
                            GAHelper.log_Home_Tab_Screen_View(getLifecycleActivity(),"hotrank",HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("hotrank"));
                        }
                    }
                }, new ToastErrorListener( getLifecycleActivity() ) {
                    // completeRefreshing runs first so the indicators stop on every error path.
                    // The base listener gets the first chance to handle the error; otherwise a
                    // dialog shows the Volley error message. It returns true on every path.
                    @Override
                    public boolean handleErrorResponse( VolleyError error ) {
                        completeRefreshing();

                        if( super.handleErrorResponse( error ) )
                            return true;

                        if( getLifecycleActivity() == null )
                            return true;

                        String message = VolleyErrorHelper.getMessage( error, getLifecycleActivity() );
                        AppUtil.showDlg( getLifecycleActivity(), message );
                        return true;
                    }
                }, null, utm_param );
    }

    /**
     * Offset is in pixels from the top edge. With a null or other kind of layout manager nothing
     * scrolls.
     */
    public final void scrollToPosition( int position, int offset ) {
        if( mLayoutManager instanceof LinearLayoutManager ) {
            LinearLayoutManager rvLayoutManager = (LinearLayoutManager)mLayoutManager;
            rvLayoutManager.scrollToPositionWithOffset( position, offset );
        } else if( mLayoutManager instanceof GridLayoutManager ) {
            GridLayoutManager gridLayoutManager = ( GridLayoutManager ) mLayoutManager;
            gridLayoutManager.scrollToPositionWithOffset( position, offset );
        }
    }

    /**
     * Linear search in which the first row with a matching tid wins. For example, with the tid at
     * index 4 it scrolls there, clears mTid and returns 4. With no match it returns 0 and leaves
     * mTid set.
     */
    public final int scrollToPositionByTidIfApplicable() {
        TUtil.log( TAG, String.format( "scrollToPositionByTidIfApplicable() tid: %s", mTid ) );
        int ret = 0;
        if( mTid != null && mThreads != null ) {
            for( int i = 0; i < mThreads.size(); i++ ) {
                if( mTid != null && mTid.equals( mThreads.get( i ).getTid() ) ) {
                    scrollToPosition( i, 0 );
                    mTid = null;
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Looks up the views, sets up the list, refresh and click handling, then either binds the
     * existing threads or loads them. It runs from updateFragmentView once per view and again for
     * each RefreshRankListActionMsg while the views are built.
     */
    public final void updateContentViews() {
        if( getLifecycleActivity() == null || getView() == null )
            return;

        mProgressView = getView().findViewById(R.id.progressView);
        mAppBarLayout = getView().findViewById(R.id.appbar);
        mRefreshLayout = getView().findViewById(R.id.swipeLayout);

        mRvThread = getView().findViewById(R.id.rvRankThread);
        // Paging is off, so the list loads a single page and only completeLoadingPage is called on
        // it.
        mRvThread.enablePaging( false );
        mDivider = new ThreadFragment.DividerItemDecoration( getLifecycleActivity(), LinearLayoutManager.VERTICAL, getResources().getDrawable( R.drawable.divider_thread_list_gallery ) );
        mRvThread.addItemDecoration( mDivider );
        mLayoutManager = new LinearLayoutManager( getLifecycleActivity() );
        mRvThread.setLayoutManager( mLayoutManager );

        mRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // The click mode comes from the Discuss A/B test and is set before the item listener.
        if( getLifecycleActivity() != null && mRvThread != null ) {
            int clickMode = ABTest_Discuss.expt11_getClickMode( getLifecycleActivity() );
            NWRecyclerClickSupport.addTo( mRvThread ).setClickMode( clickMode ).setOnItemClickListener( new NWRecyclerClickSupport.OnItemClickListener() {
                @Override
                public void onClick( ViewGroup parent, View view, int position ) {
                    if( getLifecycleActivity() != null && getView() != null ) {
                        if( mHeaderViewAdpater != null ) {
                            // Positions count header rows. For example, with one header a tap at
                            // position 3 maps to mThreads index 2; taps on headers, and shifted
                            // positions past the header-adjusted bound, are ignored.
                            int headerViewCount = mHeaderViewAdpater.getHeaderViewCount();
                            if( mHeaderViewAdpater != null && position >= headerViewCount ) {
                                position = position - mHeaderViewAdpater.getHeaderViewCount();
                                if( position <= mHeaderViewAdpater.getItemCount() - mHeaderViewAdpater.getFooterViewCount() - 1 ) {
                                    final TThread tThread = mThreads.get( position );
                                    if( tThread != null ) {
                                        final String KEY_THREAD_FRAGMENT = "general";
                                        TUtil.log( KEY_THREAD_FRAGMENT, "mRecyclerItemClickListener :: RankTopicsFragment" );

                                        // A read-stop is logged only in single-panel mode, before
                                        // the display and view logs for the tapped thread.
                                        if( getLifecycleActivity() != null && getLifecycleActivity() instanceof ContentActivity && !((ContentActivity)getLifecycleActivity()).isTwoPanel() ) {
                                            generalLog_ReadStop();
                                        }
                                        generalLog_DisplayThread( mThreads, 1 );
                                        generalLog_ViewThread( getTabType(), tThread, position );

                                        // ThreadSelection carries the mThreads index and the
                                        // thread for the listeners on the default bus.
                                        ContentActivity.ThreadSelection msg = new ContentActivity.ThreadSelection( position, tThread );
                                        EventBus.getDefault().post( msg );

                                        GAHelper.setGa_from( getString( R.string.xd_ga_ranking ) );

                                        String gid = mThreads.get( position ).getGid();
                                        String fid = mThreads.get( position ).getFid();
                                        String tid = mThreads.get( position ).getTid();
                                        String subject = mThreads.get( position ).getSubject();
                                        // Group and forum names are looked up again for the GA
                                        // click event, and the rank is sent one-based: position 0
                                        // is reported as "1".
                                        String groupName = ForumTreeManager.getGroupNameByGidOrFid( getLifecycleActivity(), gid );
                                        String forumName = ForumTreeManager.getForumNameByFid( getLifecycleActivity(), fid );
                                        GAHelper.log_click_on_ranking_item_event( getLifecycleActivity(), (position+1) + "", gid, groupName, fid, forumName, tid, subject );

                                        // A second message tells listeners which view-pager page
                                        // this tap came from.
                                        HomepageFragment.HomepageTabsLinkClickedActionMsg msg2 = new HomepageFragment.HomepageTabsLinkClickedActionMsg( RankTopicsFragment.TAG, getCurrentViewPagerPage(), tThread );
                                        EventBus.getDefault().post( msg2 );

                                        // The selection is kept as an mThreads index and pushed to
                                        // the header adapter so the row draws as selected.
                                        mListSelection = position;
                                        mHeaderViewAdpater.setSelection( position );
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLongClick( ViewGroup parent, View view, int position ) {
                }
            });
        }

        RecyclerViewOnFlingHelper.createHelper( mRvThread );

        // With threads already at hand, from saved state or the arguments, the adapters are
        // rebuilt without a request. A reload still follows when a UTM value is pending.
        if( AppUtil.isValidList( mThreads ) ) {
            if( getLifecycleActivity() != null ) {
                mThreadAdapter = new ThreadAdapter( getLifecycleActivity(), mThreads );
                mHeaderViewAdpater = new HeaderViewAdpater( mThreadAdapter );
                mThreadAdapter.mSelection = mListSelection;
                mThreadAdapter.notifyDataSetChanged();
                mAdapter = mHeaderViewAdpater;
                mRvThread.setAdapter( mAdapter );
                TUtil.log( TAG, String.format( "setupWithExistingData tid: %s, savedPos: %s", mTid, mSavedPos ) );
                if( mTid != null )
                    scrollToPositionByTidIfApplicable();
                else {
                    // Returns to the row that was first visible when the fragment last stopped.
                    scrollToPosition( mSavedPos, 0 );
                }
            }

            if( utm_param != null && !utm_param.isEmpty() )
                reload();   // UTM will be reported on processing reload()
        } else {
            // With no threads a load starts at once, and AppUtil.fixNestedScrolling is applied to
            // the list, refresh layout and app bar.
            reload();
            AppUtil.fixNestedScrolling( mRvThread, mRefreshLayout, mAppBarLayout );
        }

        // Replaces any scroll listener set earlier, so rebuilding the views does not stack
        // listeners.
        mRvThread.setOnScrollListener(mOnScrollListener);
    }

    /**
     * The flag is set before updateContentViews so that views are built once per inflated view,
     * however often this is called.
     */
    @Override public void updateFragmentView() {
        final String TAG = RankTopicsFragment.class.getSimpleName();
        TUtil.log( TAG, String.format( "%s::updateFragmentView(%s): isContentViewInitialized: %s", TAG, getCurrentViewPagerPage(), isContentViewInitialized() ) );
        if( !isContentViewInitialized() ) {
            String log = String.format( "%s::updateFragmentView(%s) start loading views...", TAG, getCurrentViewPagerPage() );

            setIsContentViewInitialized( true );
            updateContentViews();
        }
    }

    /**
     * "hotrank" is the same key that reload uses for UTM logging and the tab-index lookup.
     */
    @Override
    public String getTabType(){
        return "hotrank";
    }

    /**
     * The message is logged as JSON and its sticky copy removed, so registerSticky will not
     * deliver it again on a later start.
     */
    public void onEventMainThread( RefreshRankListActionMsg msg ) {
        TUtil.log( TAG, ForumHelper.newBuilderFromString( "onEventMainThread(RefreshRankListActionMsg) msg: " ).append( GsonHelper.getGson().toJson( msg ) ).toString() );

        if( getLifecycleActivity() == null )
            return;

        EventBus.getDefault().removeStickyEvent( msg );

        // Messages without a tid are ignored. With built views, updateContentViews scrolls to the
        // tid and reloads only if UTM is set. Without built views, a reload happens only for UTM
        // when the refresh and progress views exist, and the tid waits for the views to be built.
        if( msg != null && msg.tid != null ) {
            mTid = msg.tid;
            utm_param = msg.utm_param;
            if( isContentViewInitialized() ){
                updateContentViews();
            } else if( utm_param != null && !utm_param.isEmpty() && mRefreshLayout != null && mProgressView != null ){
                reload();   // UTM will be reported on processing reload()
            }
        }
    }

    @Override
    public int getViewMode(){
        return 1;
    }

    /**
     * Each view is found by id in the cell layout; the adapter null-checks imgAvatar, imgCover and
     * wrapperAdContainer before use.
     */
    public class ThreadViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView imgRank;
        public ImageView imgRankTop;
        public TextView tvSubject;
        public ImageView imgAvatar;
        public TextView tvAuthor;
        public TextView tvViews;
        public TextView tvRankTop;
        public ImageView imgCover;
        public ViewGroup wrapperAdContainer;

        public ThreadViewHolder( View itemView ) {
            super( itemView );
            root = itemView.findViewById( R.id.rootCellRankTopics );
            tvSubject = (TextView)itemView.findViewById( R.id.tvSubject );
            imgAvatar = (ImageView)itemView.findViewById( R.id.imgAvatar );
            tvAuthor = (TextView)itemView.findViewById( R.id.tvUsername );
            tvViews = (TextView)itemView.findViewById( R.id.tvViews );
            imgRank =  (ImageView)itemView.findViewById(R.id.imgRank);
            imgRankTop =  (ImageView)itemView.findViewById(R.id.imgRankTop);
            tvRankTop = (TextView)itemView.findViewById(R.id.tvRankTop);
            imgCover = (ImageView)itemView.findViewById( R.id.imgCover );
            wrapperAdContainer = (ViewGroup)itemView.findViewById( R.id.wrapperAdContainer );
        }
    }

    /**
     * Binds one ranked thread per row: rank badge, subject, avatar, author, view count, cover
     * image, author highlight and an ad slot. It relies on the outer fragment for the activity,
     * resources and shouldSetupFbBtn, and tracks the selected row through SelectableAdapter.
     */
    public class ThreadAdapter extends RecyclerView.Adapter implements SelectableAdapter, RecyclerViewOnFlingHelper.ListFlingAdapter {
        public Context mContext;
        public List<TThread> mThreads;
        public int mSelection = -1;
        /**
         * Maps of one entry each, from tid to the placeholder index used after that row's cover
         * failed to load. Rebinding the row shows the same placeholder and skips the network; the
         * list is scanned linearly.
         */
        public ArrayList<HashMap<String, Integer>> assignedTidList = new ArrayList<>();
        /**
         * Shared with NWAdManager for this adapter's ad views; it is emptied in onDestroyView.
         */
        public LruCache<Integer, LinearLayout> adViewCache;
        public boolean isListFling = false;

        public ThreadAdapter( Context context, List<TThread> threads ) {
            // With sizeOf left at its default each entry counts 1, so at most 10 ad views are
            // kept. entryRemoved fires on eviction, explicit removal and replacement, and recycles
            // the old view each time.
            adViewCache = new LruCache<Integer, LinearLayout>( 10 ) {
                @Override
                public void entryRemoved( boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue ) {
                    if( null != oldValue )
                        ForumHelper.recycleAdViewAndLogError( oldValue, "Rank Topic Ad LRU entryRemoved #", key, "TAd" );
                    super.entryRemoved( evicted, key, oldValue, newValue );
                }
            };
            // The application context is kept rather than the activity; it serves Glide, settings,
            // resources and inflation.
            mContext = context.getApplicationContext();
            mThreads = threads;
            assignedTidList = new ArrayList<>();
        }

        /**
         * Counts thread rows only; header and footer rows are added by HeaderViewAdpater.
         */
        @Override public int getItemCount() {
            return mThreads.size();
        }

        /**
         * If the fragment is detached, the holder keeps whatever it showed before.
         */
        @Override public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
            final ThreadViewHolder viewHolder = (ThreadViewHolder)holder;
            if( getLifecycleActivity() == null )
                return;

            TThread t = mThreads.get( position );

            // Badge by rank: positions 0, 1 and 2 get ranking_01 to ranking_03, and any later row
            // gets ranking_04; for example position 5, rank 6, uses ranking_04.
            switch( position + 1 ) {
                case 1: viewHolder.imgRank.setImageResource(R.drawable.ranking_01); break;
                case 2: viewHolder.imgRank.setImageResource(R.drawable.ranking_02); break;
                case 3: viewHolder.imgRank.setImageResource(R.drawable.ranking_03); break;
                default:
                    viewHolder.imgRank.setImageResource(R.drawable.ranking_04); break;
            }

            // The top row shows the crown image with empty text; other rows hide the image but
            // keep its space, and show the rank, for example "10" at position 9.
            if( position + 1 == 1 ){
                viewHolder.imgRankTop.setVisibility(View.VISIBLE);
                viewHolder.tvRankTop.setText("");
            }else{
                viewHolder.imgRankTop.setVisibility(View.INVISIBLE);
                viewHolder.tvRankTop.setText((position+1)+"");
            }

            viewHolder.tvSubject.setText(t.getSubject());

            // Sizes of 24 or more limit the subject to one line and smaller sizes to two; for
            // example 18 gives two lines.
            float result = SettingManager.getInstance( mContext ).getTextSize( SettingManager.TextSizeType.THREAD_LIST_SUBJECT );
            if(result >= 24){
                viewHolder.tvSubject.setMaxLines(1);
            }else{
                viewHolder.tvSubject.setMaxLines(2);
            }
            viewHolder.tvSubject.setTextSize( result );

            if( mContext != null && viewHolder.imgAvatar != null ) {
                String url = null;
                if( t.getAuthor() != null )
                    url = t.getAuthor().getAvatarThumb();

                // The avatar is decoded as a bitmap and shown as a circular drawable; the result
                // strategy stores the decoded result on disk.
                Glide.with( mContext ).load( url )
                    .asBitmap()
                    .diskCacheStrategy( DiskCacheStrategy.RESULT )
                    .placeholder( R.drawable.noavatar_circle )
                    .dontAnimate()
                    .into( new BitmapImageViewTarget( viewHolder.imgAvatar ) {
                        @Override public void setResource( Bitmap resource ) {
                            // Without a bitmap or resources the holder keeps the placeholder.
                            if( resource != null && mContext != null && mContext.getResources() != null ) {
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create( mContext.getResources(), resource );
                                roundedBitmapDrawable.setCircular( true );
                                viewHolder.imgAvatar.setImageDrawable( roundedBitmapDrawable );
                            }
                        }
                    });
            }

            // A row without an author shows an empty name.
            viewHolder.tvAuthor.setText(t.getAuthor() != null ? t.getAuthor().getUsername() : "");
            String viewsStr = AppUtil.formatLongNumber( getLifecycleActivity(), t.getViews() );
            viewHolder.tvViews.setText(viewsStr);

            // Drawn as selected only when this position equals mSelection.
            if( viewHolder.root != null )
                viewHolder.root.setSelected( position == mSelection );

            if( mContext != null && viewHolder.imgCover != null ) {
                final String imgUrl;
                // Low-data mode picks the thumbnail cover URL instead of the full image.
                if( SettingManager.getInstance( mContext ).isLowDataMode() )
                    imgUrl = t.getThumbCoverimage();
                else
                    imgUrl = t.getFullCoverImage();

                if( AppUtil.isValidStr( imgUrl ) ) {
                    viewHolder.imgCover.setVisibility( View.VISIBLE );
                    // A tid whose cover failed before gets its remembered placeholder and no new
                    // request.
                    boolean isInCache = false;
                    if(assignedTidList != null)
                    {
                        for (int i = 0; i < assignedTidList.size(); i++) {
                            if (assignedTidList.get(i).containsKey(t.getTid()))
                            {
                                // The TypedArray is recycled right after reading one drawable, as
                                // TypedArray requires.
                                TypedArray imgs = mContext.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                                viewHolder.imgCover.setImageDrawable(imgs.getDrawable(assignedTidList.get(i).get(t.getTid())));
                                imgs.recycle();
                                isInCache = true;
                                break;
                            }
                        }
                    }

                    if(!isInCache) {
                        Glide.with(mContext).load(imgUrl)
                                .centerCrop()
                                .placeholder(R.drawable.empty_image)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(new ImageViewTarget<GlideDrawable>(viewHolder.imgCover) {
                                    // On failure a random placeholder index is chosen, shown and
                                    // stored for this tid, so later binds reuse the same
                                    // placeholder.
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        if(mContext == null) return;
                                        TUtil.recycleImageView(viewHolder.imgCover);
                                        TypedArray imgs = mContext.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                                        int rndIdx_PlaceHolder = AppUtil.getRndIdx_PlaceHolder(getLifecycleActivity());
                                        viewHolder.imgCover.setImageDrawable(imgs.getDrawable(rndIdx_PlaceHolder));
                                        imgs.recycle();
                                        HashMap<String, Integer> map = new HashMap<>();
                                        map.put(t.getTid(), rndIdx_PlaceHolder);
                                        assignedTidList.add(map);
                                    }

                                    // The loaded drawable is set directly, replacing the
                                    // empty_image placeholder.
                                    @Override
                                    public void setResource(GlideDrawable resource) {
                                        viewHolder.imgCover.setImageDrawable(resource);
                                    }
                                });
                    }
                 } else {
                    // Rows without a valid cover URL hide the cover view entirely.
                    viewHolder.imgCover.setVisibility( View.GONE );
                }
            }

            // Rows by the signed-in member get the rank_highLight background and all others white;
            // both branches set a color, so reused holders never keep an old highlight.
            String uid = null;
            if(MemberManager.getInstance(getLifecycleActivity()).getMember() != null){
                uid = MemberManager.getInstance(getLifecycleActivity()).getMember().getUid();
            }
            if(uid != null && t.getAuthor() != null && uid.equals(t.getAuthor().getUid())){
                viewHolder.root.setBackgroundColor(getResources().getColor(R.color.rank_highLight));
            }else{
                viewHolder.root.setBackgroundColor(getResources().getColor(R.color.white));
            }

            final ViewGroup wrapperAdContainer = viewHolder.wrapperAdContainer;
            // The container is emptied and hidden on each bind so a reused row never shows the
            // previous row's ad. NWAdManager gets the container, the "RANK_TOPIC" page name, the
            // position and the shared cache.
            if( getLifecycleActivity() != null && position >= 0 && wrapperAdContainer != null ) {
                // Ad
                wrapperAdContainer.removeAllViews();
                wrapperAdContainer.setVisibility( View.GONE );

                TAdParam param = new TAdParam();
                param.setAdContainer( wrapperAdContainer );
                param.setPageClassName( "RANK_TOPIC" );
                param.setPosition( position );
                NWAdManager.getInstance( getLifecycleActivity() ).showAd( param, adViewCache );
            }
            // True for the last ten rows; for example, in a 30-row list positions 20 to 29 set it.
            if(mThreads != null && position >= mThreads.size() - 10) {
                shouldSetupFbBtn = true;
            } else {
                shouldSetupFbBtn = false;
            }

            ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("bindviewholder "),
                                              shouldSetupFbBtn,
                                              TAG);
        }

        /**
         * Inflated against the parent without attaching, since RecyclerView attaches the row
         * itself.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
            LayoutInflater mInflater = LayoutInflater.from( mContext );
            return new ThreadViewHolder( mInflater.inflate( R.layout.cell_rank_topics, parent, false ) );
        }

        /**
         * Rebinds every row so the old and new selected rows both redraw.
         */
        @Override public void setSelection( int mSelection ) {
            this.mSelection = mSelection;
            notifyDataSetChanged();
        }

        @Override public int getSelection() {
            return mSelection;
        }

        // RecyclerViewOnFlingHelper.ListFlingAdapter interface
        @Override public boolean isListFling() {
            return isListFling;
        }

        /**
         * Stores the fling flag set through RecyclerViewOnFlingHelper.ListFlingAdapter;
         * isListFling returns it.
         */
        @Override public void setListFling( boolean isListFling ) {
            this.isListFling = isListFling;
        }
    }

    /**
     * Posted as a sticky event and consumed in onEventMainThread; a null tid makes the fragment
     * ignore the message.
     */
    public static class RefreshRankListActionMsg implements Serializable {
        public String tid, utm_param;
        public RefreshRankListActionMsg( String tid, String utm_param ) {
            this.tid = tid;
            this.utm_param = utm_param;
        }
        /**
         * Leaves utm_param null, so this message never triggers the UTM-only reload.
         */
        public RefreshRankListActionMsg( String tid ) {
            this.tid = tid;
        }
    }
}
