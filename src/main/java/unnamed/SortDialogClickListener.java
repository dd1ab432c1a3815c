/*
 * Opens a sort dialog for search results with two options, more relevant and newest, and
 * preselects the current order. The chosen option is handled by SearchOrderByOptionClickListener,
 * which receives the fragment and the adapter.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import soldelia.forum.app.R;
import soldelia.forum.app.SearchFragment;
import soldelia.forum.app.SearchOrderByOptionClickListener;

public final class SortDialogClickListener
    implements View.OnClickListener
{
    public final SearchFragment fragment;

    public SortDialogClickListener(final SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        // Nothing opens while the fragment has no activity.
        if (this.fragment.getLifecycleActivity() != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getLifecycleActivity());
            builder.setTitle(R.string.xd_threadList_sortButtonTitle);
            final ArrayList<String> list = new ArrayList<String>();
            list.add(this.fragment.getString(R.string.xd_search_sort_by_more_relevant));
            list.add(this.fragment.getString(R.string.xd_search_sort_by_newest));
            final SearchFragment.GeneralDialogOptionAdapter adapter = this.fragment.new GeneralDialogOptionAdapter(this.fragment.getLifecycleActivity(), -1, list);
            // The index follows list order: "newest" gives 1, and any other value, null included,
            // gives 0, which is more relevant.
            adapter.mSelection = ("newest".equals(this.fragment.mSearchResultOrderBy) ? 1 : 0);
            builder.setAdapter(adapter, new SearchOrderByOptionClickListener(this.fragment, adapter));
            builder.show();
        }
    }
}
