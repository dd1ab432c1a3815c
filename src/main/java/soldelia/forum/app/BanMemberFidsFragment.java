/*
 * Lists the forum ids stored as a member's banned fids, one row each with group, forum name, icon
 * and end date. newInstance packs the member and a source tag into the fragment arguments.
 * onViewCreated reads them back, builds the row list and only then attaches MyListAdapter. A
 * member in group "4" gets one synthetic "all" row instead of their own list. Names and icons for
 * each row are resolved at bind time through ForumTreeManager.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import soldelia.forum.dto.TBanMemberFId;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TMember;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.TUtil;

public class BanMemberFidsFragment extends BaseFragment {

    public static final String KEY_BUNDLE_MEMBER_INFO = "KEY_BUNDLE_MEMBER_INFO";
    public static final String KEY_BUNDLE_GA_FROM = "KEY_BUNDLE_GA_FROM";

    public RecyclerView mRvList;
    public MyListAdapter mListAdapter;

    public Toolbar mToolbar;
    public String ga_from;

    public TMember mMemberInfo;

    /**
     * Arguments go in a Bundle so they are read back in onViewCreated rather than held in
     * constructor fields.
     */
    public static BanMemberFidsFragment newInstance(@NonNull TMember mem, String ga_from){
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BUNDLE_MEMBER_INFO, mem);
        bundle.putString(KEY_BUNDLE_GA_FROM, ga_from);
        BanMemberFidsFragment fragment = new BanMemberFidsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ban_member_fids, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_BUNDLE_MEMBER_INFO))
                mMemberInfo = (TMember) getArguments().getSerializable(KEY_BUNDLE_MEMBER_INFO);

            if (getArguments().containsKey(KEY_BUNDLE_GA_FROM))
                ga_from = getArguments().getString(KEY_BUNDLE_GA_FROM);
        }

        mToolbar = view.findViewById(R.id.toolbar);

        if(mToolbar != null){
            mToolbar.setTitle(getString(R.string.xd_profile_ban_member_fids));
            mToolbar.setNavigationIcon(R.drawable.btn_back);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
        }

        mRvList = view.findViewById(R.id.rvList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity());
        mRvList.setLayoutManager(layoutManager);

        if (mMemberInfo != null) {
            ArrayList<TBanMemberFId> fids = new ArrayList<>();
            // Group id "4" replaces the member's own list with one row whose fid is "all".
            // onBindViewHolder renders that row with fixed strings.
            if ("4".equals(mMemberInfo.getGroupid())) {
                TBanMemberFId banMemberFId = new TBanMemberFId();
                banMemberFId.setFid("all");
                fids.add(banMemberFId);
            } else {
                if (mMemberInfo.getBannedFIds() != null) {
                    fids.addAll(mMemberInfo.getBannedFIds());
                }
            }

            // With no rows, the RecyclerView gets no adapter at all and stays empty.
            if (fids.size() > 0) {
                mListAdapter = new MyListAdapter(getLifecycleActivity());
                mRvList.setAdapter(mListAdapter);
                mListAdapter.replaceList(fids);
            }
        }
    }

    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back navigation is delegated to the host activity.
            getLifecycleActivity().onBackPressed();
        }
    };

    @Override
    public String getScreenName() {
        return "Ban Member Reply";
    }

    public static class MyListAdapter extends RecyclerView.Adapter {

        public Context mContext;
        public ArrayList<TBanMemberFId> data = new ArrayList<>();

        public MyListAdapter(Context context){
            this.mContext = context;
        }

        /**
         * Copies the given elements into the adapter's own list. A null argument makes addAll
         * throw after clear; the exception is caught, so the list ends up empty before the
         * refresh.
         */
        public void replaceList(ArrayList<TBanMemberFId> data){
            try {
                this.data.clear();
                this.data.addAll(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(parent.getContext(), R.layout.cell_ban_member_fids, null);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder vh = (ViewHolder) holder;

            // Without a context no strings can be resolved, so the row is left as it was.
            if(mContext == null)
                return;

            TBanMemberFId fid = data.get(position);

            if(fid == null)
                return;

            String fid_id = fid.getFid();
            String forumName = null;
            String groupName = null;
            String subForumName = null;
            String gid = null;
            String prefix = "";

            // 全部版面
            if( "all".equals(fid_id) ){
                // The "all" row uses the app title, the all-forums text and the home icon, and
                // shows no end date.
                forumName = mContext.getString(R.string.xd_home_appTitle);
                subForumName = mContext.getString(R.string.xd_banUserReply_all_fids);
                vh.ivGid.setImageResource(R.drawable.gid_icon_home);
                vh.tvGidName.setText(forumName);
                vh.tvFidName.setText(subForumName);
                vh.tvEndDate.setText("");
            }
            // 如果非主論壇，獲取論壇名字
            else{
                // Every lookup runs on each bind. The group name is tried by gid first and, if
                // that gives null, by the fid itself.
                gid = ForumTreeManager.getGidByFid(mContext, fid_id);
                if( fid_id != null )
                    forumName = ForumTreeManager.getForumNameByFid(mContext, fid_id);
                if( gid != null )
                    groupName = ForumTreeManager.getGroupNameByGidOrFid(mContext, gid);
                if( groupName == null && fid_id != null )
                    groupName = ForumTreeManager.getGroupNameByGidOrFid(mContext, fid_id);

                // The name of the forum returned by getForumBySubForumFid becomes the second part
                // of the top line.
                TForum forum = ForumTreeManager.getForumBySubForumFid(mContext, fid_id);
                if(forum != null)
                    subForumName = forum.getName();
                if(forumName == null){
                    // An fid with no known name still gets a label. For example, fid "12" shows as
                    // "FID-12".
                    forumName = "FID-" + fid_id;
                }
                groupName = TUtil.Null2Str(groupName);
                prefix = groupName;
                // The top line is the group name alone, or "group > name" when AppUtil.isValidStr
                // accepts that forum name.
                if( AppUtil.isValidStr(subForumName) )
                    prefix += " > " + subForumName;

                // gid can still be null here when no group was found for the fid; it is passed on
                // as is.
                AppUtil.getIconByGidWithUrl(vh.ivGid, ForumTreeManager.getGidIconUrlByGid(mContext, gid), gid);
                vh.tvGidName.setText(prefix);
                vh.tvFidName.setText(forumName);
                // The end date goes through TUtil.Null2Str and is then substituted into the
                // xd_banUserReply_endDateTo format string.
                vh.tvEndDate.setText(String.format(mContext.getString(R.string.xd_banUserReply_endDateTo), TUtil.Null2Str(fid.getEndDate())));
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Looks up the four row views once for each inflated cell.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder{

            public ImageView ivGid;
            public TextView tvGidName;
            public TextView tvFidName;
            public TextView tvEndDate;

            public ViewHolder(View itemView) {
                super(itemView);

                ivGid = (ImageView)itemView.findViewById(R.id.ivGid);
                tvGidName = (TextView)itemView.findViewById(R.id.tvGidName);
                tvFidName = (TextView)itemView.findViewById(R.id.tvFidName);
                tvEndDate = (TextView)itemView.findViewById(R.id.tvEndDate);
            }
        }

    }
}
