/*
 * Runnable that tells a StylePagePostListFragment's adapter to refresh its views. The adapter
 * field is read when the runnable runs, not when it is created, so a null adapter at that moment
 * skips the refresh; the log line is written either way.
 */
package unnamed;

import soldelia.forum.app.stylepage.StylePagePostListFragment;
import soldelia.forum.app.stylepage.adapter.StylePostListAdapter;
import soldelia.forum.util.TUtil;

public final class UpdateListViewRunnable implements Runnable {
    public final StylePagePostListFragment fragment;

    public UpdateListViewRunnable(StylePagePostListFragment stylePagePostListFragment) {
        this.fragment = stylePagePostListFragment;
    }

    @Override
    public void run() {
        StylePagePostListFragment stylePagePostListFragment = this.fragment;
        StylePostListAdapter stylePostListAdapter = stylePagePostListFragment.adapter;
        if (stylePostListAdapter != null) {
            stylePostListAdapter.updateViews();
        }
        TUtil.log(StylePagePostListFragment.TAG, "updateListView()");
    }
}
