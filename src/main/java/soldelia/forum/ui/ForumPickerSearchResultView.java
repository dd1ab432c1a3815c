/*
 * Shows forum search suggestions in a scrolling list inside a container that the user can dismiss.
 * The constructor inflates the layout and hides the container until start or update makes it
 * visible. update stores the query and the list given to it, then puts a new SuggestionListAdapter
 * on the list; each row highlights the query in the forum name and shows the forum's group name. A
 * scroll listener hides the bottom shadow once the list stops at its end and shows it again as
 * soon as scrolling starts.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import soldelia.forum.app.R;
import soldelia.forum.dto.TForum;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;
import unnamed.SearchSuggestionDismissClickListener;

public class ForumPickerSearchResultView extends LinearLayout {
    public static final String TAG = ForumPickerSearchResultView.class.getSimpleName();

    public ViewGroup mLoSuggestionList;
    public RecyclerView mLvSuggestionList;
    public View       mBottomShadow;

    public ArrayList<TForum> mSearchInfo_Fid;
    public String mQuery;

    public OnListItemClickListener onListItemClickListener;

    public SuggestionListAdapter mSuggestionListAdapter;

    //============================================================//
    //region Constructors and callbacks
    public ForumPickerSearchResultView(Context context) {
        super(context);
        if (getContext() == null)
            return;

        // Inflated with no parent, so the layout params of its root are dropped; addView at the
        // end of the constructor sets the size to match the parent.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.container_forum_picker_search_result, null);

        mBottomShadow   = view.findViewById(R.id.bottomShadow);
        mLoSuggestionList = (ViewGroup) view.findViewById(R.id.loSuggestionList);
        mLvSuggestionList   = (RecyclerView) view.findViewById(R.id.rvSuggestionList);

        mLvSuggestionList.setLayoutManager(new LinearLayoutManager(getContext()));
        mLvSuggestionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The shadow is hidden only when scrolling stops and the list cannot move further
                // down; any other scroll state brings it back.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    if (!recyclerView.canScrollVertically(1)) {
                        TUtil.logError(TAG, "onScrollStateChanged() no more scrolling down!");
                        if(mBottomShadow != null){
                            mBottomShadow.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if(mBottomShadow != null && mBottomShadow.getVisibility() != VISIBLE){
                        mBottomShadow.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        if(mLoSuggestionList != null){
            mLoSuggestionList.setVisibility(GONE);
            // A click on the container's own area, outside the rows, goes to the dismiss listener,
            // which is given this view.
            mLoSuggestionList.setOnClickListener(new SearchSuggestionDismissClickListener(this));
        }

        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    //endregion
    //============================================================//

    //============================================================//
    //region Callbacks
    public interface OnListItemClickListener{
        void onItemClick(int position, TForum u);
        void onItemLongClick(int position, TForum u);
    }
    //endregion
    //============================================================//

    //============================================================//
    //region Helper classes

    public class SuggestionListAdapter extends RecyclerView.Adapter {

        @NonNull
        public ArrayList<TForum> items;
        @NonNull
        public final OnListItemClickListener mOnSuggestionItemClickListener;

        public SuggestionListAdapter(ArrayList<TForum> items, OnListItemClickListener onSuggestionItemClickListener) {
            // A null list becomes an empty one, so getItemCount never has to check for null.
            this.items = items == null ? new ArrayList<TForum>(0) : items;
            this.mOnSuggestionItemClickListener = onSuggestionItemClickListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ItemViewHolder) holder).bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated with attachToParent set to false, since RecyclerView adds the
            // row itself.
            View eachForumItem = ForumHelper.inflateView(parent, R.layout.cell_post_create_frequent_forum_item, parent, false);
            ForumPickerSearchResultView.SuggestionListAdapter.ItemViewHolder holder = new ForumPickerSearchResultView.SuggestionListAdapter.ItemViewHolder(eachForumItem, mOnSuggestionItemClickListener);
            return holder;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            @NonNull
            public final OnListItemClickListener listener;
            public final TextView tvName, tvSubName;
            public TForum dataItem;

            public ItemViewHolder(View v, @NonNull OnListItemClickListener listener) {
                super(v);
                tvName = (TextView) v.findViewById(R.id.tvName);
                tvSubName = (TextView) v.findViewById(R.id.tvSubName);

                this.listener = listener;
                v.setOnClickListener(this);
            }

            public void bind(TForum dataItem) {
                this.dataItem = dataItem;
                // Reads the outer view's current mQuery at bind time, so the rows reflect the most
                // recent update call.
                tvName.setText(AppUtil.highlightSearchWord(itemView.getContext(), dataItem.getName(), mQuery));
                // The group name comes from the forum tree by fid. A blank result makes the line
                // INVISIBLE and not GONE, so every row keeps the same height.
                String subName = ForumTreeManager.getForumGroupNameByFid(itemView.getContext(), dataItem.getFid());
                if(AppUtil.isValidStr(subName)){
                    tvSubName.setText(TUtil.Null2Str(subName));
                    tvSubName.setVisibility(VISIBLE);
                } else {
                    tvSubName.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onClick(View view) {
                if(listener != null){
                    // getAdapterPosition can be NO_POSITION when the click lands while the data is
                    // changing; the position is passed on unchecked.
                    listener.onItemClick(getAdapterPosition(), dataItem);
                }
            }

            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        }
    }
    //endregion
    //============================================================//

    //============================================================//
    //region Methods

    public final void dismissSuggestionList() {
        // Does nothing until the constructor has found both views.
        if( mLoSuggestionList == null || mLvSuggestionList == null)
            return;


        if (mLvSuggestionList != null) {
            // Takes the adapter off the list so it stops showing rows for the cleared data.
            mLvSuggestionList.setAdapter(null);
            if(mSearchInfo_Fid != null) {
                // mSearchInfo_Fid is the same list object that was passed to update, so this
                // empties the caller's list as well.
                mSearchInfo_Fid.clear();
            }
        }

        mLoSuggestionList.setVisibility(View.GONE);
    }

    public void finish(){

        dismissSuggestionList();

    }
    public OnListItemClickListener getOnListItemClickListener() {
        return onListItemClickListener;
    }

    /**
     * Hides only the RecyclerView, while its container and the container's dismiss click stay as
     * they are.
     */
    public void hide(){

        if( mLvSuggestionList != null ){
            mLvSuggestionList.setVisibility(View.GONE);
        }

    }

    /**
     * The listener is handed to the adapter only inside update, so a change made here takes effect
     * on the next update call.
     */
    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    /**
     * Shows the container as it stands, without binding any data.
     */
    public void start(){
        if ( mLoSuggestionList != null ) {
            mLoSuggestionList.setVisibility(View.VISIBLE);
        }
    }

    public void update(String query, ArrayList<TForum> searchInfo_Fid) {
        // A null list is ignored, and the query, list and adapter from the last call stay in
        // place.
        if (searchInfo_Fid == null) {
            return;
        }

        // Trimmed so that extra spaces around the query don't break the search-word highlight.
        this.mQuery = TUtil.Null2Str(query).trim();
        this.mSearchInfo_Fid = searchInfo_Fid;
        if( getContext() == null
                || mLoSuggestionList == null
                || mLvSuggestionList == null)
            return;

        mLoSuggestionList.setVisibility(View.VISIBLE);
        mLvSuggestionList.setVisibility(View.VISIBLE);

        if (mBottomShadow != null && mBottomShadow.getVisibility() != VISIBLE) {
            mBottomShadow.setVisibility(VISIBLE);
        }


        // Each call sets a new layout manager and a new adapter, which resets the scroll position
        // and rebinds every row.
        mLvSuggestionList.setLayoutManager(new LinearLayoutManager(getContext()));
        mSuggestionListAdapter = new SuggestionListAdapter(
                mSearchInfo_Fid, onListItemClickListener);
        mLvSuggestionList.setAdapter(mSuggestionListAdapter);
    }
    //endregion
    //============================================================//
}
