/*
 * Shows a searchable list of users the current user can tag, and hands the chosen user back
 * through EventBus. onViewCreated reads the launch arguments, binds the views, loads the
 * unfiltered list with an empty keyword, and listens to the SearchView. Each text change goes
 * through requestSearchTips, which either reuses a per-keyword result from cacheSearchList or
 * schedules a delayed request through pendingToCallApi and apiGetUserListRunnable. apiGetUserList
 * stores each response and swaps userNameTagList, which UserTagAdapter reads directly. Tapping a
 * row stores it in userTag_forReturn and presses back, and onStop then posts a sticky
 * ReplaceUserNameTagMsg carrying cursorStart and that pick.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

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
import java.util.HashMap;

import soldelia.forum.dto.TConfigSetting;
import soldelia.forum.dto.TUserNameTag;
import soldelia.forum.dto.TUserNameTagWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

public class UserNameTagFragment extends BaseFragment implements View.OnClickListener  {
    public static final String TAG = UserNameTagFragment.class.getSimpleName();

    /**
     * These argument keys hold the same text as the literal keys written in newInstance, so the
     * bundle written there is read back here.
     */
    private final String KEY_CURSOR_START = "KEY_CURSOR_START";
    private final String KEY_FID = "KEY_FID";
    private final String KEY_TID = "KEY_TID";
    private final String KEY_GA_FROM = "KEY_GA_FROM";
    private final String KEY_UID_LIST = "KEY_UID_LIST";


    /**
     * Sent back unchanged in onStop when a user was picked, and raised by one when the screen is
     * left without a pick.
     */
    public int cursorStart = 0;
    public String fid = null;
    public String tid = null;
    public String ga_from = null;            //viewing screen
    public String mGid = null;


    public LinearLayout root;
    public TextView tvCancel;
    public SearchView etSearch;
    public TextView tvEmpty;
    public PagingRecyclerView rvUserList;

    public UserTagAdapter mUserTagAdapter;


    public ArrayList<TUserNameTag> userNameTagList = new ArrayList<>();
    public TUserNameTag userTag_forReturn = null;


    /**
     * Keyword to result list. Entries are added only in apiGetUserList and removed when the
     * keyword shrinks; onStop clears the whole map. The empty keyword holds the initial unfiltered
     * list.
     */
    public HashMap<String, ArrayList<TUserNameTag>> cacheSearchList = new HashMap<>();     //cacheKey=keyword
    /**
     * Trimmed, lower-cased text of the previous query, compared with each new query to tell
     * whether it grew, shrank or stayed the same.
     */
    public String last_keyword = "";

    public Handler mHandler;
    /**
     * Debounce delay in ms from the config setting; a negative value means it has not been found
     * yet, so the lookup is retried on the next call.
     */
    public int mSearchTimeInterval = -1;       //not loaded yet

    public String uidList = "";


    /**
     * Builds the fragment with an argument bundle. With a null msg the bundle stays empty and
     * every field keeps its default.
     */
    public static UserNameTagFragment newInstance(PostReactBaseFragment.GoToTagUserFragmentMsg msg){
        Bundle bundle = new Bundle();
        UserNameTagFragment mFragment = new UserNameTagFragment();

        if(msg != null) {

            //把資料放入 bundle
            bundle.putInt("KEY_CURSOR_START", msg.cursorStart);
            bundle.putString("KEY_FID", msg.fid);
            bundle.putString("KEY_TID", msg.tid);
            bundle.putString("KEY_GA_FROM", msg.ga_from);
            bundle.putString("KEY_UID_LIST", msg.uidList);
        }

        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Fetches the taggable users for a keyword. The result is cached under that exact keyword
     * string, and the view switches between the list and tvEmpty according to the result.
     */
    public final void apiGetUserList(final String keyword, String fid, String tid, String uidList){

        TPhoneService.newInstance(this).getTagUserList(new Response.Listener<TUserNameTagWrapper>() {
            @Override
            public void onResponse(TUserNameTagWrapper userNameTagWrapper) {
                // Only the first response for a keyword is stored; a later response for the same
                // keyword leaves the stored list in place and shows it again.
                if(!cacheSearchList.containsKey(keyword)){
                    cacheSearchList.put(keyword, userNameTagWrapper.getUserList() != null
                            ? userNameTagWrapper.getUserList() : new ArrayList<TUserNameTag>());

                    userNameTagList = cacheSearchList.get(keyword);
                }
                else {
                    userNameTagList = cacheSearchList.get(keyword);
                }

                // An empty keyword never shows the "no results" text, so the initial load with ""
                // shows an empty list instead of the message.
                if((userNameTagWrapper != null && AppUtil.isValidList(userNameTagWrapper.getUserList()))
                        || !AppUtil.isValidStr(keyword) ){
                    showEmptyView(false);
                    mUserTagAdapter.notifyDataSetChanged();
                }
                else {
                    if(getLifecycleActivity() != null && getLifecycleActivity().getResources() != null) {
                        tvEmpty.setText(getLifecycleActivity().getResources().getString(R.string.xd_search_no_history));
                    }

                    showEmptyView(true);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is cleared at once so the adapter stops showing rows from an
                // earlier keyword.
                userNameTagList = new ArrayList<>();
                mUserTagAdapter.notifyDataSetChanged();

                // For the initial empty-keyword load, the error text is not shown; for a real
                // search, tvEmpty shows the message built by VolleyErrorHelper.
                if(!AppUtil.isValidStr(keyword)){
                    showEmptyView(false);
                } else {
                    showEmptyView(true);


                    if(getLifecycleActivity() != null) {
                        String errorMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                        tvEmpty.setText(errorMsg);
                    }
                }
            }
        }, keyword, fid, tid, uidList);
    }

    /**
     * Resolves the group id once and keeps it in mGid. It returns "" without caching while there
     * is no activity or fid, so a later call can still resolve it.
     */
    public final String getGid() {
        if (getLifecycleActivity() == null || fid == null) return "";

        if(mGid != null) return mGid;

        return mGid = ForumTreeManager.getGidByFid(getLifecycleActivity(), fid);
    }

    /**
     * Sends one analytics event for the tagging screen: the cancel event when isCancel is true,
     * otherwise the add event with type. The group name is looked up only when a group id is
     * known.
     */
    public final void logGA_Action(boolean isCancel, String type){
        String gidName = "";
        String fidName = "";

        if(AppUtil.isValidStr(getGid())) {
            gidName = ForumTreeManager.getGidNameByGid(getLifecycleActivity(), getGid());
        }

        if(AppUtil.isValidStr(this.fid)){
            fidName = ForumTreeManager.getGidNameByGid(getLifecycleActivity(), getGid());
        }


        if(isCancel) {
            GAHelper.log_click_on_cancel_add_user_tag_cell(getLifecycleActivity(), getGid(), gidName, this.fid, fidName, this.tid);
        }
        else {
            GAHelper.log_click_on_add_user_tag_cell(getLifecycleActivity(), getGid(), gidName, this.fid, fidName, this.tid, type);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the cancel button has a case; clicks on root hit no case and do nothing here.
        switch (id) {
            case R.id.tvCancel:
                if(getLifecycleActivity() == null) return;

                // The event is logged before onBackPressed, because going back stops this fragment
                // and onStop then posts the result.
                logGA_Action(true, null);
                getLifecycleActivity().onBackPressed();
                break;

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_username_tag, container, false);

        return rootView;
    }


    /**
     * Runs when the screen is left, whether by cancel, a row tap or the system back key.
     */
    @Override
    public void onStop() {
        super.onStop();

        //Back without picking a user.
        if(userTag_forReturn == null) cursorStart++;

        // Cancels a delayed search so it cannot run after the fragment has stopped.
        if(mHandler != null && apiGetUserListRunnable != null) {
            mHandler.removeCallbacks(apiGetUserListRunnable);
        }
        cacheSearchList.clear();
        // Posted sticky so a subscriber that registers after this point still receives it.
        // userTag_forReturn is null when nothing was picked.
        EventBus.getDefault().postSticky(new PostReactBaseFragment.ReplaceUserNameTagMsg(cursorStart, userTag_forReturn));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //load input extra params start.
        if(getArguments() != null){
            // Each value is read only if its key exists, so a missing key keeps the field default,
            // such as "" for uidList.
            if (getArguments().containsKey(KEY_CURSOR_START)) {
                cursorStart = getArguments().getInt(KEY_CURSOR_START);
            }

            if (getArguments().containsKey(KEY_FID)) {
                fid = getArguments().getString(KEY_FID);
            }

            if (getArguments().containsKey(KEY_TID)) {
                tid = getArguments().getString(KEY_TID);
            }

            if (getArguments().containsKey(KEY_GA_FROM)) {
                ga_from = getArguments().getString(KEY_GA_FROM);
            }

            if (getArguments().containsKey(KEY_UID_LIST)) {
                uidList = getArguments().getString(KEY_UID_LIST);
            }
        }
        //load input extra params end.


        root = (LinearLayout) view.findViewById(R.id.root);
        root.setOnClickListener(this);

        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);

        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);

        rvUserList = (PagingRecyclerView) view.findViewById(R.id.rvUserList);
        // The layout manager needs a Context, so the activity is fetched here, after the view
        // exists.
        rvUserList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));


        etSearch = (SearchView) view.findViewById(R.id.searchView);
        etSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                TUtil.hideKeyboard(getLifecycleActivity());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String content) {
                // Queries longer than 15 characters are not searched. The raw text is kept as
                // last_keyword, so trimming back to 15 characters counts as a shrink in
                // requestSearchTips.
                if (content.length() > 15) {
                    last_keyword = content;
                    showEmptyView(true);
                    return false;
                }

                // last_keyword is normalised here as well, so the raw text stored by the length
                // check above compares fairly with the trimmed, lower-cased keyword.
                last_keyword = last_keyword.trim().toLowerCase().toString(); //過濾空白

                requestSearchTips(content);

                return true;
            }
        });

        mUserTagAdapter = new UserTagAdapter();
        rvUserList.setAdapter(mUserTagAdapter);
        // The first request passes fid, tid and uidList and uses "" as the keyword, so its result
        // becomes the cache entry that shrinking back to an empty query shows again.
        rvUserList.addOnItemTouchListener(onItemClickListener);


        //init search user list data.
        apiGetUserList("", fid, tid, uidList);

        if(getLifecycleActivity() != null) {
            GAHelper.log_user_tag_search_list_screenView(getLifecycleActivity(), ga_from);
        }

    }

    /**
     * Decides what to show for the new text without calling the server when possible. Same text:
     * nothing happens. Shorter text: the longer keyword's cache entry is dropped and the shorter
     * one's cached list is reused, or a request is scheduled. Longer text: a request is always
     * scheduled.
     */
    private void requestSearchTips(String text) {

        String keyword = text.trim().toLowerCase().toString(); //過濾空白

        //搜尋字沒有變就不處理
        if(last_keyword.equals(keyword)) return;

        // 是否是減少字數對應
        if(last_keyword.length() > keyword.length()) {

            // Example: going from "abc" to "ab" removes the "abc" entry and then looks up "ab".
            String cacheKey = last_keyword;

            if(cacheSearchList.containsKey(cacheKey)) {
                cacheSearchList.remove(cacheKey);
            }

            cacheKey = keyword;

            if(cacheSearchList.containsKey(cacheKey)) {
                ArrayList<TUserNameTag> list = cacheSearchList.get(cacheKey);
                userNameTagList = list;

                if(AppUtil.isValidList(list)) {
                    showEmptyView(false);

                }
                else {
                    showEmptyView(true);
                }

            } else {
                // A shrink to an empty query with no cached "" entry shows an empty list without
                // calling the server.
                if(!keyword.isEmpty()) {
                    pendingToCallApi();

                } else {
                    userNameTagList = new ArrayList<>();
                    showEmptyView(false);
                }
            }

            // The adapter reads userNameTagList directly, so it must be notified after each
            // reassignment above.
            mUserTagAdapter.notifyDataSetChanged();

            last_keyword = keyword;
            return;
        }


        if (keyword.isEmpty()) {
            last_keyword = "";

            String cacheKey = last_keyword;

            if(cacheSearchList.containsKey(cacheKey)) {
                ArrayList<TUserNameTag> list = cacheSearchList.get(cacheKey);
                userNameTagList = list;

                if(AppUtil.isValidList(list)) {
                    showEmptyView(false);

                }
                else {
                    showEmptyView(true);
                }

            } else {
                if(!cacheKey.isEmpty()) {
                    pendingToCallApi();

                } else {
                    userNameTagList = new ArrayList<>();
                    showEmptyView(false);
                }
            }

            mUserTagAdapter.notifyDataSetChanged();
            return;
        }


        // Growing text is never served from the cache, because a longer keyword can match a
        // different set of users.
        pendingToCallApi();

        last_keyword = keyword;
    }

    /**
     * Reads the query at the moment it runs, not when it was scheduled, so only the latest text is
     * sent. fid, tid and uidList are passed as null for these searches.
     */
    public Runnable apiGetUserListRunnable = new Runnable() {

        @Override
        public void run() {
            apiGetUserList(etSearch.getQuery().toString().trim(), null, null, null);
        }
    };

    /**
     * Restarts the countdown on every keystroke, so only the last change inside the delay window
     * reaches the server. For example, typing "a", "ab" and "abc" within 500 ms sends one request
     * for "abc".
     */
    public final void pendingToCallApi(){
        // Created lazily. Without a Looper argument the Handler posts to the thread that first
        // calls this method.
        if(mHandler == null) mHandler = new Handler();

        if(apiGetUserListRunnable != null) {
            mHandler.removeCallbacks(apiGetUserListRunnable);
        }

        //讀取延遲閥值 (ms)
        int mTime = 500;
        if(getLifecycleActivity() != null) {
            // The setting list is scanned only until tag_user_interval is found. After that its
            // value is reused, and the 500 ms default applies while the setting is missing or
            // there is no activity.
            if(mSearchTimeInterval < 0) {
                for(TConfigSetting setting : ConfigSettingManager.getSettingList(getLifecycleActivity())) {
                    if (setting.getName().equals("tag_user_interval")) {

                        mSearchTimeInterval = Integer.parseInt(setting.getValue());
                        mTime = mSearchTimeInterval;
                        break;
                    }
                }
            } else {
                mTime = mSearchTimeInterval;
            }
        }

        mHandler.postDelayed(apiGetUserListRunnable, mTime);
    }


    /**
     * Shows either the list or tvEmpty, never both. It does nothing before onViewCreated has bound
     * both views.
     */
    public final void showEmptyView(boolean isShow){
        if(rvUserList == null || tvEmpty == null) return;

        rvUserList.setVisibility(isShow ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Picking a row ends the screen: the choice is stored, logged and the fragment pops itself so
     * onStop can post it.
     */
    public RecyclerItemClickListener onItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), false, new RecyclerItemClickListener.OnItemClickListener(){

        @Override
        public boolean onItemClick(View view, final int position) {

            // Ignores taps while the list is empty, so a tap cannot index into a list with no
            // rows.
            if(!AppUtil.isValidList(userNameTagList)) return true;

            final TUserNameTag userTag = userNameTagList.get(position);

            TUtil.log(TAG, "kevin onItemClickListener userTag " + GsonHelper.getGson().toJson(userTag));

            if(userTag == null) return false;

            userTag_forReturn = userTag;

            // The analytics type is "y" when the pick came with an empty query, that is from the
            // initial list, and "n" when it came from a search.
            logGA_Action(false, last_keyword.trim().toString().isEmpty() ? "y" : "n");

            if(getLifecycleActivity() != null)
                getLifecycleActivity().onBackPressed();

            return false;
        }
    });

    /**
     * Renders userNameTagList as it currently stands; the fragment replaces that list and calls
     * notifyDataSetChanged instead of editing rows.
     */
    public class UserTagAdapter extends RecyclerView.Adapter<UserTagAdapter.ViewHolder> {

        @Override
        public UserTagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            UserTagAdapter.ViewHolder viewHolder = null;

            View v = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.cell_user_tag, parent, false);
            viewHolder = new UserTagAdapter.ViewHolder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(UserTagAdapter.ViewHolder holder, int position) {
            // getItem returns null for a position past the end, so a bind that races a shrinking
            // list is skipped.
            final TUserNameTag userTag = getItem(position);

            if(holder == null || userTag == null) return;


            if(holder.tvUserName != null) {
                holder.tvUserName.setText(userTag.getName());

            }

            if(holder.imgVipIcon != null) {
                // The VIP badge shows only when the flag is exactly the string "1".
                holder.imgVipIcon.setVisibility("1".equals(userTag.getIsVip()) ? View.VISIBLE : View.GONE);
            }

            if(holder.imgAvatar != null) {
                // Avatar URLs that are empty or contain "noavatar" are treated as no avatar and
                // skip the network load.
                if(AppUtil.isValidStr(userTag.getAvatar()) && !userTag.getAvatar().contains("noavatar")) {
                    holder.imgAvatar.setVisibility(View.VISIBLE);

                    // The bitmap is loaded with the application context and then wrapped in a
                    // circular drawable in setResource. The placeholder shows until the bitmap
                    // arrives.
                    Glide.with(getLifecycleActivity().getApplicationContext())
                            .load(userTag.getAvatar())
                            .asBitmap()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(R.drawable.noavatar_circle)
                            .into(new BitmapImageViewTarget(holder.imgAvatar) {
                                @Override
                                public void setResource(Bitmap resource) {
                                    // The drawable needs resources, so a bitmap that arrives after
                                    // the fragment has lost its activity is dropped.
                                    if (resource != null && getLifecycleActivity() != null && getResources() != null) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        holder.imgAvatar.setImageDrawable(circularBitmapDrawable);
                                    }
                                }
                            });

                }
                else {
                    // Without an avatar, the image is hidden when AppUtil.isUwantsApp() is true;
                    // otherwise the default circle avatar is shown.
                    if(AppUtil.isUwantsApp()) {
                        holder.imgAvatar.setVisibility(View.GONE);

                    } else {
                        holder.imgAvatar.setImageBitmap(
                                ImageUtil.getBitmapFromResources(getLifecycleActivity().getApplicationContext(), R.drawable.noavatar_circle, false));
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            return userNameTagList.size();
        }

        /**
         * A position past the end returns null instead of throwing.
         */
        public TUserNameTag getItem(int position) {
            return position < userNameTagList.size() ? userNameTagList.get(position) : null;
        }


        /**
         * Holds the three cell views found once at creation; any of them may be null if the layout
         * lacks that id, which onBindViewHolder checks.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvUserName;
            public ImageView imgVipIcon;
            public ImageView imgAvatar;


            public ViewHolder(View itemView) {
                super(itemView);

                tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
                imgVipIcon = (ImageView) itemView.findViewById(R.id.imgVipIcon);
                imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
            }
        }
    }
}
