/*
 * Footer item click handler that forwards the clicked thread to the view model's
 * handleThreadItemClick with -1 and null as the other two arguments, the same call the header item
 * listener makes.
 */
package unnamed;

import soldelia.forum.app.stylepage.ui.StyleFooterSectionView;
import soldelia.forum.app.stylepage.vm.StylePageThreadListViewModel;
import soldelia.forum.dto.TThread;

/**
 * Listener for style footer thread item click in ThreadList.
 */
public final class StyleFooterItemClickListener implements StyleFooterSectionView.OnItemClickListener {

    public final StylePageThreadListViewModel viewModel;

    public StyleFooterItemClickListener(StylePageThreadListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onItemClick(TThread thread) {
        // A null view model makes the click a no-op.
        if (viewModel != null) {
            viewModel.handleThreadItemClick(thread, -1, null);
        }
    }
}
