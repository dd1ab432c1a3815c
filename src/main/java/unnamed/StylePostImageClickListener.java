/*
 * Image click handler for style page post replies. Only the large photo URL is forwarded, to the
 * view model's image viewer; the image list and index are ignored. A null view model throws
 * NullPointerException on click.
 */
package unnamed;

import java.util.ArrayList;

import soldelia.forum.app.stylepage.adapter.StylePostListAdapter;
import soldelia.forum.app.stylepage.ui.StylePostReplyView;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;

public final class StylePostImageClickListener implements StylePostReplyView.OnImageListItemClickListener {
    public final StylePagePostListViewModel viewModel;

    @Override
    public final void onItemClicked(final ArrayList arrayList, final int n, final String largePhoto) {
        final StylePagePostListViewModel viewModel = this.viewModel;
        final int viewType = StylePostListAdapter.PostReplyTypeViewHolder.VIEW_TYPE;
        viewModel.gotoImageViewerPage(largePhoto);
    }

    public StylePostImageClickListener(final StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
