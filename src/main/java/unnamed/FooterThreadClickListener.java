/*
 * Forwards a click on a thread in the style page footer section to the thread-list view model's
 * handleThreadItemClick.
 */
package unnamed;

import soldelia.forum.app.stylepage.adapter.StyleThreadListAdapter;
import soldelia.forum.app.stylepage.ui.StyleFooterSectionView;
import soldelia.forum.app.stylepage.vm.StylePageThreadListViewModel;
import soldelia.forum.dto.TThread;

public final class FooterThreadClickListener implements StyleFooterSectionView.OnItemClickListener {
    public final StylePageThreadListViewModel viewModel;

    @Override
    public final void onItemClick(final TThread tThread) {
        final StylePageThreadListViewModel viewModel = this.viewModel;
        final int footer_THREAD_SLIDER_ITEM = StyleThreadListAdapter.FooterGridTypeViewHolder.FOOTER_THREAD_SLIDER_ITEM;
        // The thread is passed on with position -1 and a null third argument. A null view model
        // makes the click a no-op.
        if (viewModel != null)
            viewModel.handleThreadItemClick(tThread, -1, null);
    }

    public FooterThreadClickListener(final StylePageThreadListViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
