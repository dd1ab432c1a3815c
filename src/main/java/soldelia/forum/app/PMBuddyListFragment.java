/*
 * Lets the user pick buddies from a paged grid, where tapping an avatar toggles a pick and the
 * toolbar select action posts the picks over EventBus. Pages of 25 come from TPhoneService when
 * the grid settles at its last row. Each response is appended to mMyBuddies, the same list the
 * adapter reads, so notifyDataSetChanged redraws it. Buddies passed to newInstance are matched by
 * uid into mSelectedBuddies as pages arrive. The list, picks, limit, scroll position and page go
 * into a bundle held by the view-model helper and come back in onActivityCreated, where saved
 * picks re-enter as the pre-selection.
 */
package soldelia.forum.app;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TBuddyListWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

public class PMBuddyListFragment extends BaseFragment {
    //region Fields
    public static final String TAG = PMBuddyListFragment.class.getSimpleName();
    /**
     * Keys of the bundle written in onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String SAVED_BUDDY_LIST = "SAVED_BUDDY_LIST";
    private static final String SAVED_SELECTED_ITEMS = "SAVED_SELECTED_ITEMS";
    private static final String SAVED_MAX_SELECTION = "SAVED_MAX_SELECTION";
    private static final String SAVED_LAST_POSITION = "SAVED_LAST_POSITION";
    private static final String SAVED_PAGE = "SAVED_PAGE";

    public View mProgressView;

    public Toolbar mToolbar;
    public GridView mGridView;
    public View mEmptyView;
    public BuddyAdapter mAdapter;
    /**
     * Backing list of BuddyAdapter; the adapter gets this same instance, so appending to it and
     * notifying is enough to show a new page.
     */
    public List<TBuddy> mMyBuddies = new ArrayList<>();
    /**
     * The picks that onSelectComplete posts; rows are drawn as picked by uid match against this
     * list, not by object identity.
     */
    public ArrayList<TBuddy> mSelectedBuddies = new ArrayList<>();
    /**
     * May be null; entries are removed as the user deselects them, so later merges do not bring
     * those buddies back.
     */
    public List<TBuddy> mPreSelectedBuddies;
    /**
     * -1 means there is no saved scroll position to restore.
     */
    public int mLastPosition = -1;
    /**
     * Unlimited unless newInstance(list, max) sets a limit; selectPosition refuses additions once
     * the size reaches it.
     */
    public int mMaxSelection = Integer.MAX_VALUE;
    /**
     * 1-based number of the page last requested; the scroll listener raises it before a request
     * and the error path lowers it again.
     */
    public int mPage = 1;
    //endregion

    //region Constructors
    public static PMBuddyListFragment newInstance() {
        return new PMBuddyListFragment();
    }
    /**
     * The list is stored by reference and selectPosition removes entries from it, so the caller's
     * list changes as buddies are deselected.
     */
    public static PMBuddyListFragment newInstance(List<TBuddy> preSelectedBuddies, int maxSelection){
        PMBuddyListFragment pmBuddyListFragment = new PMBuddyListFragment();
        pmBuddyListFragment.setPreSelectedBuddies(preSelectedBuddies);
        pmBuddyListFragment.setMaxSelection(maxSelection);
        return pmBuddyListFragment;
    }
    //endregion

