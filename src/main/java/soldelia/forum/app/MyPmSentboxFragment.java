/*
 * Shows the user's sent private messages as a paged, pull-to-refresh list in which announcements
 * from the server come before ordinary messages, with tap to open, long-press to delete or
 * forward, and a selection mode for deleting several at once. Pages are fetched through
 * TPhoneService.getPm; loadNextPage appends each response to mPm, which the adapter shares by
 * reference, and advances page. EventBus messages from the hosting PM screen switch between list
 * and selection mode, confirm batch deletes and ask for reloads. The list, page and front flag are
 * saved into a view-model bundle and restored in onViewCreated, where a non-empty restored list
 * skips the first fetch.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.dto.TPm;
import soldelia.forum.dto.TPmWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;
import unnamed.PmForwardRunnable;
import unnamed.PmForwardDisabledNotifier;

public class MyPmSentboxFragment extends BaseFragment{
    public View 								emptyView;
    public static String 						threadId;
    /**
     * Paging list; loadNextPage runs each time its paging listener asks for the next page, until
     * paging is switched off at the end of the data.
     */
    public PagingRecyclerView mRvList;
    public UserTopicVoteAdapter 				adapter;

    /**
     * Page size, sent to the server as a string on every getPm call.
     */
    public int 								num = ConfigSettingManager.PM_PERPAGE;
    /**
     * Number of the next page to fetch, not the last one fetched: reload sets it to 1 and each
     * non-empty response adds one.
     */
    public int 								page = 1;
    /**
     * Page number that refreshThisPage fetches, set just before that call.
     */
    public int 								pageTemp = 0;
    public SwipeRefreshLayout mSwipeLayout;
    public AppBarLayout 						mAppbar;
    /**
     * Static, so one flag is shared by every instance; it only decides whether a loaded page logs
     * a screen view.
     */
    public static boolean 						isAtFront;
    /**
     * Touch listener for list mode; setViewMode keeps exactly one of this and
     * mDelModeRecyclerItemClickListener attached to mRvList.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener;
    public RecyclerItemClickListener mDelModeRecyclerItemClickListener;

    /**
     * Adapter positions of the items ticked for deletion, stored as strings such as "3"; they are
     * turned back into ids only when a batch delete is confirmed.
     */
    public ArrayList<String> 					mDelSelectedArr;
    public ArrayList<TPm>                      mPm;
    public int viewMode; // 0 = list, 1 = select to del

    /**
     * Field initialisers run before this body, so onItemClickListener already exists here and both
     * touch listeners forward to it; they differ only in the boolean flag passed.
     */
    public MyPmSentboxFragment(){
        mDelSelectedArr = new ArrayList<>();
        mPm = new ArrayList<>();
        mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, onItemClickListener);
        mDelModeRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), false, onItemClickListener);
    }

    /**
     * Handles taps and long-presses for both modes, reading viewMode on each event to decide what
     * a tap means.
     */
    public RecyclerItemClickListener.OnItemClickListener onItemClickListener = new PmSentboxItemClickListener(this) {

        @Override public boolean onItemClick(View view, int position) {
            // With nothing loaded, the tap is reported as handled and nothing happens.
            if( mPm==null || mPm.isEmpty() ){
                return true;
            }

            if( position < mPm.size() ){
                // A tap that arrives after the fragment is detached is swallowed, since the
                // branches below need its activity and views.
                if( !isAdded() ){
                    return true;
                }
                switch (viewMode){
                    case 0:
                        // In portrait the listener is paused briefly so a double tap cannot open
                        // the message twice; in landscape it is reset straight away.
                        if( DeviceUtil.isPortraitMode(getLifecycleActivity()) ){
                            AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
                        }else{
                            mRecyclerItemClickListener.reset();
                        }
                        NaviManager.viewPmContent(getLifecycleActivity(), mPm.get(position).getId(), "track", null);
                        break;
                    case 1:
                        String announce = mPm.get(position).getAnnounce();
                        // Announcements cannot be selected for deletion; the tap is only logged.
                        if( "1".equals(announce) ){
                            TUtil.logError("MyPmSentboxFragment", String.format("It is an announcement, ignore actions at item #%s", position));
                        }else{
                            View delButton = view.findViewById(R.id.btnFavDel);
                            // The cell's delete button holds the selected state, and the position
                            // is stored as a string to match mDelSelectedArr.
                            toggleDel(delButton, position+"");
                        }
                        break;
                    default:
                        // Any mode other than 0 or 1 leaves the tap unhandled.
                        return false;
                }
            }
            return true;
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            if( getLifecycleActivity() == null ){
                return false;
            }
            if( mPm==null || mPm.isEmpty() ){
                return false;
            }

            if( mPm.size() >= position ){
                String announce = mPm.get(position).getAnnounce();
                // Announcements get no long-press menu.
                if( "1".equals(announce) ){
                    return false;
                }
                AlertDialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                    .setTitle(getString(R.string.xd_menu_pm)+" : ")
                    .setMessage(mPm.get(position).getSubject())
                    .setNeutralButton(getString(R.string.xd_general_delete), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            // Deletes this one message on the server; the list is updated only
                            // after a non-null success response.
                            GAHelper.log_click_on_delete_pm_event(getLifecycleActivity(), "PM Outbox List", getString(R.string.xd_ga_pmOutboxList));
                            Response.Listener<TStatusWrapper> listener = new Response.Listener<TStatusWrapper>() {
                                @Override public void onResponse(TStatusWrapper response) {
                                    if (getLifecycleActivity() == null || response == null) {return;}
                                    Toast.makeText(getLifecycleActivity(), response.getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                                    // Removing by position and notifying the shared adapter drops
                                    // the row at once, before the page is fetched again.
                                    mPm.remove(position);
                                    adapter.notifyDataSetChanged();

                                    // An emptied list starts over from page 1; otherwise the page
                                    // last loaded is fetched again to fill the gap. Example: after
                                    // pages 1 and 2 have loaded, page is 3, so pageTemp becomes 2.
                                    if( mPm.size() == 0 ){
                                        reload();
                                    }else{
                                        pageTemp = page - 1;
                                        refreshThisPage();
                                    }
                                    AppUtil.closeWaitDialog();
                                }
                            };
                            AppUtil.showWaitDialog(getLifecycleActivity());
                            final ToastErrorListener errorListener = new ToastErrorListener(getLifecycleActivity());
                            // The id is read when the button is pressed, from the item still at
                            // the long-pressed position.
                            TPhoneService.newInstance(this).deletePm(listener, errorListener, mPm.get(position).getId(), "track");
                        }
                    })
                    .setPositiveButton(getString(R.string.xd_pm_forward), new PmSentboxForwardClickListener(this) {
                        public void onClick(DialogInterface dialog, int id) {
                            // The forward action gets this button listener and the row position;
                            // through itemClickListener and its fragment field it can reach the
                            // fragment.
                            Runnable forward = new PmForwardRunnable(this, position);

                            // When the IM feature is on, forwarding goes through its activation
                            // check, which gets both the forward action and the handler for the
                            // disabled case; otherwise it runs at once.
                            if (NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
                                Runnable disabledHandler = new PmForwardDisabledNotifier(this);
                                NeardIMUtil.checkImActivationStatusForPM(getLifecycleActivity(), forward, disabledHandler);
                            } else {
                                forward.run();
                            }
                        }
                    })
                    .show();
            }
            // The long-press result is false on every path, including after the menu is shown.
            return false;
        }
    };

    /**
     * Returns the fragment so it can be chained after newInstance; the app bar is passed to the
     * nested-scrolling setup in onViewCreated, so it has to be set before the view is created.
     */
    public MyPmSentboxFragment setAppbar(AppBarLayout mAppbar) {
        this.mAppbar = mAppbar;
        return this;
    }

    /**
     * The limit goes only into the arguments bundle under the key "maxPm".
     */
    public static MyPmSentboxFragment newInstance(final int maxPm){
        MyPmSentboxFragment myPmSentboxFragment = new MyPmSentboxFragment();
        Bundle args = new Bundle();
        args.putInt("maxPm", maxPm);
        myPmSentboxFragment.setArguments(args);
        return myPmSentboxFragment;
    }

    @Override public String getScreenName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_pm_sentbox, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the list, page number and front flag that onSaveInstanceState put into the
        // view-model bundle.
        initBundleViewModel(this);
        Bundle bundle;
        if( (bundle = this.getSavedBundleFromViewModel()) != null ) {
            MyPmSentboxFragment.setAtFront(bundle.getBoolean("isAtFront"));
            page   = bundle.getInt("page");
            // The restored list replaces the empty one from the constructor, and the branch at the
            // end of this method decides from it whether to fetch.
            mPm = (ArrayList<TPm>)bundle.getSerializable("pm_list");
        }

        emptyView = view.findViewById(R.id.empty_view);
        mSwipeLayout = view.findViewById(R.id.swipe_layout);
        mRvList  = view.findViewById(R.id.rvList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        mRvList.setLayoutManager(layoutManager);
        // The view starts in list mode, so only the list-mode touch listener is attached.
        mRvList.addOnItemTouchListener(mRecyclerItemClickListener);

        // <editor-fold desc="SwipeRefreshLayout">
        AppUtil.fixNestedScrolling(mRvList, mSwipeLayout, mAppbar);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                reload();
            }
        });
        // </editor-fold>

        // <editor-fold desc="Paging">
        mRvList.setPagingListener(new PagingListener() {
            @Override public void onLoadNextPage() {
                loadNextPage();
            }
        });
        // Nothing restored means a first fetch; a restored list gets a new adapter over it, and
        // paging stays on so the next page can still load.
        if( mPm.isEmpty() ){
            reload();
        } else {
            mRvList.enablePaging(true);
            adapter = new UserTopicVoteAdapter(getLifecycleActivity(), mPm);
            mRvList.setAdapter(adapter);
        }
        // </editor-fold>
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky delivers any sticky event already posted to the matching
        // onEventMainThread methods, so messages posted while the fragment was paused are handled
        // here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart usually registers first; this check keeps the call from repeating.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // Refresh messages have already been delivered when registration happened, so they are
        // removed here and will not run a second time at the next registration.
        RefreshSentboxListActionMsg listMsg = EventBus.getDefault().getStickyEvent(RefreshSentboxListActionMsg.class);
        if (listMsg != null) {
            TUtil.log("MyPmSentboxFragment", "onResume() EventBus StickyEvent found: RefreshSentboxListActionMsg");
            EventBus.getDefault().removeStickyEvent(listMsg);
        }
        RefreshFromSentboxDetail detailMsg = EventBus.getDefault().getStickyEvent(RefreshFromSentboxDetail.class);
        if (detailMsg != null) {
            TUtil.log("MyPmSentboxFragment", "onResume() EventBus StickyEvent found: RefreshFromSentboxDetail");
            EventBus.getDefault().removeStickyEvent(detailMsg);
        }
    }

    @Override
    public void onPause() {
        // Unregistering in onPause means events posted while paused stay sticky until onStart or
        // onResume registers again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the front flag, the whole loaded list and the next page number are saved; selection
        // and view mode are not, so a restored view starts in list mode.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAtFront", isAtFront());
        bundle.putSerializable("pm_list", mPm);
        bundle.putInt("page", page);
        saveBundleViewModel(bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /** 刷新該頁列表 */
    public void refreshThisPage(){
        // Fetches pageTemp after a delete and, when that page now returns more messages than the
        // adapter shows, appends its last one, so a deleted row is replaced by the message that
        // slid up from the next page.
        Response.Listener<TPmWrapper> listener = new Response.Listener<TPmWrapper>() {
            @Override public void onResponse(TPmWrapper response) {
                if( getLifecycleActivity()==null || response == null ){
                    return;
                }
                if( response.getPmList() != null ){
                    // Page 1 with no messages and no announcements shows the empty view; unlike
                    // loadNextPage, the list is left visible.
                    if( pageTemp ==1 && ForumHelper.pmCount(response) == 0 && ( response.getPmList().getAnnouncements() == null || response.getPmList().getAnnouncements().size() == 0 ) ){
                        emptyView.setVisibility(View.VISIBLE);
                        mSwipeLayout.setRefreshing(false);
                    }else{
                        emptyView.setVisibility(View.GONE);
                        mRvList.setVisibility(View.VISIBLE);

                        // <editor-fold desc="List - set adapter">
                        if( response.getPmList().getPm().size() > adapter.getItemCount() ){
                            if( ForumHelper.pmCount(response) > 0 && ForumHelper.pmCount(response) < Integer.parseInt(response.getPmList().getTotalPm()) ){
                                mPm.add(response.getPmList().getPm().get(response.getPmList().getPm().size()-1));
                                adapter.notifyItemRangeInserted(mPm.size(), 1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        AppUtil.closeWaitDialog();
                        // </editor-fold>
                    }
                }
            }
        };
        // Same request as loadNextPage except for the page number, and the response only patches
        // the list instead of appending a page.
        TPhoneService.newInstance(this).getPm(listener, new ToastErrorListener(getLifecycleActivity()), pageTemp+"", "", num+"", "track", "");
    }

    /** Reload from first page */
    public final void reload(){
        // A new list and a null adapter make the first response build a fresh adapter, so rows
        // from the old list are not kept.
        page = 1;
        mPm = new ArrayList<>();
        adapter = null;
        // Paging may have been switched off when the previous run hit an empty page.
        mRvList.enablePaging(true);
        loadNextPage();
    }

    /** Load next page */
    public final void loadNextPage(){
        // Handles one page: an empty first page shows the empty view, an empty later page ends
        // paging, and anything else is appended.
        final Response.Listener<TPmWrapper> listener = new Response.Listener<TPmWrapper>() {
            @Override public void onResponse(TPmWrapper response) {
                if( getLifecycleActivity()==null || response == null ){
                    return;
                }
                if( response.getPmList() != null ){
                    // Both messages and announcements must be missing on page 1 for the empty view
                    // to show.
                    if( page == 1 && ForumHelper.pmCount(response) == 0 && ( response.getPmList().getAnnouncements() == null || response.getPmList().getAnnouncements().size() == 0 ) ){
                        emptyView.setVisibility(View.VISIBLE);
                        mRvList.setVisibility(View.GONE);
                        mSwipeLayout.setRefreshing(false);
                    }else{
                        emptyView.setVisibility(View.GONE);
                        mRvList.setVisibility(View.VISIBLE);

                        // <editor-fold desc="Paging">
                        if (( response.getPmList().getAnnouncements() != null && response.getPmList().getAnnouncements().size() != 0 )
                            ||( response.getPmList() != null && response.getPmList().getPm() != null && ForumHelper.pmCount(response) > 0 )) {
                            // page advances only when this response carries announcements or
                            // messages, so an empty response ends paging and leaves page where it
                            // was.
                            page++;
                        } else {
                            mRvList.completeLoadingPage();
                            mRvList.enablePaging(false);
                            return;
                        }
                        // </editor-fold>

                        // <editor-fold desc="List - set adapter">
                        if( response.getPmList().getAnnouncements() != null ){
                            mPm.addAll(response.getPmList().getAnnouncements());
                            mPm.addAll(response.getPmList().getPm());
                        }else{
                            mPm.addAll(response.getPmList().getPm());
                        }

                        // The first page after reload builds the adapter over mPm; later pages
                        // only notify, because the adapter already reads from that same list.
                        if( adapter == null ){
                            adapter = new UserTopicVoteAdapter(getLifecycleActivity(), mPm);
                            mRvList.setAdapter(adapter);
                        }else{
                            int currentItemCount = mPm.size();
                            adapter.notifyItemRangeInserted(currentItemCount, response.getPmList().getPm().size());
                        }

                        adapter.notifyDataSetChanged();
                        // Stops both the pull-to-refresh spinner and the paging footer once the
                        // page is shown.
                        mSwipeLayout.setRefreshing(false);
                        mRvList.completeLoadingPage();
                        // The screen view is logged only while the sent box is marked as the front
                        // tab.
                        if( isAtFront() ) {
                            GAHelper.log_PMList_Screen_View(getLifecycleActivity(), "outbox", "PM Outbox List");
                        }
                        // </editor-fold>
                    }
                }
            }
        };
        // Page number and page size are sent as strings; the "track" argument is the same one used
        // by the delete and view calls here.
        TPhoneService.newInstance(this).getPm(
            listener,
            new ToastErrorListener(getLifecycleActivity()),
            page + "",
            "",
            num + "",
            "track",
            "");
    }

    /**
     * Posted by other screens to ask for a full reload; the message string is not kept.
     */
    public static class RefreshSentboxListActionMsg{
        public RefreshSentboxListActionMsg(String message){
        }
    }

    /**
     * Reload starts over from page 1, which drops any rows added by paging.
     */
    public void onEventMainThread(RefreshSentboxListActionMsg msg) {
        TUtil.log("PM", "onEventMainThread(RefreshSentboxListActionMsg)");
        if (msg != null) {
            reload();
        }
    }

    /**
     * Carries the id of a message removed in its detail screen so the row can be dropped here.
     */
    public static class RefreshFromSentboxDetail {
        public String pmId;

        public RefreshFromSentboxDetail(String pmId) {
            this.pmId = pmId;
        }
    }

    /**
     * Removes only the first row whose id matches, then fetches the last loaded page again to fill
     * the gap, with the same pageTemp used by the long-press delete.
     */
    public void onEventMainThread(RefreshFromSentboxDetail msg) {
        if( msg != null && msg.pmId != null ){
            for( int i=0; i<mPm.size(); i++ ){
                if( msg.pmId.equals( this.mPm.get(i).getId() )){
                    mPm.remove(i);
                    adapter.notifyDataSetChanged();
                    refreshThisPage();
                    return;
                }
            }
        }
    }

    /**
     * Sent when the hosting screen asks for a batch delete; tab 1 is this list, and other tabs are
     * ignored.
     */
    public void onEventMainThread(PmMainFragment.ConfirmDeletePMEvent msg) {
        if( msg == null || msg.tab != 1 ){
            return;
        }

        // The sticky copy is removed so the next registration does not raise the dialog again.
        EventBus.getDefault().removeStickyEvent(msg);
        // With nothing ticked there is nothing to confirm, so the screen is switched back to list
        // mode instead.
        if( mDelSelectedArr !=null && mDelSelectedArr.size() == 0 ) {
            EventBus.getDefault().postSticky(new PmMainFragment.ChangeViewModeEvent(0, -1));
            return;
        }

        String confirm = String.format(getString(R.string.xd_pm_confirm_delete_multiple), String.valueOf(mDelSelectedArr.size()));
        new AlertDialog.Builder(getLifecycleActivity())
            .setMessage(confirm)
            .setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if( adapter == null ){
                        return;
                    }
                    final ArrayList<String> ids = new ArrayList<>();
                    // Positions are mapped to message ids through the adapter when the user
                    // confirms, so they must still point at the same rows.
                    for (String index : mDelSelectedArr) {
                        ids.add(adapter.getItem(Integer.parseInt(index)).getId());
                    }

                    Response.Listener<TStatusWrapper> listener = new Response.Listener<TStatusWrapper>() {
                        @Override public void onResponse(TStatusWrapper response) {
                            if( getLifecycleActivity() == null || response == null ) {
                                return;
                            }
                            // After a successful delete the selection is cleared, the list starts
                            // over from page 1 and list mode is requested again.
                            mDelSelectedArr.clear();
                            Toast.makeText(getLifecycleActivity(), response.getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                            reload();
                            EventBus.getDefault().postSticky(new PmMainFragment.ChangeViewModeEvent(0, -1));
                            AppUtil.closeWaitDialog();
                        }
                    };
                    AppUtil.showWaitDialog(getLifecycleActivity());
                    TPhoneService.newInstance(MyPmSentboxFragment.this).deletePmIds(listener, new ToastErrorListener(getLifecycleActivity()), ids, "track");
                }
            })
            .setNegativeButton(getString(R.string.xd_general_cancel), null)
            .show();
    }

    /**
     * Screen 1 is this list; the sticky copy is removed so it is applied only once.
     */
    public void onEventMainThread(PmMainFragment.ChangeViewModeEvent msg) {
        if( msg == null || msg.screen != 1 ){
            return;
        }
        EventBus.getDefault().removeStickyEvent(msg);
        setViewMode(msg.viewMode);
        reselectDelCell(msg.viewMode);
    }

    public void setViewMode(int viewMode){
        this.viewMode = viewMode;
        // Both touch listeners are removed first so that exactly one is attached whatever the
        // previous mode was.
        mRvList.removeOnItemTouchListener(mDelModeRecyclerItemClickListener);
        mRvList.removeOnItemTouchListener(mRecyclerItemClickListener);
        if( viewMode == 0 ){
            // Leaving selection mode clears the ticked positions, so entering it again starts with
            // none.
            mDelSelectedArr.clear();
            mRvList.addOnItemTouchListener(mRecyclerItemClickListener);
        }else{
            mRvList.addOnItemTouchListener(mDelModeRecyclerItemClickListener);
        }
        // Rebinding shows or hides the delete buttons for the new mode.
        if( adapter != null ){
            adapter.notifyDataSetChanged();
        }
    }

    /** Select / unselect the item for deletion */
    public final void toggleDel(View view, String position){
        // The button's selected state decides whether this is a tick or an untick; the contains
        // check keeps a position from being stored twice.
        if( view.isSelected() ){
            mDelSelectedArr.remove(position);
            view.setSelected(false);
        } else {
            if( !mDelSelectedArr.contains(position) ){
                mDelSelectedArr.add(position);
            }
            view.setSelected(true);
        }
    }

    /** Whether an admin has handled the report this PM is about */
    private boolean isAdminHandled(TPm pm) {
        // Only a value of exactly "1" counts as handled; a null item is treated as not handled.
        return pm != null && "1".equals(pm.getReportpostHandled());
    }

    /**
     * Posted to tell this list whether its tab is in front; it sets the shared static flag.
     */
    public static class DetectSentboxIsFrontMsg {
        public boolean isAtFront;

        public DetectSentboxIsFrontMsg(boolean isAtFront) {
            this.isAtFront = isAtFront;
        }
    }

    public void onEventMainThread(DetectSentboxIsFrontMsg msg) {
        if( msg != null ){
            setAtFront(msg.isAtFront);
        }
    }

    public static boolean isAtFront() {
        return isAtFront;
    }

    public static void setAtFront(boolean isAtFront) {
        MyPmSentboxFragment.isAtFront = isAtFront;
    }

    /**
     * Only rows currently attached get their button marked here; rows bound later take their state
     * from mDelSelectedArr in onBindViewHolder.
     */
    public void reselectDelCell(int viewMode) {
        if( viewMode == 1 ){
            if( mDelSelectedArr != null && !mDelSelectedArr.isEmpty() ){
                for (String index : mDelSelectedArr) {
                    RecyclerView.ViewHolder holder = mRvList.findViewHolderForAdapterPosition(Integer.parseInt(index));
                    if( holder != null ){
                        holder.itemView.findViewById(R.id.btnFavDel).setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Binds each message or announcement row; it holds the list it was given, which is the
     * fragment's mPm, so items added to mPm appear once notified.
     */
    public class UserTopicVoteAdapter extends RecyclerView.Adapter<UserTopicVoteAdapter.NormalTextViewHolder> {

        public ArrayList<TPm> 		     mPmList;
        public ArrayList<TPm>           mAnnounceList;
        public final LayoutInflater         mLayoutInflater;

        public UserTopicVoteAdapter(Context context, ArrayList<TPm> adapterList) {
            mPmList = adapterList;
            mAnnounceList = mAnnounceList;
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Reads from the fragment's mPm rather than mPmList; it is used to map selected positions
         * to ids.
         */
        public TPm getItem(int position) {
            if( mPm != null ){
                return mPm.get(position);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return (mPmList == null ? 0 : mPmList.size());
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 1 uses the announcement layout and 0 the message layout, matching
            // getItemViewType.
            switch (viewType) {
                case 0:
                    return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.cell_pm, viewGroup, false));
                case 1:
                    return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.cell_pm_announce, viewGroup, false));
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, final int position) {
            // Subject, recipient, time and icons are set again on every bind, because recycled
            // holders keep the values of the row they showed before.
            boolean isAnnounce = "1".equals(mPmList.get(position).getAnnounce());
            holder.mTvSubject.setText(mPmList.get(position).getSubject());
            // <editor-fold desc="Highlight if it is admin processed">
            String subject = mPmList.get(position).getSubject();
            String admin_handled = getString(R.string.xd_pm_admin_handled);
            SpannableString spannableStr = new SpannableString(subject);
            // The colour is applied only when the subject contains the admin-handled marker and
            // the item's handled flag is "1".
            if (subject.contains(admin_handled)) {
                if (isAdminHandled(mPmList.get(position))) {
                    int start = subject.indexOf(admin_handled);
                    // The span runs from one character before the marker to one after it; for a
                    // marker of length 4 found at index 5, characters 4 to 9 are coloured.
                    spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bgTopBar)), start - 1, start + admin_handled.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            // </editor-fold>

            holder.mTvSubject.setText(spannableStr);
            holder.mTvUserName.setText(mPmList.get(position).getMsgTo());
            // The line holds seconds, so it is multiplied by 1000 for milliseconds; for example 60
            // becomes 60000.
            long timeMill = (Long.parseLong(mPmList.get(position).getDataLine().trim())) * 1000;
            // The last argument is false for announcements and true for messages.
            holder.mTvTime.setText(TUtil.getViewDayWithTime(getLifecycleActivity(), timeMill, isAnnounce == true ? false : true));

            //User avatar
            if( "0".equals(mPmList.get(position).getAnnounce()) ) {
                String avatarUrl = mPmList.get(position).getAvatar();
                if (avatarUrl.contains("noavatar")) {
                    holder.imgAvatar.setImageBitmap(ImageUtil.getBitmapFromResources(getContext(), R.drawable.noavatar_circle, false));
                } else {
                    ImageUtil.loadImageUrl(holder.imgAvatar, avatarUrl, true, R.drawable.noavatar_circle);
                }
            }
            //Is a new PM
            if( "1".equals(mPmList.get(position).getIsNew())){
                holder.imgRead.setVisibility(View.VISIBLE);
            }else{
                holder.imgRead.setVisibility(View.GONE);
            }

            //Is vip PM
            if( holder.imgVipIcon != null && mPmList.get(position).getMsgToIsVip() != null ){
                holder.imgVipIcon.setVisibility("1".equals(mPmList.get(position).getMsgToIsVip()) ? View.VISIBLE : View.GONE);
            }

            //Delete PM history
            switch (viewMode) {
                case 0:
                    holder.btnDel.setVisibility(View.GONE);
                    break;
                case 1:
                    if( isAnnounce ){
                        holder.btnDel.setVisibility(View.GONE);
                    }else{
                        holder.btnDel.setVisibility(View.VISIBLE);
                        if( mDelSelectedArr.contains(position+"") ){
                            holder.btnDel.setSelected(true);
                        } else{
                            holder.btnDel.setSelected(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position){
            // Rows whose announce flag is "1" use view type 1 and all others type 0.
            if( "1".equals(mPmList.get(position).getAnnounce())) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onViewDetachedFromWindow(NormalTextViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            public TextView mTvSubject, mTvUserName, mTvTime;
            public ImageView imgAvatar, imgRead, imgVipIcon, btnDel;

            public NormalTextViewHolder(View view) {
                super(view);
                mTvSubject  = (TextView) view.findViewById(R.id.tvSubject);
                mTvUserName = (TextView) view.findViewById(R.id.tvAuthor);
                // The avatar view is looked up only in layouts that contain it; without it
                // imgAvatar stays null.
                if( view.findViewById(R.id.imgGid) != null ){
                    imgAvatar = (ImageView) view.findViewById(R.id.imgGid);
                }
                mTvTime     = (TextView) view.findViewById(R.id.tvTime);
                imgRead     = (ImageView) view.findViewById(R.id.imgUnreadGrey);
                imgVipIcon  = (ImageView) view.findViewById(R.id.imgVipIcon);
                btnDel      = (ImageView) view.findViewById(R.id.btnFavDel);
            }
        }
    }

    /**
     * The list item listener of MyPmSentboxFragment. The body stays in the anonymous subclass in MyPmSentboxFragment; this class holds the outer object
     * for the dialog listeners of its long-press menu.
     */
    public abstract static class PmSentboxItemClickListener extends RecyclerItemClickListener.OnItemClickListener {
        public final MyPmSentboxFragment fragment;

        public PmSentboxItemClickListener(MyPmSentboxFragment outer) {
            fragment = outer;
        }
    }

    /**
     * The "forward" button listener of the long-press menu in MyPmSentboxFragment. The body stays in the anonymous subclass; this class holds the
     * item listener for the runnables that it hands to the IM activation check.
     */
    public abstract static class PmSentboxForwardClickListener implements DialogInterface.OnClickListener {
        public final PmSentboxItemClickListener itemClickListener;

        public PmSentboxForwardClickListener(PmSentboxItemClickListener outer) {
            itemClickListener = outer;
        }
    }
}
