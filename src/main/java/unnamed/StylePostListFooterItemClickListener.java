/*
 * Passes a thread clicked in the style page footer section to the view model's thread item
 * handler.
 */
package unnamed;

import soldelia.forum.app.stylepage.ui.StyleFooterSectionView;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TThread;

public final class StylePostListFooterItemClickListener implements StyleFooterSectionView.OnItemClickListener {
    public final StylePagePostListViewModel viewModel;

    public StylePostListFooterItemClickListener(StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override // soldelia.forum.app.stylepage.ui.StyleFooterSectionView.OnItemClickListener
    public final void onItemClick(TThread tThread) {
        StylePagePostListViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            // The position is given as -1 and the last argument as null; with a null view model
            // the click is dropped.
            viewModel.handleThreadItemClick(tThread, -1, null);
        }
    }
}
