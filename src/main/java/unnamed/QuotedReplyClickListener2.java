/*
 * Quoted-reply click handler for the style page post list. The clicked post goes to the view
 * model's viewPostQuote, and the view argument is ignored. A null view model throws
 * NullPointerException on click.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.stylepage.adapter.StylePostListAdapter;
import soldelia.forum.app.stylepage.ui.StylePostReplyView;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TPost;

public final class QuotedReplyClickListener2 implements StylePostReplyView.OnQuotedReplyClickListener {
    public final StylePagePostListViewModel viewModel;

    @Override
    public final void onClick(final View view, final TPost post) {
        final StylePagePostListViewModel viewModel = this.viewModel;
        final int viewType = StylePostListAdapter.PostReplyTypeViewHolder.VIEW_TYPE;
        viewModel.viewPostQuote(post);
    }

    public QuotedReplyClickListener2(final StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
