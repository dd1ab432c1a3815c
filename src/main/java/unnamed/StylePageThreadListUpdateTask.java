/*
 * Scheduled refresh that redraws the style page thread list through its adapter and, when the list
 * has items, posts a task to dismiss the first-loading dialog 200 ms later.
 */
package unnamed;

import soldelia.forum.app.stylepage.StylePageThreadListFragment;
import soldelia.forum.app.stylepage.adapter.StyleThreadListAdapter;
import soldelia.forum.util.TUtil;

public final class StylePageThreadListUpdateTask implements Runnable {
    public final StylePageThreadListFragment fragment;

    public StylePageThreadListUpdateTask(StylePageThreadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        StylePageThreadListFragment fragment = this.fragment;
        StyleThreadListAdapter adapter = fragment.adapter;
        if (adapter != null) {
            adapter.updateViews();
            // With an empty list the loading dialog is not dismissed here.
            if (fragment.adapter.getItemCount() > 0) {
                fragment.mHandler.postDelayed(new StylePageThreadListFragment.FirstLoadingDismissRunnable(fragment), 200L);
            }
        }
        // Logged whether or not an adapter exists.
        TUtil.log(StylePageThreadListFragment.TAG, "updateListView()");
    }
}
