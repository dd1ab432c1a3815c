/*
 * Shows one checkbox per TTypes entry in a RecyclerView, labelled with the entry's value and
 * checked when its id is in the ids set. Clicks go to a ForumFilterCheckListener built from the
 * holder, the item view and the adapter's OnForumCheckedChange. maxFilter is only stored and
 * returned here, with -1 as its default.
 */
package soldelia.forum.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import soldelia.forum.dto.TTypes;

import unnamed.ForumHelper;
import unnamed.ForumFilterCheckListener;

public class ForumFilterAdapter extends RecyclerView.Adapter<ForumFilterAdapter.ViewHolder> {

    public interface OnForumCheckedChange {

        void onCheckedChanged(int pos, boolean isChecked);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the enclosing adapter so that code given the holder, such as the click listener,
         * can reach its data.
         */
        public final ForumFilterAdapter forumFilterAdapter = ForumFilterAdapter.this;

        public final CheckBox cbForum;

        public final OnForumCheckedChange listener;

        public ViewHolder(View itemView, OnForumCheckedChange listener) {
            super(itemView);

            this.listener = listener;

            cbForum = (CheckBox) itemView.findViewById(R.id.cbForum);
            // The listener is attached once, when the holder is created, not on each bind;
            // anything tied to a position must be looked up at click time.
            cbForum.setOnClickListener(new ForumFilterCheckListener(this, itemView, listener));
        }
    }

    public ArrayList<TTypes> tTypes;
    public final OnForumCheckedChange listener;
    /**
     * Ids of the checked entries; setSelectedForum only adds to this set, so repeated calls
     * accumulate.
     */
    public HashSet<String> ids = new HashSet<>();
    public int maxFilter = -1;

    public ForumFilterAdapter(OnForumCheckedChange listener) {
        this.listener = listener;
    }

    @Override
    public ForumFilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ForumHelper.inflateView(parent, R.layout.cell_forum_filter, parent, false);
        return new ForumFilterAdapter.ViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TTypes type = tTypes.get(position);
        // The checkbox listens for clicks, not check changes, so setting its state while binding a
        // recycled view does not fire the listener.
        holder.cbForum.setChecked(ids.contains(type.getId()));
        holder.cbForum.setText(type.getValue());
    }

    @Override
    public int getItemCount() {
        // Before setFilterTypes runs, the null list counts as zero items.
        return tTypes == null ? 0 : tTypes.size();
    }

    public void setMaxFilter(int maxFilter) {
        this.maxFilter = maxFilter;
    }

    public int getMaxFilter() {
        return maxFilter;
    }

    public void setFilterTypes(ArrayList<TTypes> tTypes) {
        this.tTypes = tTypes;
        notifyDataSetChanged();
    }

    public void setSelectedForum(HashSet<String> ids) {
        // Merges into the existing selection instead of replacing it, then rebinds every row.
        this.ids.addAll(ids);
        notifyDataSetChanged();
    }

}
