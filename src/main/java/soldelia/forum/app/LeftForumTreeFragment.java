/*
 * Shows the app's forum menu as two linked lists: forum groups (gids) on one side and the forums
 * (fids) of the selected group on the other. updateListViews loads the groups from
 * ForumTreeManager, starting a sync and calling itself again when the tree is not ready. Clicking
 * a group fills the forum list, and clicking a forum checks view permission, opens the thread and
 * closes the host's menu. The selection lives in static fields that both static adapters read to
 * highlight rows. EventBus events replay a group click to bring the lists in line with the screen
 * being shown; the fragment registers for them in onResume and unregisters in onStop.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.dto.TAllForumsTreeWrapper;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.interfaces.MenuManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.RecentlyVisitedFidsView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;
import unnamed.ImActivationClickListener;
import unnamed.HomeNavClickListener;

public class LeftForumTreeFragment extends BaseFragment {
    public static final String TAG = LeftForumTreeFragment.class.getSimpleName();

    /**
     * Selection state is static, so it outlives this fragment instance and is shared by every
     * instance and by GidAdapter and FidAdapter, which compare each row against it when drawing.
     */
    public static String mSelectedGid = null;
    public static String mSelectedFid = null;
    public static String mSelectedGidName = null;
    public static String mSelectedFidName = null;
    /**
     * -1 means no group is selected; onStart and the event handlers replay a group click at this
     * position when it is 0 or more.
     */
    public static int mLastGidPosition = -1;
    /**
     * Id passed with the last real group click; onStart only replays a selection when both this
     * and mLastGidPosition differ from -1.
     */
    public static long mLastGidId = -1;

    public ListView gidListView;

    public RecentlyVisitedFidsView mRecentlyVisitedFidsView;
    public ListView fidListView;
    /**
     * Rows of the gid list, set by updateListViews; it stays null until the forum tree is
     * available and is dropped again in onDestroyView.
     */
    public ArrayList<TForumGroup> forumGroup;
    /**
     * Forums of the currently shown group, backing mFidAdapter; the forum click listener indexes
     * into it by row position, so it must be replaced whenever the fid adapter is.
     */
    public ArrayList<TForum> forum;
    public GidAdapter mGidAdapter;
    public FidAdapter mFidAdapter;
    public ViewGroup searchBar;

    public static LeftForumTreeFragment newInstance() {
        LeftForumTreeFragment f = new LeftForumTreeFragment();
        return f;
    }

    /**
     * Fallback for a group whose own forum list is null: finds the group with the same gid in the
     * full tree wrapper and returns its forums. It returns null when there is no context, the tree
     * has no groups or no gid matches. p_gid must not be null because equals is called on it.
     */
    public final ArrayList<TForum> getForumsFromAllTree(String p_gid) {
        if( getContext() == null )
            return null;

        ArrayList<TForumGroup> groups = ForumTreeManager.getWrapper(getContext()).getForumGroups();
        if( groups != null ) {
            for (TForumGroup g : groups) {
                if( p_gid.equals(g.getGid()) )
                    return g.getForums();
            }
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_left_forum_tree, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the click listener fields last, after onDestroyView has already detached them
        // from the list views.
        gidListView = null;
        fidListView = null;
        searchBar = null;
        mOnGidItemClickListener = null;
        mOnFidItemClickListener = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Detaches adapters and listeners so the list views no longer reference this fragment's
        // data, then drops the lists and adapters; the next updateListViews rebuilds them from
        // ForumTreeManager.
        if( fidListView != null ) {
            fidListView.setAdapter(null);
            fidListView.setOnItemClickListener(null);
        }

        if( gidListView != null ) {
            gidListView.setAdapter(null);
            gidListView.setOnItemClickListener(null);
        }

        if( searchBar != null ) {
            searchBar.setOnClickListener(null);
        }

        if ( forumGroup != null )
            forumGroup = null;
        if ( forum != null )
            forum = null;

        if( mGidAdapter != null ) {
            mGidAdapter = null;
        }

        if( mFidAdapter != null ) {
            mFidAdapter = null;
        }

        super.onDestroyView();
    }

    /**
     * Sticky event asking the menu to show a given forum. It looks for the event's group by gid;
     * the event's group and forum must both be non-null, as both are dereferenced. The forum
     * ForumTreeManager returns for the event fid is preferred, and the event forum is used when
     * that lookup gives null.
     */
    public void onEventMainThread(gidFidSelection eb){
        if( eb != null && forumGroup != null ) {
            for (int i = 0; i < forumGroup.size(); i++) {
                if (eb.eb_gp.getGid().equals(forumGroup.get(i).getGid())) {
                    TForum resForum = ForumTreeManager.getForumBySubForumFid(getLifecycleActivity(), eb.eb_for.getFid());
                    if (resForum != null) {
                        mSelectedFid = resForum.getFid();
                        mSelectedFidName = resForum.getName();
                    } else {
                        mSelectedFid = eb.eb_for.getFid();
                        mSelectedFidName = eb.eb_for.getName();
                    }
                    mLastGidPosition = i;
                    break;
                }
            }
            // If no group matched, mLastGidPosition keeps its earlier value, so the click below
            // reopens the previously selected group.
            if( mLastGidPosition >= 0 ) {
                // Replaying the click loads that group's forums into the fid list and records it
                // as selected, reusing the listener's logic.
                mOnGidItemClickListener.onItemClick(gidListView, gidListView, mLastGidPosition, getId());
                gidListView.setSelection(mLastGidPosition);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering sticky delivers any pending sticky message at once, such as a refresh or
        // selection posted while the fragment was stopped. The isRegistered guard matters because
        // greenrobot EventBus throws when a subscriber registers twice.
        if( !EventBus.getDefault().isRegistered(this) )
            EventBus.getDefault().registerSticky(this);

        // The lists and the recently visited section are rebuilt on every resume, so they reflect
        // any tree or permission change made while paused.
        updateListViews();
        setUpRecentlyVisitedFidsSection();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs before onResume's updateListViews, so forumGroup here is whatever this
        // instance still holds. After onDestroyView it is null, and the replayed click returns
        // early.
        if ((mLastGidPosition != -1) && (mLastGidId != -1)) {
            // Guards against a stale static position from a larger tree. For example, a position
            // of 5 with 4 groups logs the error, resets both markers to -1 and skips the replay.
            if( forumGroup != null && mLastGidPosition >= forumGroup.size() ) {
                TUtil.logError(TAG, String.format("Invalid last gid position!!! mLastGidPosition: %s, forumGroup: %s", mLastGidPosition, forumGroup.size()));
                mLastGidPosition = -1;
                mLastGidId = -1;
                return;
            }

            mOnGidItemClickListener.onItemClick(gidListView, fidListView, mLastGidPosition, mLastGidId);
            gidListView.setSelection(mLastGidPosition);
        }
    }

    @Override
    public void onStop() {
        // After this, non-sticky events posted while stopped are lost; sticky ones reach the
        // fragment again when onResume re-registers.
        EventBus.getDefault().unregister(LeftForumTreeFragment.this);

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gidListView = (ListView) view.findViewById(R.id.lvGidlist);

        // Layout weight of the gid list depends on the device type
        if(gidListView != null && getLifecycleActivity() != null){
            // The gid list's share of the row is set through its layout weight: 1.5 on tablets and
            // 1.8 on phones.
            if(DeviceUtil.isTablet(getLifecycleActivity())) {
                TableLayout.LayoutParams layoutparams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 1.5);
                gidListView.setLayoutParams(layoutparams);
            }else{
                TableLayout.LayoutParams layoutparams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (float)1.8);
                gidListView.setLayoutParams(layoutparams);
            }

        }

        fidListView = (ListView) view.findViewById(R.id.lvFidlist);
        searchBar = (ViewGroup)view.findViewById(R.id.searchbar);

        // Both list views are assumed to exist in fragment_left_forum_tree; only the search bar
        // and optional buttons are null-checked.
        gidListView.setOnItemClickListener(mOnGidItemClickListener);
        fidListView.setOnItemClickListener(mOnFidItemClickListener);

        if( searchBar != null ) {
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( getLifecycleActivity() == null )
                        return;

                    NaviManager.viewSearch(getLifecycleActivity(), null, null, null, null, null, null);
                }
            });

            // Only the Uwants build gets the orange search bar background.
            if( AppUtil.isUwantsApp() )
                searchBar.setBackgroundColor(getResources().getColor(R.color.selected_orange));
        }

        // This flag also changes group clicks: when it is off, row 0 of the gid list acts as a
        // home entry instead of a group.
        if( Feature.ENABLE_HOME_BUTTON_ALWAYS_ON_TOP ) {
            View btnHome = view.findViewById(R.id.btnHome);
            if (btnHome != null) {
                btnHome.setVisibility(View.VISIBLE);
                btnHome.setOnClickListener(new HomeNavClickListener(this));
            }
        }

        if( NeardIMUtil.isFeatureOn(getLifecycleActivity()) ) {
            View btnIM = view.findViewById(R.id.btnNeardIM);
            if (btnIM != null) {
                btnIM.setVisibility(View.VISIBLE);
                btnIM.setOnClickListener(new ImActivationClickListener(this));
            }
        }

        // Consume clicks on the root view
        getView().findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Each call empties the container before adding a new RecentlyVisitedFidsView, so repeated
     * calls from onResume and from refresh messages never stack duplicates. Later refreshes go
     * through mRecentlyVisitedFidsView.update().
     */
    public final void setUpRecentlyVisitedFidsSection() {
        if( Feature.ENABLE_RECENTLY_VISITED_FIDS_SECTION && getView() != null ) {
            ViewGroup container = getView().findViewById(R.id.loRecentlyVisitedFids);
            if( container != null ) {
                container.removeAllViews();
                mRecentlyVisitedFidsView = new RecentlyVisitedFidsView(getLifecycleActivity());
                container.addView(mRecentlyVisitedFidsView);
            }
        }
    }

    public final void updateListViews() {
        TUtil.log(TAG, "updateListViews()");

        // The sync callback can arrive after the fragment has been detached; this guard makes that
        // second call a no-op.
        if( getLifecycleActivity() == null || !isAdded() ) {
            return;
        }

        forumGroup = ForumTreeManager.getAllForumGroupsWithHotList(getLifecycleActivity());
        if( forumGroup == null ) { // not ready, yet!
            // The groups are not ready yet, so a sync is started. On success this method runs
            // again and takes the else branch; on failure the Volley error is shown in a dialog
            // and the lists stay empty.
            ForumTreeManager.sync(getLifecycleActivity(), new ForumTreeManager.Callbacks() {
                @Override
                public void onForumGroupFinished(boolean success, TAllForumsTreeWrapper wrapper, VolleyError error) {
                    if( success ) {
                        updateListViews();
                    }else{
                        AppUtil.showDlg(getLifecycleActivity(), VolleyErrorHelper.getMessage(error, getLifecycleActivity()));
                    }
                }
            });
        }else{
            // A new group adapter is built on every call, so rows pick up the current static
            // selection.
            mGidAdapter = new GidAdapter(getLifecycleActivity(), forumGroup);
            gidListView.setAdapter(mGidAdapter);

            // With no selected gid the fid list is left as it is; only a remembered group is
            // restored.
            if( mSelectedGid != null ) {
                TUtil.log(TAG, String.format(">>> updateListViews() mSelectedGid: %s", mSelectedGid));
                TForumGroup selectedForumGroup = null;
                for( TForumGroup g : forumGroup ) {
                    if( mSelectedGid.equals(g.getGid())) {
                        selectedForumGroup = g;
                        TUtil.log(TAG, String.format(">>> updateListViews() GID found!! mSelectedGid: %s", mSelectedGid));
                        break;
                    }
                }

                if( selectedForumGroup != null ) {
                    // The group's own forum list is preferred; the full tree is searched only when
                    // forum is still null.
                    if( selectedForumGroup.getForums() != null )
                        forum = selectedForumGroup.getForums();
                    if( forum == null )
                        forum = getForumsFromAllTree(mSelectedGid);
                }else{
                    // The remembered group is no longer in the tree, so the whole selection is
                    // cleared and the fid list emptied to avoid showing forums of a missing group.
                    TUtil.log(TAG, ">>> updateListViews() no selectedForumGroup found, clear fid list");
                    mLastGidPosition = -1;
                    mSelectedFid = null;
                    mSelectedFidName = null;
                    mSelectedGid = null;
                    mSelectedGidName = null;
                    if( fidListView != null )
                        fidListView.setAdapter(null);
                    mFidAdapter = null;
                    return;
                }

                // The group exists but has no forums in either source, so the selection is cleared
                // the same way.
                if( forum == null ) {
                    TUtil.log(TAG, ">>> updateListViews() no forums found, clear fid list");
                    mLastGidPosition = -1;
                    mSelectedFid = null;
                    mSelectedFidName = null;
                    mSelectedGid = null;
                    mSelectedGidName = null;
                    if( fidListView != null )
                        fidListView.setAdapter(null);
                    mFidAdapter = null;
                }else {
                    if( fidListView != null ) {
                        mFidAdapter = new FidAdapter(getLifecycleActivity(), forum);
                        fidListView.setAdapter(mFidAdapter);
                    }
                }
            }
        }
    }

    /**
     * Handles clicks on the gid list, whether from the user or replayed by onStart and the event
     * handlers. The replays pass gidListView as the view and the fragment id as the row id.
     * Nothing happens while the group list is missing or empty.
     */
    public AdapterView.OnItemClickListener mOnGidItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(forumGroup==null||forumGroup.isEmpty())
                return;

			// Every row goes through the normal path when the home button flag is on; otherwise
			// row 0 is handled by the home branch below.
			if(soldelia.forum.util.Feature.ENABLE_HOME_BUTTON_ALWAYS_ON_TOP||position!=0) {

                // The style page entry navigates away instead of listing forums, and clears the
                // selection so no group or forum stays highlighted.
                if ("stylepage".equals(forumGroup.get(position).getGid())) { // stylepage clicked
                    if (getLifecycleActivity() != null && getLifecycleActivity() instanceof MenuManager) {
                        GAHelper.setGa_from(LeftForumTreeFragment.this.getString(R.string.xd_ga_forum_list));
                        NaviManager.viewStylePageHome(getLifecycleActivity());

                        ((MenuManager) getLifecycleActivity()).closeMenu();
                        mLastGidPosition = -1;
                        mSelectedFid = null;
                        mSelectedFidName = null;
                        mSelectedGid = null;
                        mSelectedGidName = null;
                        mGidAdapter.notifyDataSetChanged();
                        if (fidListView != null)
                            fidListView.setAdapter(null);
                    }
                    return;
                }
                // Same lookup order as updateListViews: the group's own forums first, then the
                // matching group in the full tree.
                forum = forumGroup.get(position).getForums();
                if (forum == null)
                    forum = getForumsFromAllTree(forumGroup.get(position).getGid());

                if (forum == null) {
                    TUtil.logError(TAG, String.format("mOnGidItemClickListener onItemClick, EMPTY Forums!!"));
                    if (fidListView != null)
                        fidListView.setAdapter(null);
                } else {
                    mFidAdapter = new FidAdapter(getLifecycleActivity(), forum);
                    fidListView.setAdapter(mFidAdapter);
                    // Position, id and gid are recorded only when forums were found. This keeps
                    // mLastGidPosition pointing at the group whose forums the fid list shows,
                    // which the forum click listener relies on.
                    mLastGidPosition = position;
                    mLastGidId = id;
                    mSelectedGid = forumGroup.get(position).getGid();
                    mSelectedGidName = forumGroup.get(position).getName();
                    // Redraws the gid rows so the highlight moves to the newly selected group.
                    mGidAdapter.notifyDataSetChanged();

                    // Analytics are logged only while the menu is open, so replayed clicks made
                    // while the menu is closed are not counted as screen views.
                    if (getLifecycleActivity() != null && getLifecycleActivity() instanceof MenuManager &&
                            ((MenuManager) getLifecycleActivity()).isMenuOpened()) {
                        // The custom group is logged with its gid in place of its name.
                        if (mSelectedGid.equals("custom"))
                            GAHelper.log_Forum_SubForum_Screen_View(getLifecycleActivity(), mSelectedGid, mSelectedGid);
                        else
                            GAHelper.log_Forum_SubForum_Screen_View(getLifecycleActivity(), mSelectedGid, mSelectedGidName);
                    }
                }
            }else if(position==0){
                // Home entry: the homepage pager is reset and the menu closed before going home.
                // The hot topic switch is posted sticky so the homepage receives it even if it
                // subscribes later.
                if (getLifecycleActivity() != null && getLifecycleActivity() instanceof MenuManager) {
                    EventBus.getDefault().post(new HomepageFragment.ResetViewPagerNaviBackMsg());
                    ((MenuManager) getLifecycleActivity()).closeMenu();
                    EventBus.getDefault().post(new ContentActivity.GotoHomePageMsg());
                    EventBus.getDefault().postSticky(new HomepageFragment.SwitchToHottpic("KEY_HOTTOPIC"));
                    GAHelper.log_click_on_home_event(LeftForumTreeFragment.this.getLifecycleActivity());
                }
            }
        }
    };

    /**
     * Handles a forum click. It relies on forum and mLastGidPosition both describing the currently
     * shown fid list, which the gid listener sets together. Forums the user may not view open a
     * permission dialog and the menu stays as it is.
     */
    public AdapterView.OnItemClickListener mOnFidItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TForum selectedFidData = forum.get(position);

            if (!ForumTreeManager.checkForumPermission(getLifecycleActivity(), selectedFidData.getFid(), "view")) {
                ForumUserRightManager.showUserRightDialog(getLifecycleActivity(), selectedFidData.getFid(), ForumUserRightManager.PermType.VIEW, null);
                return;
            }
            // Visits through the custom group are reported to the ad manager as the custom gid.
            if ("custom".equals(forumGroup.get(mLastGidPosition).getGid()))
                NWAdManager.getInstance(getLifecycleActivity()).setVisitedGid("custom");
            // Tags the forum with the group it was opened from before it is handed to the thread
            // screen.
            selectedFidData.setFromMenuGid(mSelectedGid);
            NaviManager.viewThread(getLifecycleActivity(), selectedFidData, null);
            mSelectedFid = forum.get(position).getFid();
            mSelectedFidName = forum.get(position).getName();
            // Redraws the fid rows so the clicked forum gets the highlight; the gid list is also
            // scrolled back to the selected group.
            mFidAdapter.notifyDataSetChanged();
            gidListView.setSelection(mLastGidPosition);

            if( getLifecycleActivity() != null && getLifecycleActivity() instanceof MenuManager)
                ((MenuManager) getLifecycleActivity()).closeMenu();

            GAHelper.setGa_from(LeftForumTreeFragment.this.getString(R.string.xd_ga_forum_list));
        }
    };

    /**
     * Sticky event that syncs the menu with the thread being returned to, given its fid and
     * optionally the gid it was reached from. A null fid clears the whole selection. Otherwise the
     * group is found first by fromGid, then by group name, and the final block replays the group
     * click.
     */
    public void onEventMainThread(previousBreadCrumb eb) {
        mSelectedFid = eb.fidFromThread;
        boolean fromGid_Valid = false;
        if( mSelectedFid == null ) {
            // mLastGidPosition becomes -1 here, so the replay at the end is skipped and only the
            // cleared state is drawn, scrolled to the top.
            mLastGidPosition = -1;
            mSelectedFid = null;
            mSelectedFidName = null;
            mSelectedGid = null;
            mSelectedGidName = null;
            if (fidListView != null) {
                fidListView.setAdapter(null);
                mFidAdapter = null;
            }
            if (mGidAdapter != null)
                mGidAdapter.notifyDataSetChanged();
            if( gidListView != null )
                gidListView.setSelection(0);
        }
        else {
            if( eb.fromGid != null && forumGroup != null) {
                String fromGid = TUtil.Null2Str(eb.fromGid);
                // The break inside only leaves the forum loop, so the group scan continues. If two
                // groups share the gid, the last one whose forums contain the fid wins.
                for( int i = 0, size = forumGroup.size(); i < size ; ++i ) {
                    TForumGroup fg = forumGroup.get(i);
                    if( fg == null )
                        continue;
                    if( fromGid.equals(fg.getGid())) {
                        ArrayList<TForum> ary_f = fg.getForums();
                        if( ary_f == null )
                            ary_f = getForumsFromAllTree(fg.getGid());
                        if( ary_f != null ) {
                            String lastFid = TUtil.Null2Str(eb.fidFromThread);
                            for (TForum f : ary_f) {
                                // Only an exact fid match in the group's forum list counts. A
                                // sub-forum fid falls through to the name-based search below.
                                if (lastFid.equals(f.getFid())) {
                                    fromGid_Valid = true;
                                    mLastGidPosition = i;
                                    mSelectedFid = f.getFid();
                                    mSelectedFidName = f.getName();
                                    ForumHelper.appendAndLogTu(
                                            ForumHelper.newBuilderFromString("breadcrumb >>> fromGid found, mLastGidPosition: ").append(mLastGidPosition).
                                                    append(", mSelectedFid: "), mSelectedFid, TAG);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Fallback: ForumTreeManager names the group for the fid, and the group is matched by
            // name rather than gid. The forum returned for the fid is preferred. Without one, the
            // raw fid is kept with a null name, which FidAdapter still highlights because a null
            // selected name matches by fid alone.
            if( !fromGid_Valid && forumGroup != null ) {
                String mGidName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), mSelectedFid);
                for (int i = 0; i < forumGroup.size(); i++) {
                    if (mGidName != null && mGidName.equals(forumGroup.get(i).getName())) {
                        TForum resForum = ForumTreeManager.getForumBySubForumFid(getLifecycleActivity(), mSelectedFid);
                        if (resForum != null) {
                            mSelectedFid = resForum.getFid();
                            mSelectedFidName = resForum.getName();
                        } else {
                            mSelectedFid = eb.fidFromThread;
                            mSelectedFidName = null;
                        }
                        mLastGidPosition = i;
                        ForumHelper.appendAndLogTu(
                                ForumHelper.newBuilderThree("breadcrumb >>> fromGid NOT found, mGidName: ", mGidName, ", mLastGidPosition: ").
                                        append(mLastGidPosition).append(", mSelectedFid: "), mSelectedFid, TAG);
                        break;
                    }
                }
            }
        }

        // If neither search matched, mLastGidPosition keeps its previous value, and the replay
        // reopens that group with the new mSelectedFid.
        if( mLastGidPosition >=0 ) {
            mOnGidItemClickListener.onItemClick(gidListView, gidListView, mLastGidPosition, getId());
            if( gidListView != null )
                gidListView.setSelection(mLastGidPosition);
            if( mFidAdapter != null )
                mFidAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sticky refresh request. It is removed from the bus first, so the next registerSticky in
     * onResume does not deliver it again. The recently visited section is rebuilt only when the
     * sender is BaseFragmentActivity.
     */
    public void onEventMainThread(RefreshForumTreeViewsActionMsg msg) {
        if( msg != null ) {
            TUtil.log(TAG, ForumHelper.newBuilderFromString("onEventMainThread(RefreshForumTreeViewsActionMsg) refresh now! from: ").append(msg.from).toString());
            EventBus.getDefault().removeStickyEvent(msg);
            updateListViews();

            if( "BaseFragmentActivity".equals(msg.from) ) {
                setUpRecentlyVisitedFidsSection();
            }
        }
    }

    /**
     * Unlike the tree refresh, this only updates the existing recently visited view, and does
     * nothing if that section was never built.
     */
    public void onEventMainThread(RefreshRecentlyVisitedFidsViewActionMsg msg) {
        if( msg != null ) {
            TUtil.log(TAG, ForumHelper.newBuilderFromString("onEventMainThread(RefreshRecentlyVisitedFidsViewActionMsg) refresh now! from: ").append(msg.from).toString());
            EventBus.getDefault().removeStickyEvent(msg);
            if( mRecentlyVisitedFidsView != null )
                mRecentlyVisitedFidsView.update();
        }
    }

    /**
     * from names the sender; it is logged and compared with "BaseFragmentActivity" to decide
     * whether the recently visited section is rebuilt.
     */
    public static class RefreshForumTreeViewsActionMsg implements Serializable {
        public String from;
        public RefreshForumTreeViewsActionMsg(String p_from) {
            from = p_from;
        }
    }

    public static class RefreshRecentlyVisitedFidsViewActionMsg implements Serializable {
        public String from;
        public RefreshRecentlyVisitedFidsViewActionMsg(String p_from) {
            from = p_from;
        }
    }

    /**
     * Shared by both adapters. isGid picks the gid or fid name view, and imgGidIcon stays null for
     * forum rows. defaultTextColors is filled only by FidAdapter, so a row greyed out for missing
     * permission can be restored when it is reused.
     */
    public static class ViewHolder{
        public TextView tvName;
        public ImageView imgGidIcon;
        public View orangeLine;
        public View upperLine;
        public ColorStateList defaultTextColors;

        public ViewHolder(View v, boolean isGid){
            if(isGid) {
                tvName = ((TextView) v.findViewById(R.id.tvGidName));
                imgGidIcon = (ImageView) v.findViewById((R.id.gid_imageView));
            }
            else
                tvName = ((TextView) v.findViewById(R.id.fid_list_tv));

            orangeLine = v.findViewById(R.id.orange_line);
            upperLine = v.findViewById(R.id.upper_line);
        }
    }

    /**
     * Uses three view types with separate layouts: 1 for the homepage entry, 2 for the style page
     * entry and 0 for ordinary groups. A recycled view therefore always has the layout of its
     * type, and getViewTypeCount must stay at 3 to match.
     */
    public static class GidAdapter extends ArrayAdapter<TForumGroup> {
        public GidAdapter (Context context, ArrayList<TForumGroup> forumGroup) {
            super(context, R.layout.cell_gid_list_item, forumGroup);
        }

        @Override
        public int getItemViewType(int position) {
            if("homepage".equals(getItem(position).getGid())){
                return 1;
            }else if("stylepage".equals(getItem(position).getGid())){
                return 2;
            }else
                return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            View v = convertView;
            Context context = getContext();

            // Without a context the recycled view is returned as is, which is null if there was
            // none.
            if( context == null )
                return v;

            ViewHolder holder;

            if (v == null) {
                if (getItemViewType(position) == 1) {
                    v = LayoutInflater.from(context).inflate(R.layout.cell_gid_home_item, null);
                } else if (getItemViewType(position) == 2) {
                    v = LayoutInflater.from(context).inflate(R.layout.cell_gid_stylepage_item, null);
                } else {
                    v = LayoutInflater.from(context).inflate(R.layout.cell_gid_list_item, null);
                }
                holder = new ViewHolder(v, true);
                v.setTag(holder);

                // The homepage label is set only when the row is inflated; a recycled homepage row
                // keeps its text and is not rebound below.
                if (getItemViewType(position) == 1) {// the homepage item shows its short name
                    String sName = TUtil.Null2Str(getItem(position).getShortName());
                    holder.tvName.setText(sName);
                }
            }else{
                holder = (ViewHolder)v.getTag();
            }

            // Only ordinary groups get an icon, a label and selection styling; homepage and style
            // page rows are never highlighted.
            if (getItemViewType(position) == 0 && getItem(position)!=null){
                String sGid = getItem(position).getGid();
                AppUtil.getIconByGidWithUrl(holder.imgGidIcon, getItem(position).getIcon(), sGid);
                boolean isTablet = DeviceUtil.isTablet(context);
                String displayGidName;
                // The custom group shows its full name on tablets and its short name on phones.
                // Other groups take their display name from ForumTreeManager by gid.
                if("custom".equals(sGid)){
                    if(isTablet){
                        displayGidName=getItem(position).getName();
                    }else {
                        displayGidName=getItem(position).getShortName();
                    }
                }
                else{
                    displayGidName = ForumTreeManager.getGidNameByGid(context, getItem(position).getGid());
                }
                // When no usable display name is found, the group name is cut to its first two
                // characters; for example, a name of "Entertainment" shows as "En".
                if(!AppUtil.isValidStr(displayGidName)){
                    displayGidName=getItem(position).getName();
                    if(displayGidName!=null&&displayGidName.length()>2)
                        displayGidName = displayGidName.substring(0,2);
                }
                holder.tvName.setText(TUtil.Null2Str(displayGidName));

                // A row is highlighted if its gid equals mSelectedGid, or failing that if its
                // display name equals mSelectedGidName. Every branch sets the lines and
                // background, so recycled rows never keep a stale highlight.
                if(TUtil.Null2Str(sGid).equals(mSelectedGid)){
                    holder.orangeLine.setVisibility(View.VISIBLE);
                    holder.upperLine.setVisibility(View.VISIBLE);
                    v.setBackgroundColor(context.getResources().getColor(R.color.bg_forum_tree_item_selected));
                } else if(displayGidName != null && displayGidName.equals(mSelectedGidName)) {
                    holder.orangeLine.setVisibility(View.VISIBLE);
                    holder.upperLine.setVisibility(View.VISIBLE);
                    v.setBackgroundColor(context.getResources().getColor(R.color.bg_forum_tree_item_selected));
                } else {
                    holder.orangeLine.setVisibility(View.INVISIBLE);
                    holder.upperLine.setVisibility(View.INVISIBLE);
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            return v;
        }
    }

    /**
     * Binds forum rows against the static fid selection, reading permission again on every bind.
     */
    public static class FidAdapter extends ArrayAdapter<TForum> {
        public FidAdapter (Context context, ArrayList<TForum> forum) {
            super(context, R.layout.cell_fid_list_item, forum);
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;

            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.cell_fid_list_item, null);
                holder = new ViewHolder(v, false);
                holder.defaultTextColors = holder.tvName.getTextColors();
                v.setTag(holder);
            }else{
                holder=(ViewHolder)v.getTag();
            }

            final String mFid = getItem(position).getFid();
            final String mName = getItem(position).getName();

            holder.tvName.setText(mName);

            // Row state is reset first because views are recycled; otherwise a reused row could
            // keep another forum's highlight or grey text.
            v.setBackgroundColor(Color.TRANSPARENT);
            holder.upperLine.setVisibility(View.INVISIBLE);
            holder.orangeLine.setVisibility(View.INVISIBLE);
            holder.tvName.setTextColor(holder.defaultTextColors);

            // Forums without view permission are shown in grey and are never highlighted, even
            // when selected.
            if( !ForumTreeManager.checkForumPermission(getContext(), mFid, "view") ) {
                holder.tvName.setTextColor(getContext().getResources().getColor(R.color.text_disabled_grey));
            }else if(TUtil.Null2Str(mFid).equals(mSelectedFid)) {
                // A matching fid is highlighted when the selected name matches, ignoring case, or
                // is null. A null name comes from the breadcrumb fallback, where only the fid is
                // known.
                if(TUtil.Null2Str(mSelectedFidName).equalsIgnoreCase(mName)||
                        mSelectedFidName==null) {
                    v.setBackgroundColor(getContext().getResources().getColor(R.color.bg_forum_tree_item_selected));
                    holder.orangeLine.setVisibility(View.VISIBLE);
                    holder.upperLine.setVisibility(View.VISIBLE);
                }
            }

            return v;
        }
    }

    /**
     * Posted when returning from a thread: fidFromThread null clears the menu selection, and
     * fromGid, if set, is tried before the name-based group search.
     */
    public static class previousBreadCrumb {
        public String fidFromThread;
        public String fromGid;

        public previousBreadCrumb(String p_fid, String p_gid) {
            fidFromThread = p_fid;
            fromGid = p_gid;
        }
    }

    /**
     * Both the forum and the group must be non-null, since the handler reads the group's gid and
     * the forum's fid without checks.
     */
    public static class gidFidSelection {
        public TForum eb_for;
        public TForumGroup eb_gp;

        public gidFidSelection(TForum p_for, TForumGroup p_gp) {
            eb_for = p_for;
            eb_gp = p_gp;
        }
    }
}
