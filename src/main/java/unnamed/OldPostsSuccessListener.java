/*
 * Handles a successful older-posts response. It prepends the returned posts to the reply list,
 * records the request start as lastPostFetchedStart, and publishes a success ApiResponse.
 */
package unnamed;

import com.android.volley.Response;

import java.util.ArrayList;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.util.TUtil;

/**
 * Takes a page of older replies: they go before the replies shown, and their start becomes the
 * point that the next "more" counts back from.
 */
public final class OldPostsSuccessListener implements Response.Listener<TPostListWrapper> {
    public final StylePagePostListViewModel viewModel;
    public final int reqStart;

    public OldPostsSuccessListener(StylePagePostListViewModel viewModel, int reqStart) {
        this.viewModel = viewModel;
        this.reqStart = reqStart;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(TPostListWrapper wrapper) {
        StylePagePostListViewModel viewModel = this.viewModel;
        viewModel.updateThreadInfo(wrapper.getThread());
        if (wrapper.getPost() != null) {
            // Index 0 keeps the page's own order in front of the existing replies. For example,
            // page [a, b] before [c, d] gives [a, b, c, d].
            viewModel.getReplyList().addAll(0, wrapper.getPost());
        }
        // Set even when the page has no posts, so the next request counts back from this start
        // rather than repeating the previous one.
        viewModel.lastPostFetchedStart = reqStart;
        TUtil.log("StylePagePostListViewModel", String.format("fireApiForMoreOldPosts response, start[%s], [replyList size: %s]", reqStart, viewModel.getReplyList().size()));
        // Published after the list change, so observers see the prepended posts.
        viewModel.postsApiResponse().setValue(ApiResponse.success(wrapper));
    }
}
