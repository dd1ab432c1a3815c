/*
 * Handles a tap on an item in the style-page footer list. It passes the thread to
 * handleThreadItemClick on the view model, with the same arguments as the grid listener.
 */
package unnamed;

import soldelia.forum.app.stylepage.adapter.StylePostListAdapter;
import soldelia.forum.app.stylepage.ui.StyleFooterSectionView;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TThread;

public final class FooterListItemClickListener implements StyleFooterSectionView.OnItemClickListener {
    public final StylePagePostListViewModel viewModel;

    public FooterListItemClickListener(StylePagePostListViewModel stylePagePostListViewModel) {
        this.viewModel = stylePagePostListViewModel;
    }

    @Override // soldelia.forum.app.stylepage.ui.StyleFooterSectionView.OnItemClickListener
    public final void onItemClick(TThread tThread) {
        StylePagePostListViewModel stylePagePostListViewModel = this.viewModel;
        int viewType = StylePostListAdapter.FooterListTypeViewHolder.viewType;
        // A missing view model turns the tap into a no-op.
        if (stylePagePostListViewModel != null) {
            // The position is always given as -1 and the last argument as null.
            stylePagePostListViewModel.handleThreadItemClick(tThread, -1, null);
        }
    }
}