    //region Override Methods
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pm_buddy_list, container, false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar reuses the pick_photo menu; only its action_select item does anything here.
        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.xd_pm_addBuddy));
        mToolbar.inflateMenu(R.menu.pick_photo);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_select){
                    PMBuddyListFragment.this.onSelectComplete();
                }
                return false;
            }
        });
        mProgressView = getView().findViewById(R.id.progressView);
        mEmptyView = getView().findViewById(R.id.emptyView);
        mGridView = (GridView) getView().findViewById(R.id.gvBuddies);
        mGridView.setOnScrollListener(mListOnScrollListener);

        // The view-model bundle is only present after a recreation; on a first start the fields
        // keep their initial values and the first page is fetched.
        initBundleViewModel(this);
        Bundle savedBundle = getSavedBundleFromViewModel();
        if (savedBundle != null){
            // Saved picks are restored as the pre-selection, and mergePreSelection then rebuilds
            // mSelectedBuddies from them against the restored list.
            mMyBuddies = (List<TBuddy>) savedBundle.getSerializable(SAVED_BUDDY_LIST);
            mPreSelectedBuddies = (ArrayList<TBuddy>) savedBundle.getSerializable(SAVED_SELECTED_ITEMS);
            mMaxSelection = savedBundle.getInt(SAVED_MAX_SELECTION);
            mLastPosition = savedBundle.getInt(SAVED_LAST_POSITION, -1);
            // Example: saved with mPage 3 and 50 buddies, 50 <= 2 * 25, so mPage becomes 2 and the
            // next bottom-of-grid idle asks for page 3 again.
            if (savedBundle.containsKey(SAVED_PAGE)){
                mPage = savedBundle.getInt(SAVED_PAGE);
                // A page that was requested but not loaded when saved is requested again by the next scroll.
                if (mPage > 1 && mMyBuddies != null && mMyBuddies.size() <= (mPage - 1) * 25) mPage--;
            }
            mergePreSelection();
        }

        // A non-empty restored list is shown at once without a network call. An empty one starts a
        // fetch, and so does a first start.
        if (mMyBuddies != null && mMyBuddies.size() != 0){
            mAdapter = new BuddyAdapter(getLifecycleActivity(), -1, mMyBuddies);
            mGridView.setAdapter(mAdapter);
        } else {
            getBuddyList();
        }

        // Scroll restoration happens after the adapter is set; on a fetch path the adapter arrives
        // later, so this only helps the restored case.
        if (mLastPosition >= 0){
            mGridView.setSelection(mLastPosition);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are copied into ArrayLists so the bundle holds serializable snapshots.
        Bundle bundle = new Bundle();
        bundle.putSerializable(SAVED_BUDDY_LIST, new ArrayList<>(mMyBuddies));
        bundle.putSerializable(SAVED_SELECTED_ITEMS, new ArrayList<>(mSelectedBuddies));
        bundle.putInt(SAVED_MAX_SELECTION, mMaxSelection);
        // Before onActivityCreated the grid is null, and the stored position is then left out.
        if (mGridView != null){
            mLastPosition = mGridView.getFirstVisiblePosition();
            bundle.putInt(SAVED_LAST_POSITION, mLastPosition);
        }
        bundle.putInt(SAVED_PAGE, mPage);
        saveBundleViewModel(bundle);
    }
    //endregion

    //region Implement Methods
    public final void getBuddyList(){
        // Shows the spinner and requests page mPage with a page size of "25", the same 25 that the
        // paging checks use.
        TUtil.log(TAG, "getBuddyList() page: " + mPage);
        mProgressView.setVisibility(View.VISIBLE);
        TPhoneService.newInstance(this).getMyBuddyList(new Response.Listener<TBuddyListWrapper>() {
                                                           @Override
                                                           public void onResponse(TBuddyListWrapper response) {
                                                               // The spinner is hidden before the early return so a
                                                               // detached fragment or empty response never leaves
                                                               // it showing.
                                                               if (mProgressView != null) mProgressView.setVisibility(View.GONE);
                                                               if (getLifecycleActivity() == null || response == null || response.getBuddyList() == null) return;
                                                               // The page number in the response replaces mPage,
                                                               // with the current mPage passed as the fallback
                                                               // value.
                                                               mPage = NumberUtil.parseInt(response.getBuddyList().getPage(), mPage);
                                                               List<TBuddy> buddies = response.getBuddyList().getBuddies();
                                                               if (AppUtil.isValidList(buddies)){
                                                                   // Appending before merging lets pre-selected buddies
                                                                   // on this page be swapped for their loaded
                                                                   // instances.
                                                                   mMyBuddies.addAll(buddies);
                                                                   mergePreSelection();
                                                                   // The adapter is created on the first non-empty page
                                                                   // only.
                                                                   if (mAdapter == null){
                                                                       mAdapter = new BuddyAdapter(getLifecycleActivity(), -1, mMyBuddies);
                                                                       mGridView.setAdapter(mAdapter);
                                                                   }
                                                                   mAdapter.notifyDataSetChanged();
                                                               } else if (mMyBuddies == null || mMyBuddies.size() < 1){
                                                                       mEmptyView.setVisibility(View.VISIBLE);
                                                               }
                                                           }
                                                       }, new ToastErrorListener(getLifecycleActivity()) {
                                                           @Override
                                                           public boolean handleErrorResponse(VolleyError error) {
                                                               if (mProgressView != null) mProgressView.setVisibility(View.GONE);
                                                               // Undoes the scroll listener's increment so the same
                                                               // page is asked for again. Example: 2 becomes 3, the
                                                               // request fails, and mPage returns to 2.
                                                               if (mPage > 1) mPage--;
                                                               return super.handleErrorResponse(error);
                                                           }
                                                       },
                new StringBuilder().append(mPage).append("").toString(),
                "",
                "25");
    }
    // Replaces pre-selected buddies with the matching instances from the loaded list, keeping unmatched ones
    public final void mergePreSelection(){
        // Each pre-selected entry is first dropped from the picks by equals. Then the loaded buddy
        // with the same uid is added once, or the passed object is kept if that uid is not loaded
        // yet. Running this after each page upgrades entries as pages arrive. Example: a pick
        // living on page 2 stays the passed object after page 1 and becomes the loaded instance
        // after page 2.
        if (mPreSelectedBuddies != null && mMyBuddies != null){
            for (TBuddy preBuddy : mPreSelectedBuddies){
                mSelectedBuddies.remove(preBuddy);
                boolean existInMyBuddies = false;
                for (TBuddy buddy : mMyBuddies){
                    if (preBuddy.getUid().equals(buddy.getUid())){
                        existInMyBuddies = true;
                        if (!mSelectedBuddies.contains(buddy)){
                            mSelectedBuddies.add(buddy);
                        }
                        break;
                    }
                }
                if (!existInMyBuddies){
                    mSelectedBuddies.add(preBuddy);
                }
            }
        }
        TUtil.log(TAG, new StringBuilder().append("mergePreSelection() mSelectedBuddies size: ").append(mSelectedBuddies.size()).toString());
        TUtil.log(TAG, "mergePreSelection() mPreSelectedBuddies size: " + (mPreSelectedBuddies != null ? mPreSelectedBuddies.size() : 0));
    }
    @Override
    public String getScreenName() {
        return null;
    }
    /**
     * onScroll notes that the last item is visible, and onScrollStateChanged acts on that once
     * scrolling stops.
     */
    public AbsListView.OnScrollListener mListOnScrollListener = new AbsListView.OnScrollListener() {
        // Set by onScroll at the bottom, cleared only after a new page is requested.
        boolean isLastRow;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mAdapter != null){
                TUtil.log(TAG, String.format("onScrollStateChanged(): %s, %s, %s <-> %s", isLastRow, mPage, mPage * 25, mAdapter.getCount()));
            }
            if (mAdapter != null && isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                // Another page is fetched only while every page so far came back full. Example:
                // page 2 with 50 items gives 50 <= 50, so page 3 is requested. If page 3 brings 10
                // items, then 75 > 60 and paging stops.
                if (mPage * 25 <= mAdapter.getCount()){
                    mPage++;
                    getBuddyList();
                    // Clearing the flag keeps further idle events from re-requesting until
                    // onScroll sees the bottom again.
                    isLastRow = false;
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The totalItemCount check keeps an empty grid from counting as scrolled to the end.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0)
            {
                TUtil.log(TAG, String.format("onScroll(): isLastRow: %s", isLastRow));
                isLastRow = true;
            }
        }
    };
    //endregion

    //region Inner Class
    public class BuddyAdapter extends ArrayAdapter<TBuddy>{
        public BuddyAdapter(Context context, int resource, List<TBuddy> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Child views are looked up once per inflated cell and cached in its tag for recycled
            // cells.
            if (convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_my_buddy_list, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
                viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.tvLevel = (TextView) convertView.findViewById(R.id.tvLevel);
                viewHolder.imgOnline = (ImageView) convertView.findViewById(R.id.imgOnline);
                viewHolder.imgVipIcon = (ImageView) convertView.findViewById(R.id.imgVipIcon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TBuddy buddy = getItem(position);
            String imageUrl = buddy.getAvatar();
            // Avatar URLs containing "noavatar" use the bundled placeholder instead of a download.
            if (imageUrl != null && !imageUrl.contains("noavatar")){
                ImageUtil.loadImageUrl(viewHolder.imgAvatar, imageUrl, true, R.drawable.noavatar_circle);
            } else {
                viewHolder.imgAvatar.setImageBitmap(ImageUtil.getBitmapFromResources(getContext(), R.drawable.noavatar_circle, false));
            }
            // The checkBox background must be a TransitionDrawable for this cast.
            TransitionDrawable checkBackGround = (TransitionDrawable) viewHolder.checkBox.getBackground();
            boolean toSelect = PMBuddyListFragment.this.isSelected(getItem(position));
            // Comparing with the view's own selected flag runs the transition only when the state
            // changes: 150 ms toward picked, 50 ms back.
            if (viewHolder.checkBox.isSelected() != toSelect){
                viewHolder.checkBox.setSelected(toSelect);
                if (toSelect) {
                    checkBackGround.startTransition(150);
                } else {
                    checkBackGround.reverseTransition(50);
                }
            }
            // Set on every bind so the listener holds this cell's current position; only avatar
            // taps toggle a pick.
            viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PMBuddyListFragment.this.selectPosition(position);
                }
            });
            viewHolder.tvName.setText(buddy.getUsername());
            viewHolder.imgOnline.setImageResource("1".equals(buddy.getOnline()) ? R.drawable.friend_online : R.drawable.friend_offline);
            String grouptitle = buddy.getGrouptitle();
            // Level text is shown only when the group title contains the moderator pattern string,
            // otherwise cleared.
            if (grouptitle != null && grouptitle.contains(getString(R.string.xd_buddylist_patternModerator))){
                viewHolder.tvLevel.setText(grouptitle);
            } else {
                viewHolder.tvLevel.setText("");
            }
            // The icon is visible only for "1"; the null check covers a layout without imgVipIcon.
            if (buddy.getIsVip() != null && viewHolder.imgVipIcon != null){
                if ("1".equals(buddy.getIsVip())){
                    viewHolder.imgVipIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imgVipIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
        public class ViewHolder{
            public ImageView imgAvatar;
            public View checkBox;
            public TextView tvName;
            public TextView tvLevel;
            public ImageView imgOnline;
            public ImageView imgVipIcon;
        }
    }
    /**
     * Toggles the buddy at position. Membership is tested with indexOf, so it relies on the loaded
     * instances that mergePreSelection puts in. Example: with a limit of 3 and 3 picks, a fourth
     * tap shows the dialog and adds nothing.
     */
    private void selectPosition(int position) {
        if (mSelectedBuddies.indexOf(mMyBuddies.get(position)) < 0){
            if (mSelectedBuddies.size() >= mMaxSelection){
                AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_pm_errorReceiverMoreThan, mMaxSelection));
            } else {
                mSelectedBuddies.add(mMyBuddies.get(position));
            }
        } else {
            // The uid is also dropped from the pre-selection so the next page's mergePreSelection
            // does not re-add it.
            mSelectedBuddies.remove(mMyBuddies.get(position));
            if (mPreSelectedBuddies != null){
                for (TBuddy buddy : mPreSelectedBuddies){
                    if (buddy.getUid().equals(mMyBuddies.get(position).getUid())){
                        mPreSelectedBuddies.remove(buddy);
                        // Breaking right after the remove avoids continuing the for-each over a
                        // list just modified, which would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
            TUtil.logError(TAG, String.format("selectPosition(%s) mSelectedBuddies size: %s, mPreSelectedBuddies size: %s", position, mSelectedBuddies.size(), mPreSelectedBuddies != null ? mPreSelectedBuddies.size() : 0));
        }
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Matching by uid lets a pre-selected object that is not yet replaced still mark the cell of
     * the same buddy.
     */
    private boolean isSelected(TBuddy buddy){
        if (mSelectedBuddies != null && buddy != null){
            for (TBuddy selected : mSelectedBuddies){
                if (selected.getUid().equals(buddy.getUid())){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Posts the live mSelectedBuddies list itself, not a copy.
     */
    public void onSelectComplete(){
        EventBus.getDefault().post(new PMBuddyListActivity.PickBuddyCompleteMsg(mSelectedBuddies));
    }
    //endregion

    //region Getter / Setter
    public void setPreSelectedBuddies(List<TBuddy> preSelectedBuddies){
        mPreSelectedBuddies = preSelectedBuddies;
    }
    public void setMaxSelection(int maxSelection){ mMaxSelection = maxSelection; }
    //endregion
}
