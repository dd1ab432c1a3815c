/*
 * Lets the user choose forum groups and single forums as pending shortcuts, and then syncs that
 * choice. On first creation it reloads personalization data through PersonalizeManager, sets up
 * the pending list and adds any fids passed in the activity intent. It then builds an animated
 * expandable list. Each group row has a star checkbox and expands into one grid of that group's
 * forums. Stars and forum cells change only the pending state in PersonalizeManager; the submit
 * button calls sync and finishes the activity with RESULT_OK. A search view places a child search
 * fragment in loSearch, and back presses pop that overlay first.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TForumGroup;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.interfaces.BackPressedListener;
import soldelia.forum.ui.AnimatedExpandableListView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.ForumUserRightManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.PersonalizeManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;
import soldelia.ui.ExpandableHeightGridView;

/**
 * Implements BackPressedListener so the host activity can ask it to close the search overlay
 * before leaving. Also handles clicks for the back and submit image buttons.
 */
public class MyShortCutSelectorFragment extends BaseFragment implements View.OnClickListener, BackPressedListener {
    public static final String TAG = MyShortCutSelectorFragment.class.getSimpleName();

    /**
     * Reused across searches while it is shown. It is set to null whenever the overlay is popped,
     * so the next submitted query creates a fresh instance.
     */
    public MyShortcutSearchFragment mShortcutSearchFragment;
    public View mLoSearch;

    public ImageView imgBack, imgSubmit;

    /**
     * Group adapter over allgroup. Pending-state changes, both from stars and from forum cells,
     * end in its notifyDataSetChanged, which rebinds group rows and their grids.
     */
    public ForumGroupsAdapter mAdapter;

    public AnimatedExpandableListView mExList;
    public SearchView mSearchView;
    /**
     * One entry per group position, parallel to allgroup. The scroll step after an expansion
     * counts the expanded entries above a group from this list, so every expand or collapse path
     * replaces the entry at that position.
     */
    public ArrayList<GroupItem> groupItem = new ArrayList<GroupItem>();

    public ArrayList<TForumGroup> allgroup = new ArrayList<TForumGroup>();
    /**
     * Becomes true only after a successful reload has built the UI. It is saved under ischange, so
     * a recreated fragment skips the network reload and builds the list at once.
     */
    public boolean isListChanged = false;
    /**
     * Scratch value that each posted scroll runnable recomputes before use.
     */
    public int numExpandedGroup = 0;

    /**
     * Holds only the most recently bound grid adapter, because getRealChildView makes a new one
     * for each bind.
     */
    public ForumListAdapter mForumAdapter;

    // List to record how many items are selected and unselected
    public ArrayList<String> minusList = new ArrayList<String>();
    /**
     * After the diff in the submit handler, addList holds pending ids that are not in the current
     * list, and minusList holds current ids that are not pending. Only their sizes are used, as
     * analytics values.
     */
    public ArrayList<String> addList = new ArrayList<String>();

    /**
     * Static, so it outlives fragment instances. A successful submit reports it to analytics and
     * then resets it to 0 through the setter.
     */
    public static int searchedCount = 0;

    public static int getSearchedCount() {
        return searchedCount;
    }

    public static void setSearchedCount(int searchedCount) {
        MyShortCutSelectorFragment.searchedCount = searchedCount;
    }

