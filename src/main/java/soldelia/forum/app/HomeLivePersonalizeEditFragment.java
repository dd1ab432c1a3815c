/*
 * Shows the user's ignored threads, authors and forums as one list with a section per kind, and
 * lets them undo each entry. onActivityCreated sets up the RecyclerView, shows a wait dialog and
 * starts a HomeLivePersonalizeManager sync with a callback that holds this fragment.
 * populateSectionData rebuilds the shared SectionedRecyclerViewAdapter from the manager's three
 * ignored lists, and each bound row gets its own click listener. RemoveIgnoredItemClickListener
 * sets hasSettingModified and rebuilds the list, so that onDetach knows to post a refresh event.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.greenrobot.event.EventBus;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.TAuthor;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.THomeLivePersonalizeSection;
import soldelia.forum.dto.TThread;
import soldelia.forum.ui.LinearLayoutManagerWithSmoothScroller;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.HomeLivePersonalizeManager;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.TUtil;

import unnamed.HomeLivePersonalizeClickListener;
import unnamed.LivePersonalizeSyncCallback;

public class HomeLivePersonalizeEditFragment extends BaseFragment {
    public static final String TAG = HomeLivePersonalizeEditFragment.class.getSimpleName();

    public Unbinder unbinder;
    @BindView(R.id.rvList) public RecyclerView rvList;
    @BindView(R.id.toolbar) public Toolbar mToolbar;
    @BindView(R.id.empty_view) public View mEmptyView;

    public LinearLayoutManagerWithSmoothScroller linearLayoutManager;
    public SectionedRecyclerViewAdapter adapter;

    /**
     * Starts false and is set to true only by RemoveIgnoredItemClickListener after a removal;
     * onDetach reads it to decide whether the home list must refresh.
     */
    public boolean hasSettingModified = false;

    public static HomeLivePersonalizeEditFragment newInstance() {
        HomeLivePersonalizeEditFragment fragment = new HomeLivePersonalizeEditFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.xd_setting_removelist_title);
        }
        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setItemAnimator(new DefaultItemAnimator());
        // The adapter field is still null on first creation, because only populateSectionData
        // builds it, so the list starts empty until that method runs and sets the adapter again.
        rvList.setAdapter(adapter);

        // The wait dialog is shown before the sync starts; the callback gets this fragment so it
        // can act on it once the sync finishes.
        AppUtil.showWaitDialog(getLifecycleActivity());
        HomeLivePersonalizeManager.getInstance(getContext()).sync(new LivePersonalizeSyncCallback(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_live_personalize_edit, container, false);
        // The Unbinder is kept so that onDestroyView can null the bound view fields.
        unbinder = ButterKnife.bind(this, rootView);
        Handler handler = new Handler();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind, rvList, mToolbar and mEmptyView are null, which is why populateSectionData
        // checks rvList and mEmptyView for null before using them.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDetach() {
        // Posted as sticky, so EventBus keeps the message and delivers it to a subscriber even if
        // that subscriber registers after this fragment is gone; nothing is posted when the user
        // removed nothing.
        if (hasSettingModified) {
            EventBus.getDefault().postSticky(new HomeFocusFragment.RefreshListViewMsg(getScreenName()));
        }
        super.onDetach();
    }

    /**
     * Rebuilds every section from the manager's current lists, in the fixed order threads,
     * authors, forums; synchronized on the fragment so that two rebuilds, for example from the
     * sync callback and from a removal, never interleave their section edits.
     */
    public final synchronized void populateSectionData() {
        TUtil.log(TAG, "populateSectionData");
        HomeLivePersonalizeManager adsRemoveItem = HomeLivePersonalizeManager.getInstance(getContext());
        if (adsRemoveItem == null) {
            getLifecycleActivity().finish();
        }

        ArrayList<TForum> tForumList = adsRemoveItem.getIgnoredFids();
        ArrayList<TAuthor> tAuthorList = adsRemoveItem.getIgnoredAuthors();
        ArrayList<TThread> tThreadList = adsRemoveItem.getIgnoredThreads();
        // When none of the three lists passes AppUtil.isValidList, the adapter is detached and the
        // empty view is shown; the adapter field itself is kept, so a later rebuild reuses it.
        if (!AppUtil.isValidList(tForumList)
                && !AppUtil.isValidList(tAuthorList)
                && !AppUtil.isValidList(tThreadList)
                ) {
            TUtil.logError(TAG, "populateSectionData EMPTY DATA, ignore action!");
            if (rvList != null) {
                rvList.setAdapter(null);
            }
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
        // Created only on the first non-empty rebuild; later rebuilds clear the existing sections
        // instead, so the field always points to the adapter that the list shows.
        if (adapter == null) {
            adapter = new SectionedRecyclerViewAdapter();
        } else {
            adapter.removeAllSections();
        }

        // Thread
        if (tThreadList != null && tThreadList.size() > 0) {
            ArrayList<THomeLivePersonalizeSection> list = new ArrayList<>(0);
            for (TThread tThread : tThreadList) {
                THomeLivePersonalizeSection item = new THomeLivePersonalizeSection();
                // Type codes are 0 for a thread, 1 for an author and 2 for a forum;
                // onBindItemViewHolder and RemoveIgnoredItemClickListener branch on the same
                // values, so all three places must change together.
                item.setType(0);
                item.setKey(tThread.getSubject());
                item.setThread(tThread);
                list.add(item);
            }

            String headerStr = getString(R.string.xd_setting_home_live_personalize_header_thread);
            // Section tags are distinct strings, so the three sections live side by side, and the
            // order of the addSection calls is the order they appear on screen.
            adapter.addSection("TAG_SECTION_THREAD", new HomeLivePersonalizeSection(headerStr, list));
        }

        // Author
        if (tAuthorList != null && tAuthorList.size() > 0) {
            ArrayList<THomeLivePersonalizeSection> list = new ArrayList<>(0);
            for (TAuthor tAuthor : tAuthorList) {
                THomeLivePersonalizeSection item = new THomeLivePersonalizeSection();
                item.setType(1);
                item.setKey(tAuthor.getUsername());
                item.setAuthor(tAuthor);
                list.add(item);
            }

            String headerStr = getString(R.string.xd_setting_home_live_personalize_header_user);
            adapter.addSection("TAG_SECTION_AUTHOR", new HomeLivePersonalizeSection(headerStr, list));
        }

        // Forum
        if (tForumList != null && tForumList.size() > 0) {
            ArrayList<THomeLivePersonalizeSection> list = new ArrayList<>(0);
            for (TForum tForum : tForumList) {
                THomeLivePersonalizeSection item = new THomeLivePersonalizeSection();
                item.setType(2);
                // A forum row's label is the forum name looked up from its fid through the
                // manager, not a field read from TForum.
                item.setKey(HomeLivePersonalizeManager.getForumName(getContext(), tForum.getFid()));
                item.setForum(tForum);
                list.add(item);
            }

            String headerStr = getString(R.string.xd_setting_home_live_personalize_header_fid);
            adapter.addSection("TAG_SECTION_FORUM", new HomeLivePersonalizeSection(headerStr, list));
        }

        // Set again even when the adapter is the same instance, because the empty branch may have
        // detached it on an earlier call.
        if (rvList != null && adapter != null) {
            rvList.setAdapter(adapter);
        }
    }

    @Override
    public String getScreenName() {
        return "Home Live Personalize Edit";
    }

    /**
     * One section of the list: a header showing title, followed by one row per entry in list,
     * inflated from the two layouts given in the constructor.
     */
    public class HomeLivePersonalizeSection extends StatelessSection {
        public String title;
        public List<THomeLivePersonalizeSection> list;

        public HomeLivePersonalizeSection(String title, List<THomeLivePersonalizeSection> list) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.cell_home_live_personalize_edit_item)
                    .headerResourceId(R.layout.cell_search_section_header)
                    .build());

            this.title = title;
            this.list = list;
        }

        @Override
        public int getContentItemsTotal() {
            return list.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new HomeLivePersonalizeEditFragment.SectionedItemViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HomeLivePersonalizeEditFragment.SectionedHeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HomeLivePersonalizeEditFragment.SectionedHeaderViewHolder headerViewHolder = (HomeLivePersonalizeEditFragment.SectionedHeaderViewHolder) holder;
            headerViewHolder.tvHeader.setText(title);
            headerViewHolder.tvHeader.setVisibility(View.VISIBLE);
            // A null title leaves the header hidden, so a section can be shown with rows only.
            if (title == null) {
                headerViewHolder.tvHeader.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            HomeLivePersonalizeEditFragment.SectionedItemViewHolder itemViewHolder = (HomeLivePersonalizeEditFragment.SectionedItemViewHolder) holder;
            final THomeLivePersonalizeSection item = list.get(position);

            // A recycled holder may still carry the click listener from an earlier row, so it is
            // cleared before rebinding and installed again at the end of the method.
            itemViewHolder.loItem.setVisibility(View.GONE);
            itemViewHolder.rootView.setOnClickListener(null);
            itemViewHolder.rootView.setClickable(false);

            itemViewHolder.loItem.setVisibility(View.VISIBLE);
            itemViewHolder.imgGid.setVisibility(View.VISIBLE);
            // Picks the icon: threads and forums that have a fid show their forum group icon, and
            // authors show their avatar; any other case leaves the image view unchanged.
            if ((item.getType() == 0 && item.getThread().getFid() != null)
                    || (item.getType() == 2 && item.getForum().getFid() != null)) {
                // The "0" default is always overwritten, because the condition above admits only
                // type 0 or type 2.
                String fid = "0";

                if (item.getType() == 0) {
                    fid = item.getThread().getFid();
                } else if (item.getType() == 2) {
                    fid = item.getForum().getFid();
                }

                // fid is mapped to its group id; the built-in icon for that group is set first and
                // then handed to AppUtil together with the group's icon URL, so the view has an
                // image before any URL-based icon arrives.
                String gid = ForumTreeManager.getGidByFid(itemViewHolder.rootView.getContext(), fid);
                itemViewHolder.imgGid.setImageResource(AppUtil.getGidIconByFroumGroupID(gid));
                String gidIconUrl = ForumTreeManager.getGidIconUrlByGid(itemViewHolder.rootView.getContext(), gid);
                AppUtil.getIconByGidWithUrl(itemViewHolder.imgGid, gidIconUrl, gid);

            } else if (item.getType() == 1 && item.getAuthor() != null) {
                String avatarUrl = item.getAuthor().getAvatarThumb();
                if (AppUtil.isValidStr(avatarUrl)) {
                    // The avatar is decoded at 100 by 100 pixels, the resized result is cached on
                    // disk, and noavatar_circle is shown while it loads.
                    int avatarSize = 100;
                    Glide.with(itemViewHolder.imgGid.getContext().getApplicationContext())
                            .load(avatarUrl)
                            .asBitmap()
                            .override(avatarSize, avatarSize)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(R.drawable.noavatar_circle)
                            .dontAnimate()
                            .into(new BitmapImageViewTarget(itemViewHolder.imgGid) {
                                @Override
                                public void setResource(Bitmap resource) {
                                    // Replaces Glide's default set-bitmap step with a circular
                                    // drawable; a null bitmap or a detached view leaves the
                                    // placeholder in place.
                                    if (resource != null) {
                                        if (getView() != null && getView().getResources() != null) {
                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getView().getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            getView().setImageDrawable(circularBitmapDrawable);
                                        }
                                    }
                                }
                            });
                } else {
                    // With no usable avatar URL, the round placeholder is drawn directly from
                    // resources.
                    itemViewHolder.imgGid.setImageBitmap(ImageUtil.getBitmapFromResources(itemViewHolder.rootView.getContext(), R.drawable.noavatar_circle, false));
                }
            }
            itemViewHolder.tvItem.setVisibility(View.VISIBLE);
            itemViewHolder.tvItem.setText(item.getKey());

            // A new listener is made on every bind, so it always holds the item currently shown in
            // this holder.
            HomeLivePersonalizeClickListener listener = new HomeLivePersonalizeClickListener(itemViewHolder, item);
            itemViewHolder.rootView.setOnClickListener(listener);
        }
    }

    public class SectionedItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps the enclosing fragment on the holder so that code holding only the holder can
         * reach it.
         */
        public final HomeLivePersonalizeEditFragment fragment = HomeLivePersonalizeEditFragment.this;
        public final View rootView;
        public final ViewGroup loItem;
        public final TextView tvItem;
        public final ImageView imgGid;

        public SectionedItemViewHolder(View view) {
            super(view);

            rootView = view;
            loItem = view.findViewById(R.id.loItem);
            TextView tvLabel = view.findViewById(R.id.tvForumLabel);
            tvItem = view.findViewById(R.id.tvItem);
            imgGid = view.findViewById(R.id.imgGid);

        }
    }

    public class SectionedHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvHeader;

        public SectionedHeaderViewHolder(View view) {
            super(view);
            tvHeader = view.findViewById(R.id.tvHeader);
        }
    }
}
