/*
 * Shows a ranked list of the members with the most followers: a header cell for the top three and
 * one row for each further member, loaded through TPhoneService into a RecyclerView with
 * pull-to-refresh. updateFragmentView binds the views once per inflated view and calls loadData.
 * Its success listener hands the member list to FollowerRankingAdapter and attaches the adapter;
 * its error listener clears the loading indicators and reports the failure. The adapter splits the
 * list into headerItems and items, with a placeholder at items index 0 standing for the header
 * cell. Two EventBus events, FollowUserAfterLogin and RefreshFollowBtn, look a member up by uid in
 * both lists, either to start a follow action or to update that member's follow state and count;
 * onDestroyView nulls the adapter and RecyclerView that the listeners, scrollToTop and these
 * handlers check.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import soldelia.forum.dto.TFollowSectionItem;
import soldelia.forum.dto.TTopFollowersMemberWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.UserFollowingManager;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.RankingFollowersScrollToTopRunnable;

public class RankingFollowersFragment extends HomeListBaseFragment {

    /**
     * Screen label passed to click logging in the adapter, and to followBtnClick when a follow is
     * started from a FollowUserAfterLogin event.
     */
    public static final String GA_SCREEN_NAME_TOP_RANKING_FOLLOWER = "Top Ranking Follower";
    private static final String TAG = "RankingFollowersFragmen";
    /**
     * Source label for member-info click logging; getScreenName returns it as well.
     */
    public static final String GA_FROM = "top_ranking_follower";

    /**
     * Created on the first non-empty response and reused by later refreshes. onDestroyView sets it
     * back to null, and the event handlers and scrollToTop return early while it is null.
     */
    public FollowerRankingAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Assigned a LinearLayoutManager in updateFragmentView; scrollToTop casts it back to that type
     * to scroll with an offset.
     */
    public RecyclerView.LayoutManager layoutManager;
    public View progressView;
    public SwipeRefreshLayout refreshLayout;

    public static RankingFollowersFragment newInstance() {
        return new RankingFollowersFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clearing the flag makes the next updateFragmentView bind against this newly inflated
        // view instead of keeping the bindings from an earlier one.
        setIsContentViewInitialized(false);
        return inflater.inflate(R.layout.fragment_ranking_followers, container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the one-time setup now that the view exists and the activity is attached.
        updateFragmentView();
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter and detaching it from the RecyclerView lets both be released along
        // with the view. The null recyclerView then makes a late network response return at once,
        // and the null adapter makes scrollToTop and the event handlers do nothing.
        adapter = null;
        if( recyclerView != null ){
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void updateFragmentView() {
        // The flag limits setup to once per inflated view, so repeated calls add no second scroll
        // listener and start no second load.
        if( !isContentViewInitialized() ) {
            setIsContentViewInitialized(true);
            if (getLifecycleActivity() == null || getView() == null) {
                return;
            }

            recyclerView = getView().findViewById(R.id.rvFollowerRanking);
            layoutManager = new LinearLayoutManager(getContext());
            progressView = getView().findViewById(R.id.progressView);
            refreshLayout = getView().findViewById(R.id.swipeLayout);

            recyclerView.setLayoutManager(layoutManager);
            RecyclerViewOnFlingHelper.createHelper(recyclerView);

            if (Feature.ENABLE_LOG_HOME_GO_TO_TOP && getView() != null) {
                if (recyclerView != null) {
                    RecyclerView.OnScrollListener onScrollListener = createOverlayBubbleOnScrollListener();
                    recyclerView.addOnScrollListener(onScrollListener);
                }
            }

            // A pull-to-refresh runs the same load as the first display. loadData sees the swipe
            // indicator already spinning and does not also show progressView.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }
            });
            loadData();
        }
    }

    /**
     * Shows progressView only for loads that a swipe did not start, so a pull-to-refresh shows
     * just the swipe indicator. Both listeners hide progressView and stop the refresh when the
     * request ends.
     */
    public final void loadData(){
        if( !refreshLayout.isRefreshing() ) {
            progressView.setVisibility(View.VISIBLE);
        }
        // The service is created with this fragment, and the result arrives on the listener from
        // getSuccessListener or from getErrorListener.
        TPhoneService.newInstance(this).getTopFollowersMemberList(getSuccessListener(), getErrorListener());
    }

    public Response.ErrorListener getErrorListener() {
        return new ToastErrorListener(getLifecycleActivity()) {
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                // Indicators are reset only while the fragment still has its activity and view,
                // because these fields belong to that view.
                if( getLifecycleActivity() != null && getView() != null ) {
                    refreshLayout.setRefreshing(false);
                    progressView.setVisibility(View.GONE);
                }

                // If ToastErrorListener's own handling reports the error as handled, nothing more
                // is shown; otherwise a dialog with VolleyErrorHelper's message follows. Every
                // branch returns true.
                if (super.handleErrorResponse(error)) {
                    return true;
                }
                if( getLifecycleActivity() != null ) {
                    String msg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                    AppUtil.showDlg(getLifecycleActivity(), msg);
                }
                return true;
            }
        };
    }

    public Response.Listener<TTopFollowersMemberWrapper> getSuccessListener() {
        return new Response.Listener<TTopFollowersMemberWrapper>() {
            @Override
            public void onResponse(TTopFollowersMemberWrapper res) {
                // The response can arrive after the fragment has left its activity or lost its
                // view. Every later call needs both.
                if (getLifecycleActivity() == null || recyclerView == null) {
                    return;
                }
                if( getLifecycleActivity() != null && getView() != null ) {
                    refreshLayout.setRefreshing(false);
                    progressView.setVisibility(View.GONE);
                }

                // Only a non-empty list replaces the adapter's data. A null response or an empty
                // list shows a no-data Snackbar and leaves any rows already attached in place.
                if (res != null
                        && res.getListTopFollowersMember() != null && res.getListTopFollowersMember().size() != 0) {
                    if (adapter == null) {
                        adapter = new FollowerRankingAdapter(getLifecycleActivity());
                    }
                    // setData does not notify observers itself; the setAdapter call below makes
                    // the RecyclerView rebind every position from the new lists.
                    adapter.setData(res.getListTopFollowersMember());
                    recyclerView.setAdapter(adapter);
                    // Logs the screen view under the index of the "hotrank" tab, the same type
                    // that getTabType returns.
                    GAHelper.log_Home_Tab_Screen_View(getLifecycleActivity(), "hotrankfollower", HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("hotrank"));
                }
                else {
                    Snackbar.make(recyclerView, getString(R.string.xd_general_noData), Snackbar.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public String getScreenName() {
        return GA_FROM;
    }

    @Override
    public String getTabType() {
        return "hotrank";
    }

    /**
     * Forwards to the parent when it is a RankingFragment, and does nothing under any other parent
     * or under none.
     */
    @Override
    public void hideOverlayBubble() {
        if( getParentFragment() != null && getParentFragment() instanceof RankingFragment ) {
            ((RankingFragment) getParentFragment()).hideOverlayBubble();
        }
    }

    /**
     * Same forwarding rule as hideOverlayBubble.
     */
    @Override
    public void showOverlayBubble() {
        if( getParentFragment() != null && getParentFragment() instanceof RankingFragment ) {
            ((RankingFragment) getParentFragment()).showOverlayBubble();
        }
    }

    @Override
    public int getViewMode() {
        return 1;
    }

    @Override
    public void generalLog_ReadStart() {

    }

    @Override
    public void generalLog_ReadStop() {
    }

    @Override
    public void scrollToTop() {
        // There is nothing to scroll before the first successful load, or after onDestroyView has
        // cleared the fields.
        if( recyclerView == null || adapter == null || layoutManager == null  ) {
            return;
        }
        LinearLayoutManager someLayout = (LinearLayoutManager) layoutManager;
        // Jumps straight to position 1, the first row after the header, then queues a
        // RankingFollowersScrollToTopRunnable built with this fragment to run 100 ms later on the
        // RecyclerView.
        someLayout.scrollToPositionWithOffset(1,0);
        recyclerView.postDelayed(new RankingFollowersScrollToTopRunnable(RankingFollowersFragment.this), 100);
        if( getLifecycleActivity() != null ) {
            GAHelper.log_click_on_home_tab_go_to_top(getLifecycleActivity(), "hotrankfollower", HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("group_hottopic"));
        }

    }

    /**
     * Adapter for a list made of one header and then rows. Position 0 renders the top three
     * members from headerItems, and each later position renders the entry of items at the same
     * index. The context is held through a WeakReference, and the click listeners check it for
     * null before they act.
     */
    public static class FollowerRankingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public WeakReference<Context> context;
        /**
         * Index 0 holds a placeholder with no member data, so that each index in items matches its
         * adapter position; members from the fourth on start at index 1.
         */
        public List<TFollowSectionItem> items;
        /**
         * The first three members from the last setData call, shown in the header cell.
         */
        public List<TFollowSectionItem> headerItems;

        public FollowerRankingAdapter(Context context){
            this.context = new WeakReference<>(context);
        }

        // the first three members go to the header, the rest follow a placeholder item at position 0
        public void setData(ArrayList<TFollowSectionItem> items){
            // The first call creates both lists; later calls empty and refill the same lists and
            // put a fresh placeholder back at index 0.
            if( this.items == null ) {
                this.items = new ArrayList<>();
                this.items.add(new TFollowSectionItem());
                this.headerItems = new ArrayList<>();
            }else{
                this.items.clear();
                this.items.add(new TFollowSectionItem());
                this.headerItems.clear();
            }
            // Example: ten members leave headerItems with members 1 to 3 and items with 8 entries,
            // the placeholder followed by members 4 to 10. Two members leave headerItems with two
            // entries and items with only the placeholder.
            for(int i=0; i<items.size(); i++){
                if( i < 3 ) {
                    this.headerItems.add(items.get(i));
                }else {
                    this.items.add(items.get(i));
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the header cell and 1 is a member row; onCreateViewHolder chooses the
            // layout by this value.
            if( position == 0 ){
                return 0;
            }

            return 1;
        }

        @Override
        public int getItemCount() {
            // The count includes the placeholder, so the header takes one position: ten members
            // give 8, the header plus seven rows.
            return AppUtil.isValidList(items) ? items.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if( viewType == 0 ) {
                View v = LayoutInflater.from(context.get()).inflate(R.layout.cell_ranking_follower_header, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder(v);
                return holder;
            }

            View v = LayoutInflater.from(context.get()).inflate(R.layout.cell_ranking_follower, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // At position 0 this reads the placeholder, which only has to be non-null; the header
            // content comes from headerItems.
            final TFollowSectionItem item = items.get(position);
            if( item == null || holder == null ) {
                return;
            }
            if( position == 0 ){
                updateHeaderView((HeaderViewHolder) holder);
            }else {
                // Stays empty while nobody is logged in. It is compared with each row's uid to
                // hide the follow button on the viewer's own row.
                String myUid = "";
                if (MemberManager.getInstance(context.get()).isLogin()) {
                    myUid = MemberManager.getInstance(context.get()).getMember()
                            .getUid();
                }

                final ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.container.getRootView().setVisibility(View.VISIBLE);
                // Position p shows rank p + 3 because three members sit in the header at position
                // 0: position 1 holds the fourth member and shows "4".
                viewHolder.row.setText(String.valueOf(position + 3));
                // Clearing the bitmap before the load keeps a recycled holder from showing the
                // previous member's avatar while the new image loads.
                viewHolder.avatar.setImageBitmap(null);

                // Listeners are attached again on every bind and capture this position's item, so
                // a recycled holder acts on the member it now shows. The context is cast to
                // ContentActivity when clicked.
                viewHolder.userInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( context.get() == null ) {
                            return;
                        }
                        GAHelper.log_click_on_view_member_info_event(context.get(), GA_SCREEN_NAME_TOP_RANKING_FOLLOWER, GA_FROM);
                        NaviManager.viewUserProfile((ContentActivity) context.get(), item.getUid(), item.getAvatar(), viewHolder.avatar);
                    }
                });

                ImageUtil.loadImageUrl(viewHolder.avatar, item.getAvatar(),
                        true, R.drawable.noavatar_circle);
                viewHolder.username.setText(item.getUsername());
                // getTotalFollows must hold a string that parses as a long. "%,d" adds the
                // locale's grouping, so 12345 shows as "12,345" in an English locale.
                viewHolder.follower.setText(String.format(Locale.getDefault(), "%,d", Long.parseLong(item.getTotalFollows())));
                viewHolder.fidLabel.setText(item.getActiveFname());

                // The viewer's own row hides the follow button with GONE. Other rows style it by
                // isFollowing: followed members get the followed background and white text, the
                // rest get the normal background and green text.
                if (myUid.equals(item.getUid())) {
                    viewHolder.btnFollow.setVisibility(View.GONE);
                } else {

                    viewHolder.btnFollow.setVisibility(View.VISIBLE);
                    viewHolder.btnFollow.setText(item.isFollowing() ? context.get().getString(R.string.xd_follow_already_following_action_title) : context.get().getString(R.string.xd_follow_following_title));
                    viewHolder.btnFollow.setBackgroundResource(item.isFollowing() ? R.drawable.btn_followed_header : R.drawable.btn_follow_normal);
                    viewHolder.btnFollow.setTextColor(ContextCompat.getColor(context.get(), item.isFollowing() ? R.color.white : R.color.user_following_btn_green));

                    viewHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if( context.get() == null ) {
                                return;
                            }
                            // Passes the member's current isFollowing value, the button view and
                            // the list label to the follow manager.
                            UserFollowingManager.getInstance(context.get()).followBtnClick((ContentActivity) context.get(), item.getUid(), item
                                    .getUsername(), item.isFollowing(), "Top Ranking Follower List", viewHolder.btnFollow);
                        }
                    });
                }
            }
        }

        @Override
        public void onBindViewHolder (RecyclerView.ViewHolder holder, int position, List < Object > payloads){
            // Empty payloads mean a full bind. With a payload, position 0 redraws the whole header
            // from headerItems, and a row updates only its follow button and count from the
            // payload item.
            if( payloads.isEmpty() ){
                onBindViewHolder(holder, position);
            }else if( position == 0 ){
                updateHeaderView((HeaderViewHolder) holder);
            }else {

                // The first payload is taken as the changed member. The fragment's
                // RefreshFollowBtn handler sends a payload for header changes and none for row
                // changes.
                TFollowSectionItem item = (TFollowSectionItem) payloads.get(0);
                ViewHolder viewHolder = (ViewHolder) holder;

                viewHolder.btnFollow.setText(item.isFollowing() ? context.get().getString(R.string.xd_follow_already_following_action_title) : context.get().getString(R.string.xd_follow_following_title));
                viewHolder.btnFollow.setBackgroundResource(item.isFollowing() ? R.drawable.btn_followed_header : R.drawable.btn_follow_normal);
                viewHolder.btnFollow.setTextColor(ContextCompat.getColor(context.get(), item.isFollowing() ? R.color.white : R.color.user_following_btn_green));
                viewHolder.follower.setText(item.getTotalFollows());
            }
        }

        /**
         * Reads headerItems at indices 0 to 2, so at least three header members must be present.
         */
        public final void updateHeaderView(final HeaderViewHolder holder){
            final TFollowSectionItem firstItem = headerItems.get(0);
            final TFollowSectionItem secondItem = headerItems.get(1);
            final TFollowSectionItem thirdItem = headerItems.get(2);

            String myUid = "";
            // Same empty-uid rule as the rows, but here the viewer's own button becomes INVISIBLE
            // instead of GONE and loses its listener, so the slot keeps its layout space.
            if( MemberManager.getInstance(context.get()).isLogin() ){
                myUid = MemberManager.getInstance(context.get()).getMember().getUid();
            }

            //render top 3
            holder.firstAvatar.setImageBitmap(null);
            ImageUtil.loadImageUrl(holder.firstAvatar, firstItem.getAvatar(), true, R.drawable.noavatar_circle);
            holder.firstAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( context.get() == null ) {
                        return;
                    }
                    GAHelper.log_click_on_view_member_info_event(context.get(), GA_SCREEN_NAME_TOP_RANKING_FOLLOWER, GA_FROM);

                    NaviManager.viewUserProfile((ContentActivity) context.get(), firstItem.getUid(), firstItem.getAvatar(), holder.firstAvatar);
                }
            });
            // Same long parsing and locale grouping as the rows.
            holder.firstFollower.setText(String.format(Locale.getDefault(), "%,d", Long.parseLong(firstItem.getTotalFollows())));
            holder.firstFidLabel.setText(firstItem.getActiveFname());
            if( myUid.equals(firstItem.getUid()) ) {
                holder.firstFollowBtn.setVisibility(View.INVISIBLE);
                holder.firstFollowBtn.setOnClickListener(null);
            }else{
                holder.firstFollowBtn.setText(firstItem.isFollowing() ? context.get().getString(R.string.xd_follow_already_following_action_title) : context.get().getString(R.string.xd_follow_following_title));
                holder.firstFollowBtn.setVisibility(View.VISIBLE);
                // When the member is not followed, header buttons use the header background
                // instead of the row one, and their text color is left as the layout sets it.
                holder.firstFollowBtn.setBackgroundResource(firstItem.isFollowing() ? R.drawable.btn_followed_header : R.drawable.btn_follow_header);
                holder.firstFollowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( context.get() == null ) {
                            return;
                        }
                        UserFollowingManager.getInstance(context.get()).followBtnClick((ContentActivity) context.get(), firstItem.getUid(), firstItem
                                .getUsername(), firstItem.isFollowing(), "Top Ranking Follower List", holder.firstFollowBtn);
                    }
                });
            }
            holder.firstUsername.setText(firstItem.getUsername());

            holder.secondAvatar.setImageBitmap(null);
            holder.secondAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( context.get() == null ) {
                        return;
                    }
                    GAHelper.log_click_on_view_member_info_event(context.get(), GA_SCREEN_NAME_TOP_RANKING_FOLLOWER, GA_FROM);

                    NaviManager.viewUserProfile((ContentActivity) context.get(), secondItem.getUid(), secondItem.getAvatar(), holder.secondAvatar);
                }
            });
            ImageUtil.loadImageUrl(holder.secondAvatar, secondItem.getAvatar(), true, R.drawable.noavatar_circle);
            holder.secondFollower.setText(String.format(Locale.getDefault(), "%,d", Long.parseLong(secondItem.getTotalFollows())));
            holder.secondFidLabel.setText(secondItem.getActiveFname());
            if( myUid.equals(secondItem.getUid()) ) {
                holder.secondFollowBtn.setVisibility(View.INVISIBLE);
                holder.secondFollowBtn.setOnClickListener(null);
            }else{
                holder.secondFollowBtn.setVisibility(View.VISIBLE);
                holder.secondFollowBtn.setText(secondItem.isFollowing() ? context.get().getString(R.string.xd_follow_already_following_action_title) : context.get().getString(R.string.xd_follow_following_title));
                holder.secondFollowBtn.setBackgroundResource(secondItem.isFollowing() ? R.drawable.btn_followed_header : R.drawable.btn_follow_header);
                holder.secondFollowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( context.get() == null ) {
                            return;
                        }
                        GAHelper.log_click_on_view_member_info_event(context.get(), GA_SCREEN_NAME_TOP_RANKING_FOLLOWER, GA_FROM);
                        UserFollowingManager.getInstance(context.get()).followBtnClick((ContentActivity) context.get(), secondItem.getUid(), secondItem
                                .getUsername(), secondItem.isFollowing(), "Top Ranking Follower List", holder.secondFollowBtn);
                    }
                });
            }
            holder.secondUsername.setText(secondItem.getUsername());
            // The second and third slots write their rank as text; the first slot's rank view is
            // an ImageView and gets no text.
            holder.secondRow.setText("2");

            holder.thirdAvatar.setImageBitmap(null);
            holder.thirdAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( context.get() == null ) {
                        return;
                    }
                    GAHelper.log_click_on_view_member_info_event(context.get(), GA_SCREEN_NAME_TOP_RANKING_FOLLOWER, GA_FROM);

                    NaviManager.viewUserProfile((ContentActivity) context.get(), thirdItem.getUid(), thirdItem.getAvatar(), holder.thirdAvatar);
                }
            });
            ImageUtil.loadImageUrl(holder.thirdAvatar, thirdItem.getAvatar(), true, R.drawable.noavatar_circle);
            holder.thirdFollower.setText(String.format(Locale.getDefault(), "%,d", Long.parseLong(thirdItem.getTotalFollows())));
            holder.thirdFidLabel.setText(thirdItem.getActiveFname());
            if( myUid.equals(thirdItem.getUid()) ) {
                holder.thirdFollowBtn.setVisibility(View.INVISIBLE);
                holder.thirdFollowBtn.setOnClickListener(null);
            }else{
                holder.thirdFollowBtn.setVisibility(View.VISIBLE);
                holder.thirdFollowBtn.setText(thirdItem.isFollowing() ? context.get().getString(R.string.xd_follow_already_following_action_title) : context.get().getString(R.string.xd_follow_following_title));
                holder.thirdFollowBtn.setBackgroundResource(thirdItem.isFollowing() ? R.drawable.btn_followed_header : R.drawable.btn_follow_header);
                holder.thirdFollowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( context.get() == null ) {
                            return;
                        }
                        UserFollowingManager.getInstance(context.get()).followBtnClick((ContentActivity) context.get(), thirdItem.getUid(), thirdItem
                                .getUsername(), thirdItem.isFollowing(), "Top Ranking Follower List", holder.thirdFollowBtn);
                    }
                });
            }
            holder.thirdUsername.setText(thirdItem.getUsername());
            holder.thirdRow.setText("3");
        }

        /**
         * Holder for a member row, with its views looked up once from cell_ranking_follower.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            public TextView row;
            /**
             * Click target that opens the member's profile.
             */
            public View userInfo;
            public View container;
            public TextView username;
            public TextView btnFollow;
            public TextView follower;
            public ImageView avatar;
            public TextView fidLabel;

            public ViewHolder(View v) {
                super(v);

                userInfo = v.findViewById(R.id.llUserInfo);
                container = v.findViewById(R.id.rlContainer);
                row = (TextView) v.findViewById(R.id.tvRow);
                avatar = v.findViewById(R.id.imgAvatar);
                username = (TextView) v.findViewById(R.id.tvUsername);
                follower = (TextView) v.findViewById(R.id.tvFollower);
                btnFollow = (TextView) v.findViewById(R.id.btnFollow);
                fidLabel = (TextView) v.findViewById(R.id.tvFidLabel);
            }
        }

        /**
         * Holder for the header cell. The three containers use the same child ids, so each lookup
         * is scoped to its own container.
         */
        public static class HeaderViewHolder extends RecyclerView.ViewHolder {

            public View firstContainer;
            public View secondContainer;
            public View thirdContainer;

            public ImageView firstAvatar;
            /**
             * For the same id, the first slot holds an ImageView while the second and third hold
             * TextViews.
             */
            public ImageView firstRow;
            public TextView firstUsername;
            public TextView firstFollower;
            public TextView firstFollowBtn;
            public TextView firstFidLabel;

            public ImageView secondAvatar;
            public TextView secondRow;
            public TextView secondUsername;
            public TextView secondFollower;
            public TextView secondFollowBtn;
            public TextView secondFidLabel;

            public ImageView thirdAvatar;
            public TextView thirdRow;
            public TextView thirdUsername;
            public TextView thirdFollower;
            public TextView thirdFollowBtn;
            public TextView thirdFidLabel;

            public HeaderViewHolder(View v) {
                super(v);
                new WeakReference<Context>(v.getContext());

                firstContainer = v.findViewById(R.id.followerRankingFirstContainer);
                secondContainer = v.findViewById(R.id.followerRankingSecondContainer);
                thirdContainer = v.findViewById(R.id.followerRankingThirdContainer);

                firstAvatar = (ImageView) firstContainer.findViewById(R.id.imgAvatar);
                firstRow = (ImageView) firstContainer.findViewById(R.id.imgRow);
                firstUsername = (TextView) firstContainer.findViewById(R.id.tvUsername);
                firstFollower = (TextView) firstContainer.findViewById(R.id.tvFollower);
                firstFollowBtn = (TextView)firstContainer.findViewById(R.id.btnFollow);
                firstFidLabel = (TextView) firstContainer.findViewById(R.id.tvFidLabel);

                secondAvatar = (ImageView) secondContainer.findViewById(R.id.imgAvatar);
                secondRow = (TextView) secondContainer.findViewById(R.id.imgRow);
                secondUsername = (TextView)secondContainer.findViewById(R.id.tvUsername);
                secondFollower = (TextView)secondContainer.findViewById(R.id.tvFollower);
                secondFollowBtn = (TextView)secondContainer.findViewById(R.id.btnFollow);
                secondFidLabel = (TextView) secondContainer.findViewById(R.id.tvFidLabel);

                thirdAvatar = (ImageView) thirdContainer.findViewById(R.id.imgAvatar);
                thirdRow = (TextView) thirdContainer.findViewById(R.id.imgRow);
                thirdUsername = (TextView)thirdContainer.findViewById(R.id.tvUsername);
                thirdFollower = (TextView)thirdContainer.findViewById(R.id.tvFollower);
                thirdFollowBtn = (TextView)thirdContainer.findViewById(R.id.btnFollow);
                thirdFidLabel = (TextView) thirdContainer.findViewById(R.id.tvFidLabel);
            }
        }
    }

    /**
     * Sticky EventBus event that names the uid of a member to follow; the matching
     * onEventMainThread handles it.
     */
    public static class FollowUserAfterLogin {
        public String uid;
        public FollowUserAfterLogin(String uid) {
            this.uid = uid;
        }
    }

    /**
     * Looks the uid up in headerItems, then in items, and starts a follow action for that member
     * with its current follow state, passing the fragment's root view.
     */
    public void onEventMainThread(FollowUserAfterLogin msg) {
        TUtil.log(TAG, String.format("onEventMainThread(FollowUserAfterLogin) msg: %s)", GsonHelper.getGson().toJson(msg)));
        // The sticky event is removed only after this check, so one that arrives before the first
        // load stays stored in the bus.
        if( msg == null || msg.uid == null || adapter == null ) {
            Log.e(TAG, "onEventMainThread: event null");
            return;
        }

        EventBus.getDefault().removeStickyEvent(msg);

        // Once removed, the event is gone for good if the activity or view is missing here.
        if( getLifecycleActivity() == null || getView() == null ) {
            Log.e(TAG, "onEventMainThread: activity || view is null");
            return;
        }

        TFollowSectionItem targetFollow = null;

        // The header is searched first, and the first matching uid ends the search.
        for(int i=0; i<adapter.headerItems.size(); i++) {
            TFollowSectionItem followItem = adapter.headerItems.get(i);
            if( followItem == null ) {
                continue;
            }

            if( msg.uid.equals(followItem.getUid()) ) {
                targetFollow = followItem;
                break;
            }
        }

        if( targetFollow == null ) {
            // The placeholder at index 0 is compared as well; it carries no member data.
            for (int i = 0; i < adapter.items.size(); i++) {
                TFollowSectionItem followItem = adapter.items.get(i);
                if (followItem == null) {
                    continue;
                }

                if (msg.uid.equals(followItem.getUid())) {
                    targetFollow = followItem;
                    break;
                }
            }
        }

        if( targetFollow == null ) {
            Log.e(TAG, "onEventMainThread: uid not in list");
            return;
        }

        // Passes the member's current follow state, the screen label, and empty strings for the
        // last two arguments.
        UserFollowingManager.getInstance(getContext()).followBtnClick(
                getLifecycleActivity(),
                msg.uid,
                targetFollow.getUsername(),
                targetFollow.isFollowing(),
                GA_SCREEN_NAME_TOP_RANKING_FOLLOWER,
                getView(),
                "",
                ""
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky also delivers stored sticky events to both handlers right away; the
        // isRegistered check prevents a second registration on later resumes.
        if( !EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    /**
     * Sticky event that carries a member uid and that member's new follow state.
     */
    public static class RefreshFollowBtn{
        public String uid;
        public boolean isFollowed;

        public RefreshFollowBtn(boolean isFollowed, String uid){
            this.uid = uid;
            this.isFollowed = isFollowed;
        }
    }

    public void onEventMainThread(RefreshFollowBtn msg) {
        // Removed by class before any check, so the stored event is cleared even when the fragment
        // cannot apply it.
        EventBus.getDefault().removeStickyEvent(RefreshFollowBtn.class);
        if (getLifecycleActivity() == null) {
            return;
        }

        if (msg != null && adapter != null) {
            String uid = msg.uid;
            boolean isFollowed = msg.isFollowed;

            // The first match in headerItems, or else in items, is updated and the method returns,
            // so a uid found in both lists changes only the header copy.
            for(int i=0; i<adapter.headerItems.size(); i++){
                if( uid != null && uid.equals(adapter.headerItems.get(i).getUid())  ) {
                    // isFollow is stored as "1" or "0", and the follower count moves up or down by
                    // one through the item's own methods.
                    adapter.headerItems.get(i).setIsFollow(!isFollowed ? "0" : "1");
                    if (isFollowed) {
                        adapter.headerItems.get(i).increasementTotalFollowers();
                    } else {
                        adapter.headerItems.get(i).decreaseTotalTotalFollowers();
                    }
                    // Sends the member as a payload for position 0, which redraws the header
                    // through updateHeaderView.
                    adapter.notifyItemChanged(0, adapter.headerItems.get(i));
                    return;
                }
            }

            for (int i = 0; i < adapter.items.size(); i++) {
                if( uid != null && uid.equals(adapter.items.get(i).getUid()) ) {
                    adapter.items.get(i).setIsFollow(!isFollowed ? "0" : "1");
                    if (isFollowed) {
                        adapter.items.get(i).increasementTotalFollowers();
                    } else {
                        adapter.items.get(i).decreaseTotalTotalFollowers();
                    }
                    // Index i in items equals the adapter position because of the placeholder at
                    // index 0; without a payload this becomes a full bind of that row.
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }
}