    public static MyShortCutSelectorFragment newInstance() {
        MyShortCutSelectorFragment myShortCutSelectorFragment = new MyShortCutSelectorFragment();
        return myShortCutSelectorFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_short_cut_selector, null);
    }

    /**
     * Finds views and sets listeners. It then either reloads personalization and builds the list
     * only if that succeeds, or, when isListChanged was restored as true, builds the list at once
     * without a reload.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchView = (SearchView) view.findViewById(R.id.searchView);
        mSearchView.setOnQueryTextListener(mSearchViewOnQueryTextListener);
        mSearchView.setOnCloseListener(mSearchOnCloseListener);

        mLoSearch = view.findViewById(R.id.loSearch);

        mExList = (AnimatedExpandableListView) view.findViewById(R.id.lvList);
        // Returning true consumes the click, so the default expand or collapse does not run and
        // only the animated calls below move the group. Each branch stores a new GroupItem at the
        // position rather than changing the old one.
        mExList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {

                if (mExList.isGroupExpanded(groupPosition)) {
                    GroupItem item = new GroupItem();
                    item.setExpanded(false);
                    groupItem.set(groupPosition, item);
                    mExList.collapseGroupWithAnimation(groupPosition);
                } else {
                    GroupItem item = new GroupItem();
                    item.setExpanded(true);
                    groupItem.set(groupPosition, item);
                    // Longer animation for groups with more forums
                    int wholeCount = ForumTreeManager.getWholeForumCount(getLifecycleActivity(), allgroup.get(groupPosition).getGid());
                    // Example: a group with 30 forums fails the >48 and >36 checks and passes >24,
                    // so it expands over 900 ms. A group with 12 or fewer gets 300 ms.
                    if (wholeCount > 48) {
                        mExList.setDuration(1500);
                    } else if (wholeCount > 36) {
                        mExList.setDuration(1200);
                    } else if (wholeCount > 24) {
                        mExList.setDuration(900);
                    } else if (wholeCount > 12) {
                        mExList.setDuration(600);
                    } else {
                        mExList.setDuration(300);
                    }

                    if (mExList != null) {
                        mExList.expandGroupWithAnimation(groupPosition);
                    }

                    // Posted to run after the expansion call has been handled. Each group has
                    // exactly one child row (the grid), so every expanded group above adds one
                    // flat row. The header's flat position is groupPosition plus that count.
                    // Example: group 3 with groups 0 and 2 expanded scrolls to position 5.
                    mExList.post(new Runnable() {
                        @Override
                        public void run() {
                            numExpandedGroup = 0;
                            for (int i = 0; i < groupPosition; i++) {
                                if (groupItem.get(i).isExpanded()) {
                                    numExpandedGroup++;
                                }
                            }
                            mExList.smoothScrollToPositionFromTop(groupPosition + numExpandedGroup, 0, 200);
                        }
                    });
                }
                return true;
            }
        });

        imgSubmit = (ImageView) view.findViewById(R.id.btnSubmit);
        imgSubmit.setOnClickListener(this);

        imgBack = (ImageView) view.findViewById(R.id.btnBack);
        imgBack.setOnClickListener(this);

        // Only the flag is read here; the saved group list is read later in initUI.
        if (savedInstanceState != null) {
            isListChanged = savedInstanceState.getBoolean("ischange");
        }

        if (!isListChanged) {
            // The wait dialog is closed at the end of the callback on both success and failure. On
            // failure the list gets no adapter and isListChanged stays false.
            AppUtil.showWaitDialog(getLifecycleActivity());
            PersonalizeManager.getInstance(getLifecycleActivity()).reload(getLifecycleActivity(), new PersonalizeManager.Callbacks() {
                @Override
                public void onSyncDone(PersonalizeManager.SyncAction action, boolean success, TStatusWrapper response, VolleyError error) {
                    if (success) {
                        // Runs before populatePendingFidsIfApplicable, so fids from the intent are
                        // added after the pending list has been set up and are not replaced by it.
                        PersonalizeManager.getInstance(getLifecycleActivity()).initPendingSubscriptionList();

                        populatePendingFidsIfApplicable();

                        initUI(savedInstanceState);
                        // Set only after initUI, so a state save before this point still leads to
                        // a reload on recreation.
                        isListChanged = true;
                    } else {
                        TUtil.logError("PersonalizeManager", "onSyncDone FALSE");
                    }
                    AppUtil.closeWaitDialog();
                }
            });
        } else {
            initUI(savedInstanceState);
        }


    }

    /**
     * Reads an ArrayList of fids from the ARGS_PENDING_FIDS intent extra and adds each one to the
     * pending set. With no activity or intent it returns early. A list that AppUtil.isValidList
     * rejects adds nothing. Any exception, such as a ClassCastException from an extra of another
     * type, is logged and swallowed; fids added before the failure stay added.
     */
    private void populatePendingFidsIfApplicable() {
        if (getLifecycleActivity() == null || getLifecycleActivity().getIntent() == null) return;

        try {
            ArrayList<String> pendingFids = (ArrayList<String>) getLifecycleActivity().getIntent().getSerializableExtra("ARGS_PENDING_FIDS");
            if (AppUtil.isValidList(pendingFids)) {
                Iterator<String> i = pendingFids.iterator();
                while (i.hasNext()) {
                    final String fid = i.next();
                    PersonalizeManager.getInstance(getLifecycleActivity()).addFid(fid);
                }
                TUtil.log(TAG, "populatePendingFidsIfApplicable() DONE!");
            }
        } catch (Exception ex) {
            TUtil.printException(ex);
        }
    }

    /**
     * Loads the forum tree, restores or creates the per-group expanded flags, attaches the
     * adapter, and then expands every group that has pending subscriptions. A null tree shows an
     * error dialog instead, whose button finishes the activity, and the list is left without an
     * adapter.
     */
    public final void initUI(Bundle savedInstanceState) {
        allgroup = ForumTreeManager.getAllForumsTree(getLifecycleActivity());
        if (allgroup == null) {
            NWDialog dialog = NWDialog.newInstance(R.string.xd_general_personal_forum_list_load_error, R.drawable.sorry);
            dialog.setCallback(new NWDialog.OnButtonClicked() {
                @Override
                public void onButtonClicked() {
                    getLifecycleActivity().finish();
                }
            });
            dialog.show(getChildFragmentManager(), dialog.getTag());
            return;
        }

        ArrayList<GroupItem> savedGroups = savedInstanceState != null
                ? (ArrayList<GroupItem>) savedInstanceState.getSerializable("groupList") : null;
        if (savedGroups != null && savedGroups.size() == allgroup.size()) {
            // Restored expanded flags replace the list when they match the groups. Otherwise, one
            // collapsed entry is created per group so that set(i, ...) calls elsewhere have a slot.
            groupItem = savedGroups;
        } else {
            for(int i = 0; i < allgroup.size(); i++){
                GroupItem item = new GroupItem();
                item.setExpanded(false);
                groupItem.add(i, item);
            }
        }

        // The adapter keeps a reference to allgroup itself, so adapter positions and groupItem
        // positions refer to the same groups.
        mAdapter = new ForumGroupsAdapter(allgroup);
        mExList.setAdapter(mAdapter);

        //Auto-expand for those that are pending subscribed!
        for(int i = 0; i < allgroup.size(); i++) {
            // Uses plain expandGroup without animation because the list is still being built. The
            // matching flag is stored so later scroll counts include these groups.
            if (PersonalizeManager.getInstance(getLifecycleActivity()).isGidPendingSubscribed(getLifecycleActivity(), allgroup.get(i).getGid())) {
                GroupItem item = new GroupItem();
                mExList.expandGroup(i);
                item.setExpanded(true);
                groupItem.set(i, item);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Pops the search overlay if one is on the child back stack. It then clears the query and
        // the cached fragment, and redraws group rows from the current pending state. Returns
        // false when nothing was popped, so the caller handles back as usual.
        boolean didPop = getChildFragmentManager().popBackStackImmediate();
        if (didPop) {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
            mShortcutSearchFragment = null;

            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Goes through the activity's onBackPressed, so the on-screen back button takes
                // the same path as the hardware back key, including closing the search overlay
                // first.
                if (getLifecycleActivity() != null)
                    getLifecycleActivity().onBackPressed();
                break;
            case R.id.btnSubmit:
                // Closed at the start of the sync callback, whatever the result.
                AppUtil.showWaitDialog(getLifecycleActivity());

                // Keep only the entries that differ between the current and the pending subscription lists
                if (PersonalizeManager.getInstance(getLifecycleActivity()).getSubscriptionList() != null &&
                        PersonalizeManager.getInstance(getLifecycleActivity()).getPendingSubscriptionList() != null) {
                    ArrayList<String> shorterMinusList = new ArrayList<String>();
                    ArrayList<String> shorterAddList = new ArrayList<String>();

                    // Example: with current [a, b] and pending [b, c], b is matched, so after the
                    // removals minusList is [a] and addList is [c]. When either list is null this
                    // diff is skipped and both counts stay as they were.
                    minusList.addAll(PersonalizeManager.getInstance(getLifecycleActivity()).getSubscriptionList());
                    addList.addAll(PersonalizeManager.getInstance(getLifecycleActivity()).getPendingSubscriptionList());

                    for (int i = 0; i < minusList.size(); i++) {
                        for (int j = 0; j < addList.size(); j++) {
                            if (minusList.get(i).equals(addList.get(j))) {
                                shorterMinusList.add(minusList.get(i));
                                shorterAddList.add(addList.get(j));
                                break;
                            }
                        }
                    }
                    // remove(Object) drops the first equal element, so each matched id removes one
                    // occurrence from its list.
                    for (int i = shorterMinusList.size() - 1; i >= 0; i--) {
                        minusList.remove(shorterMinusList.get(i));
                    }
                    for (int i = shorterAddList.size() - 1; i >= 0; i--) {
                        addList.remove(shorterAddList.get(i));
                    }
                }

                // Receives no arguments beyond the activity. The pending state held by
                // PersonalizeManager is what the manager works from, and addList and minusList
                // feed only the analytics call.
                PersonalizeManager.getInstance(getLifecycleActivity()).sync(
                        getLifecycleActivity(),
                        new PersonalizeManager.Callbacks() {
                            @Override
                            public void onSyncDone(PersonalizeManager.SyncAction action, boolean success, final TStatusWrapper response, VolleyError error) {
                                AppUtil.closeWaitDialog();

                                if (success) {
                                    // The callback can arrive after the fragment has left its
                                    // activity. In that case nothing is done, not even the counter
                                    // reset.
                                    if (getLifecycleActivity() != null) {
                                        // The result is set before finishing so the caller
                                        // receives RESULT_OK. The pending list is cleared only
                                        // after a successful sync.
                                        getLifecycleActivity().setResult(Activity.RESULT_OK);
                                        PersonalizeManager.getInstance(getLifecycleActivity()).clearPendingSubscriptionList();
                                        getLifecycleActivity().supportFinishAfterTransition();
                                        GAHelper.log_click_on_sumbit_at_custom_shortcut_event(
                                                getLifecycleActivity(),
                                                addList.size() + "",
                                                minusList.size() + "",
                                                getSearchedCount() + ""
                                        );
                                        setSearchedCount(0);
                                    }
                                } else {
                                    // On failure the activity stays open, and the pending choices
                                    // remain for another try.
                                    AppUtil.showDlg(getLifecycleActivity(),
                                            VolleyErrorHelper.getMessage(error, getLifecycleActivity()));
                                }
                            }
                        }
                );
                break;
        }
    }

    //---------------------------------------------------------------------------------------------------
    //
    // Forum List Layout
    //
    //---------------------------------------------------------------------------------------------------

    public static class GroupItem implements Serializable {
        /**
         * Serializable with one flag, so the whole groupItem list can go into the saved-instance
         * Bundle. A new instance starts as false.
         */
        public boolean isExpanded; //set default is false.

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setExpanded(boolean isExpanded) {
            this.isExpanded = isExpanded;
        }
    }

    /**
     * Stored on each group row through setTag, so a recycled row skips the findViewById calls.
     */
    public class ViewHolder {
        public ImageView imgGid;
        public CheckBox cbFavGid;
        public ImageView imgArrow;
        public TextView tvForumName;
        public TextView tvFavCount;

        public ViewHolder(View v) {
            imgArrow = (ImageView) v.findViewById(R.id.imgArrow);
            imgGid = (ImageView) v.findViewById(R.id.imgGid);
            cbFavGid = (CheckBox) v.findViewById(R.id.cbFavGid);
            tvForumName = (TextView) v.findViewById(R.id.tvForumName);
            tvFavCount = (TextView) v.findViewById(R.id.tvFavCount);
        }
    }

    /**
     * Every group has exactly one child row, a grid of all its forums built in getRealChildView.
     * The group id is always 0, and child data comes from ForumTreeManager rather than getChild.
     */
    public class ForumGroupsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        public ArrayList<TForumGroup> itemList = new ArrayList<TForumGroup>();

        /**
         * Stores the caller's list reference rather than a copy, so it is the same list as the
         * fragment's allgroup.
         */
        public ForumGroupsAdapter(ArrayList list) {
            this.itemList = list;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return ((TForumGroup)itemList.get(groupPosition));
        }

        @Override
        public int getGroupCount() {
            return itemList != null ? itemList.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final String gid = ((TForumGroup)itemList.get(groupPosition)).getGid();
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_short_cut_selector, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The arrow shows only on expanded groups.
            if (isExpanded) {
                holder.imgArrow.setVisibility(View.VISIBLE);
            } else {
                holder.imgArrow.setVisibility(View.GONE);
            }

            holder.tvForumName.setText(ForumTreeManager.getGidNameByGid(getLifecycleActivity(), gid));
            holder.tvFavCount.setText(PersonalizeManager.getInstance(getLifecycleActivity()).getGidPendingSubscribedCountStr(getLifecycleActivity(), gid));
            AppUtil.getIconByGidWithUrl(holder.imgGid, ForumTreeManager.getGidIconUrlByGid(getLifecycleActivity(), gid), gid);

            // A new listener is set on each bind and captures groupPosition and isExpanded from
            // that bind. The notifyDataSetChanged call inside it rebinds the rows, so the captured
            // values are refreshed afterwards.
            holder.cbFavGid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemList != null) {
                        String mGid = itemList.get(groupPosition).getGid();
                        if (mGid != null) {
                            // The star toggles the whole group in the pending set: a group that
                            // counts as pending subscribed is deleted, and otherwise it is added.
                            if (PersonalizeManager.getInstance(getLifecycleActivity()).isGidPendingSubscribed(getLifecycleActivity(), mGid)) {
                                PersonalizeManager.getInstance(getLifecycleActivity()).deleteGid(getLifecycleActivity(), mGid);
                            } else {
                                PersonalizeManager.getInstance(getLifecycleActivity()).addGid(getLifecycleActivity(), mGid);
                            }
                            notifyDataSetChanged();
                            // Starring or unstarring a collapsed group also expands it, using the
                            // same animation and scroll steps as a header click. An expanded group
                            // stays open.
                            if (!isExpanded) {
                                GroupItem item = new GroupItem();
                                item.setExpanded(true);
                                groupItem.set(groupPosition, item);
                                // Longer animation for groups with more forums
                                int wholeCount = ForumTreeManager.getWholeForumCount(getLifecycleActivity(), allgroup.get(groupPosition).getGid());

                                // Same thresholds as the header click. For example, 50 forums
                                // gives 1500 ms and 13 gives 600 ms.
                                if (wholeCount > 48) {
                                    mExList.setDuration(1500);
                                } else if (wholeCount > 36) {
                                    mExList.setDuration(1200);
                                } else if (wholeCount > 24) {
                                    mExList.setDuration(900);
                                } else if (wholeCount > 12) {
                                    mExList.setDuration(600);
                                } else {
                                    mExList.setDuration(300);
                                }

                                if (mExList != null) {
                                    mExList.expandGroupWithAnimation(groupPosition);
                                }

                                // Same flat-position math as the header click: groupPosition plus
                                // the number of expanded groups above it.
                                mExList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        numExpandedGroup = 0;
                                        for (int i = 0; i < groupPosition; i++) {
                                            if (groupItem.get(i).isExpanded()) {
                                                numExpandedGroup++;
                                            }
                                        }
                                        mExList.smoothScrollToPositionFromTop(groupPosition + numExpandedGroup, 0, 200);
                                    }
                                });
                            }
                        }
                    }
                }
            });

            // Checked state, star drawable and name colour all come from the pending state, so a
            // recycled row never keeps the look of its earlier group.
            if (PersonalizeManager.getInstance(getLifecycleActivity()).isGidPendingSubscribed(getLifecycleActivity(), gid)) {
                holder.cbFavGid.setChecked(true);
                holder.cbFavGid.setButtonDrawable(R.drawable.btn_star_on);
                holder.tvForumName.setTextColor(getResources().getColor(R.color.primaryText));
            } else {
                holder.cbFavGid.setChecked(false);
                holder.cbFavGid.setButtonDrawable(R.drawable.btn_star_off);
                holder.tvForumName.setTextColor(getResources().getColor(R.color.text_disabled_grey));
            }

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Always one child, the grid that holds every forum of the group.
            return 1;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            AbsListView gridView;
            if (DeviceUtil.isTablet(getLifecycleActivity())) {
                if (convertView == null) {
                    if (!DeviceUtil.isPortraitMode(getLifecycleActivity())) {
                        gridView = new ExpandableHeightGridView(getLifecycleActivity());
                        gridView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ((ExpandableHeightGridView)gridView).setNumColumns(3);
                        ((ExpandableHeightGridView)gridView).setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                        ((ExpandableHeightGridView)gridView).setVerticalSpacing(TUtil.convertDipToPx(getLifecycleActivity(), 10));
                        ((ExpandableHeightGridView)gridView).setHorizontalSpacing(TUtil.convertDipToPx(getLifecycleActivity(), 40));
                        gridView.setVerticalScrollBarEnabled(false);
                        gridView.setPadding(
                                TUtil.convertDipToPx(getLifecycleActivity(), 150),
                                TUtil.convertDipToPx(getLifecycleActivity(), 30),
                                TUtil.convertDipToPx(getLifecycleActivity(), 150),
                                TUtil.convertDipToPx(getLifecycleActivity(), 30));
                        gridView.setBackgroundColor(getResources().getColor(R.color.bg_daynight2));
                        ((ExpandableHeightGridView)gridView).setExpanded(true);
                        gridView.setSelector(android.R.color.transparent);
                        convertView = gridView;
                    } else {
                        gridView = new ExpandableHeightGridView(getLifecycleActivity());
                        gridView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ((ExpandableHeightGridView)gridView).setNumColumns(3);
                        ((ExpandableHeightGridView)gridView).setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                        ((ExpandableHeightGridView)gridView).setVerticalSpacing(TUtil.convertDipToPx(getLifecycleActivity(), 10));
                        ((ExpandableHeightGridView)gridView).setHorizontalSpacing(TUtil.convertDipToPx(getLifecycleActivity(), 30));
                        gridView.setVerticalScrollBarEnabled(false);
                        gridView.setPadding(
                                TUtil.convertDipToPx(getLifecycleActivity(), 60),
                                TUtil.convertDipToPx(getLifecycleActivity(), 30),
                                TUtil.convertDipToPx(getLifecycleActivity(), 60),
                                TUtil.convertDipToPx(getLifecycleActivity(), 30));
                        gridView.setBackgroundColor(getResources().getColor(R.color.bg_daynight2));
                        ((ExpandableHeightGridView)gridView).setExpanded(true);
                        gridView.setSelector(android.R.color.transparent);
                        convertView = gridView;
                    }
                }
            } else {
                if (convertView == null) {
                    gridView = new ExpandableHeightGridView(getLifecycleActivity());
                    gridView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ((ExpandableHeightGridView)gridView).setNumColumns(2);
                    ((ExpandableHeightGridView)gridView).setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    ((ExpandableHeightGridView)gridView).setVerticalSpacing(TUtil.convertDipToPx(getLifecycleActivity(), 10));
                    ((ExpandableHeightGridView)gridView).setHorizontalSpacing(TUtil.convertDipToPx(getLifecycleActivity(), 20));
                    gridView.setVerticalScrollBarEnabled(false);
                    gridView.setPadding(
                            TUtil.convertDipToPx(getLifecycleActivity(), 30),
                            TUtil.convertDipToPx(getLifecycleActivity(), 10),
                            TUtil.convertDipToPx(getLifecycleActivity(), 30),
                            TUtil.convertDipToPx(getLifecycleActivity(), 10));
                    gridView.setBackgroundColor(getResources().getColor(R.color.bg_daynight2));
                    ((ExpandableHeightGridView)gridView).setExpanded(true);
                    gridView.setSelector(android.R.color.transparent);
                    convertView = gridView;
                }
            }
            // Each bind creates a new ForumListAdapter for the whole forum list of this group.
            // This replaces any adapter the recycled grid had.
            if (convertView instanceof AbsListView) {
                List<TForum> childItemList = ForumTreeManager.getWholeForumByGid(getLifecycleActivity(), itemList.get(groupPosition).getGid());
                mForumAdapter = new ForumListAdapter(getLifecycleActivity(), -1, childItemList);
                ((AbsListView) convertView).setAdapter(mForumAdapter);
                ((AbsListView) convertView).setOnItemClickListener(mChildForumsOnItemClickListener);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable as list items; clicks are handled per forum by the
            // grid's item click listener.
            return false;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * One listener shared by all grids. A forum without view permission shows the rights
         * dialog and is not toggled. Otherwise its fid is toggled in the pending set, and the
         * group adapter is notified so star counts and grid cells redraw.
         */
        public AdapterView.OnItemClickListener mChildForumsOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getAdapter().getItem(position);
                if (object instanceof TForum) {
                    TForum tForum = (TForum) object;
                    if (!ForumTreeManager.checkForumPermission(getLifecycleActivity(),
                            tForum.getFid(),
                            "view")) {
                        ForumUserRightManager.showUserRightDialog(
                                getLifecycleActivity(),
                                tForum.getFid(),
                                ForumUserRightManager.PermType.VIEW,
                                null
                        );
                        return;
                    }

                    if (PersonalizeManager.getInstance(getLifecycleActivity()).isFidPendingSubscribed(tForum.getFid())) {
                        PersonalizeManager.getInstance(getLifecycleActivity()).deleteFid(tForum.getFid());
                    } else {
                        PersonalizeManager.getInstance(getLifecycleActivity()).addFid(tForum.getFid());
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * getView inflates cell_short_cut_selector_forum itself rather than using the resource passed
     * to the constructor.
     */
    public static class ForumListAdapter extends ArrayAdapter<TForum> {
        public final Context mContext;
        public List<TForum> forumList;

        /**
         * Holds the given list as both the ArrayAdapter's data and forumList.
         */
        public ForumListAdapter(@NonNull Context context, int resource, @NonNull List<TForum> list) {
            super(context, resource, list);
            this.forumList = list;
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_short_cut_selector_forum, parent, false);
            }

            final TForum tForum = getItem(position);
            String forumName = tForum.getName();
            TextView view = (TextView) convertView.findViewById(R.id.tvChildForumName);
            // Permission is checked first. A forum without view permission is drawn grey even if
            // its fid is pending, and only permitted forums show the orange pending style.
            if (!ForumTreeManager.checkForumPermission(getContext(), tForum.getFid(), "view")) {
                convertView.setBackgroundResource(R.drawable.bg_round_grey_stroke_darkgreybg);
                view.setTextColor(getContext().getResources().getColor(R.color.text_disabled_grey));
            } else if (PersonalizeManager.getInstance(getContext()).isFidPendingSubscribed(tForum.getFid())) {
                convertView.setBackgroundResource(R.drawable.bg_round_orange_red_big);
                view.setTextColor(getContext().getResources().getColor(R.color.white));
            } else {
                convertView.setBackgroundResource(R.drawable.bg_round_grey_stroke_greybg);
                view.setTextColor(getContext().getResources().getColor(R.color.darkgray));
            }
            view.setText(forumName);
            // On tablets the text is centred both ways; on phones it is centred only vertically.
            view.setGravity(DeviceUtil.isTablet(mContext) ? Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL : Gravity.CENTER_VERTICAL);
            return convertView;
        }
    }

    //---------------------------------------------------------------------------------------------------
    //
    // Search
    //
    //---------------------------------------------------------------------------------------------------

    public SearchView.OnQueryTextListener mSearchViewOnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            TUtil.hideKeyboard(getLifecycleActivity());
            mSearchView.clearFocus();

            FragmentManager fm = getChildFragmentManager();
            if (mShortcutSearchFragment == null) {
                mShortcutSearchFragment = MyShortcutSearchFragment.newInstance(query);
            } else {
                mShortcutSearchFragment.query(query);
            }

            if (fm.getFragments() == null || !fm.getFragments().contains(mShortcutSearchFragment))
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.partial_slide_up_fade_in, R.anim.slide_down, R.anim.slide_up, R.anim.partial_slide_down_fade_out)
                        .replace(R.id.loSearch, mShortcutSearchFragment)
                        .addToBackStack(null)
                        .commit();

            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            AppUtil.isValidStr(newText);
            return false;
        }
    };

    public SearchView.OnCloseListener mSearchOnCloseListener =new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            getChildFragmentManager().popBackStackImmediate();
            mShortcutSearchFragment = null;
            return false;
        }
    };

    //---------------------------------------------------------------------------------------------------
    //
    // Else
    //
    //---------------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the loaded flag and the expanded flags of the groups. initUI reuses the flags only
        // when their count matches the reloaded groups.
        super.onSaveInstanceState(outState);

        outState.putBoolean("ischange", isListChanged);
        outState.putSerializable("groupList", groupItem);
    }
}
