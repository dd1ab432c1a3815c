/*
 * Shows the user's recently visited forums as a collapsible list while creating a post. The data
 * comes from PostCreateFrequentForumsManager's history, and that manager also stores whether the
 * list is collapsed, so the state survives rebuilds. Tapping the title bar flips the collapsed
 * flag, saves it, and animates the list. setupListView, which the constructor and update both run,
 * rebuilds the adapter and then syncs the view with the saved flag. Tapping a row posts
 * ActionForumSelectedMsg on the default EventBus instead of calling back directly.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.app.ForumPickerFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.TForum;
import soldelia.forum.interfaces.OnStartDragListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.PostCreateFrequentForumsManager;
import soldelia.forum.util.TUtil;
import soldelia.ui.util.AnimUtil;

import unnamed.ForumHelper;
import unnamed.RemoveIconRunnable;
import unnamed.ShowAddIconRunnable;

public class PostCreateFrequentForumsView extends LinearLayout
{
    public static final String TAG = PostCreateFrequentForumsView.class.getSimpleName();
    public RecyclerView                rvList;
    /**
     * Mirrors the collapsed flag stored in the manager; setupListView and the title click keep the
     * two equal, and showListView only runs when they change.
     */
    public boolean                     isCollapsed = false;
    public ItemTouchHelper             mItemTouchHelper;
    public ListAdapter                 mListAdapter;

    /* Cached UI References */
    public View wrapperList;
    public ImageView imgTitle;
    public View llRecentlyVisitedTitleBar;

    public PostCreateFrequentForumsView(Context context)
    {
        super(context);
        if (getContext() == null)
            return;

        // Inflated without a parent and added to this layout at the end of the constructor, after
        // the click handler and list have been set up.
        final ViewGroup containerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.container_post_create_frequent_forums, null);

        /* 初始化 */
        wrapperList = containerView.findViewById(R.id.wrapperList);
        imgTitle = (ImageView) containerView.findViewById(R.id.imgTitle);
        llRecentlyVisitedTitleBar =
                containerView.findViewById(R.id.llRecentlyVisitedTitleBar);

        /* Fid列表标题栏 */
        llRecentlyVisitedTitleBar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getContext() == null || containerView == null)
                    return;

                /* 切换显示 */
                isCollapsed = !isCollapsed;
                // Saving the new flag lets the next setupListView read back the same value and
                // skip the animation instead of reverting it.
                final PostCreateFrequentForumsManager manager =
                        PostCreateFrequentForumsManager.getInstance(getContext());
                manager.setViewCollapsed(isCollapsed);
                showListView(isCollapsed);
            }
        });

        /* 初始化列表Adapter */
        rvList = (RecyclerView) containerView.findViewById(R.id.rvList);
        // Must run after rvList and llRecentlyVisitedTitleBar are assigned, since it returns early
        // on a null rvList and writes the title bar's visibility.
        setupListView();
        this.addView(containerView);
        setClickable(false);
    }

    /**
     * 重新加载列表
     */
    public void setupListView()
    {
        TUtil.log(TAG, "setupListView()");
        if (getContext() == null || rvList == null)
            return;

        // Detaching the adapter, layout manager and any touch helper first lets the list be
        // rebuilt from scratch each time this runs.
        rvList.setAdapter(null);
        rvList.setLayoutManager(null);
        if (mItemTouchHelper != null)
            mItemTouchHelper.attachToRecyclerView(null);

        /* Recently visited fids */
        final PostCreateFrequentForumsManager manager =
                PostCreateFrequentForumsManager.getInstance(getContext());
        final ArrayList<TForum> data = manager.getHistoryItems();

        if (llRecentlyVisitedTitleBar != null)
        {
            final int visibility;
            // GONE rather than INVISIBLE, so an empty history takes no space at all; for example
            // zero history items hides the whole title bar.
            if (data.size() > 0)
                visibility = VISIBLE;
            else
                visibility = GONE;
            llRecentlyVisitedTitleBar.setVisibility(visibility);
        }

        final OnItemClickListener onItemClickListener =
                new OnItemClickListener()
                {
                    @Override
                    public void OnFidClick(int position)
                    {
                        if (getContext() == null || mListAdapter == null)
                            return;
                        // Position comes from the holder's adapter position, so it indexes the
                        // same history list the adapter was built with.
                        final TForum selectedForum = mListAdapter.getItem(position);

                        /* EventBus Post - Fid被選取 */
                        EventBus.getDefault().post(
                                new ForumPickerFragment.ActionForumSelectedMsg(selectedForum,
                                        "fid_picker_history"));
                    }

                    @Override
                    public void OnFidLongClick(int position)
                    {
                    }
                };
        // No drag listener is supplied, so rows cannot start a drag.
        mListAdapter = new ListAdapter(getContext(), data, null, onItemClickListener);
        rvList.setAdapter(mListAdapter);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));

        final boolean isViewCollapsed =
                PostCreateFrequentForumsManager.getInstance(getContext()).isViewCollapsed();
        // Animates only on a mismatch; for example a saved value of true against a field of false
        // collapses the list once, while a second call with equal values does nothing.
        if (isViewCollapsed != isCollapsed)
        {
            isCollapsed = isViewCollapsed;
            showListView(isViewCollapsed);
        }
    }

    /**
     * The parameter shadows the field, so this method only animates and never changes the stored
     * flag.
     */
    public void showListView(boolean isCollapsed)
    {
        if (imgTitle == null || wrapperList == null)
            return;

        TUtil.log(TAG, String.format("showRecentlyVisitedFidsList() isCollapsed: %s",
                isCollapsed));

        if (isCollapsed)
        {
            AnimUtil.collapse(wrapperList);
            // The runnable is posted on imgTitle's handler and runs 200 ms after the collapse
            // animation is started, not at once.
            imgTitle.postDelayed(new ShowAddIconRunnable(this), 200);
        }
        else
        {
            AnimUtil.expand(wrapperList);
            imgTitle.postDelayed(new RemoveIconRunnable(this), 200);
        }
    }

    public void update()
    {
        TUtil.log(TAG, "update()");
        setupListView();
    }

    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder>
    {
        public ArrayList<TForum> mForums;
        public final OnStartDragListener mDragStartListener;
        public final OnItemClickListener mOnItemClickListener;

        public ListAdapter(Context context, ArrayList<TForum> forums, OnStartDragListener dragStartListener, OnItemClickListener itemClickListener)
        {
            // A null list becomes an empty one, so getItemCount and getItem never touch a null.
            mForums = (forums == null ? new ArrayList<TForum>(0) : forums);
            mDragStartListener = dragStartListener;
            mOnItemClickListener = itemClickListener;
        }

        public void clear()
        {
            // Swaps in a new empty list instead of clearing the old one, which leaves the caller's
            // list passed to the constructor unchanged.
            mForums = new ArrayList<>(0);
            notifyDataSetChanged();
        }

        public TForum getItem(int position)
        {
            return mForums.get(position);
        }

        @Override
        public int getItemCount()
        {
            return mForums.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            final View view = ForumHelper.inflateView(viewGroup,
                    R.layout.cell_post_create_frequent_forum_item, viewGroup, false);
            return new ItemViewHolder(view, mOnItemClickListener);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder viewHolder, int position)
        {
            final TForum forum = getItem(position);
            viewHolder.bind(forum);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
        {
            public final TextView tvName, tvSubName;
            public final OnItemClickListener listener;

            public ItemViewHolder(View itemView, @NonNull OnItemClickListener onFidClickListener)
            {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvSubName = (TextView) itemView.findViewById(R.id.tvSubName);
                listener = onFidClickListener;

                // Setup the click listener
                itemView.setOnClickListener(this);
            }

            public void bind(TForum forum)
            {
                // Name fallback chain: the forum tree name, then the forum's own name, then a
                // made-up label; for example fid 12 with neither name shows "FID-12".
                String forumName = ForumTreeManager.getForumNameByFid(getContext(), forum.getFid());
                if (! AppUtil.isValidStr(forumName))
                    forumName = forum.getName();
                if (! AppUtil.isValidStr(forumName))
                    forumName = String.format("FID-%s", forum.getFid());
                tvName.setText(forumName);

                final String subForumName = ForumTreeManager.getForumGroupNameByFid(getContext(),
                        forum.getFid());
                // INVISIBLE rather than GONE keeps the subtitle's space, so rows with and without
                // a group name stay the same height.
                if (AppUtil.isValidStr(subForumName))
                {
                    tvSubName.setText(TUtil.Null2Str(subForumName));
                    tvSubName.setVisibility(View.VISIBLE);
                }
                else
                    tvSubName.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onClick(View view)
            {
                // Forwards the holder's current adapter position, not the position it was bound
                // at, so the index follows later list changes.
                if (listener != null)
                    listener.OnFidClick(getAdapterPosition());
            }

            @Override
            public boolean onLongClick(View view)
            {
                if (listener != null)
                    listener.OnFidLongClick(getAdapterPosition());
                // Returning true marks the long press as consumed.
                return true;
            }
        }
    }

    /**
     * Listener for row taps by position; setupListView's version posts the selected forum and
     * ignores long clicks.
     */
    public interface OnItemClickListener {
        void OnFidClick(int position);
        void OnFidLongClick(int position);
    }
}
