/*
 * Handles a click on a forum filter checkbox and keeps the adapter's selected ids in step with it,
 * enforcing maxFilter. A check past the limit is rejected: the handler logs, shows a toast with
 * the limit, unchecks the box and returns without notifying. Otherwise it adds or removes the
 * row's id and reports the position and new state to the optional callback.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.Objects;

import soldelia.forum.app.ForumFilterAdapter;
import soldelia.forum.app.R;
import soldelia.forum.util.TUtil;

public final class ForumFilterCheckListener implements View.OnClickListener {
    public final ForumFilterAdapter.ViewHolder viewHolder;
    public final View itemView;
    public final ForumFilterAdapter.OnForumCheckedChange checkedChangeListener;

    public ForumFilterCheckListener(ForumFilterAdapter.ViewHolder viewHolder, View view, ForumFilterAdapter.OnForumCheckedChange onForumCheckedChange) {
        this.viewHolder = viewHolder;
        this.itemView = view;
        this.checkedChangeListener = onForumCheckedChange;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ForumFilterAdapter.ViewHolder viewHolder = this.viewHolder;
        View itemView = this.itemView;
        ForumFilterAdapter.OnForumCheckedChange onForumCheckedChange = this.checkedChangeListener;
        Objects.requireNonNull(viewHolder);
        // The checkbox has already toggled when onClick runs, so isChecked gives the new state. A
        // view with no context is ignored.
        if (view != null && view.getContext() != null) {
            boolean checked = ((CheckBox) view).isChecked();
            // The id is looked up in the adapter's tTypes at the holder's current adapter
            // position.
            String id = viewHolder.forumFilterAdapter.tTypes.get(viewHolder.getAdapterPosition()).getId();
            if (checked) {
                // A negative maxFilter turns the limit off. With maxFilter 3 and 3 ids chosen, a
                // fourth check is rejected, and maxFilter 0 rejects every check.
                if (viewHolder.forumFilterAdapter.maxFilter >= 0 && viewHolder.forumFilterAdapter.ids.size() >= viewHolder.forumFilterAdapter.maxFilter) {
                    TUtil.logError("ForumFilterAdapter", String.format("No more ids can be added, max selection = %s", Integer.valueOf(viewHolder.forumFilterAdapter.maxFilter)));
                    Toast.makeText(itemView.getContext(), String.format(view.getContext().getString(R.string.xd_threadList_filter_no_more_than), Integer.valueOf(viewHolder.forumFilterAdapter.maxFilter)), Toast.LENGTH_SHORT).show();
                    ((CheckBox) view).setChecked(false);
                    // Returning here skips the callback, so listeners never see the rejected
                    // check.
                    return;
                }
                viewHolder.forumFilterAdapter.ids.add(id);
            } else {
                viewHolder.forumFilterAdapter.ids.remove(id);
            }
            // The callback is optional, and the adapter position is read again for it.
            if (onForumCheckedChange != null) {
                int adapterPosition = viewHolder.getAdapterPosition();
                onForumCheckedChange.onCheckedChanged(adapterPosition, checked);
            }
        }
    }
}
