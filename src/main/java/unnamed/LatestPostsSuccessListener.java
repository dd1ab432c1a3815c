/*
 * Handles a successful latest-posts response. It carries the call source and the request start
 * captured when the request was made. It updates the thread info, then appends to or replaces the
 * reply list depending on the source, and last publishes a success ApiResponse.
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
 * Takes the latest replies of the thread. After a reply was sent ("post_reply_sent") the posts
 * asked for are the new ones, added after those shown; otherwise they replace the reply list, and
 * their start is where loading older replies counts back from.
 */
public final class LatestPostsSuccessListener implements Response.Listener<TPostListWrapper> {
    public final StylePagePostListViewModel viewModel;
    public final String callFrom;
    public final int reqStart;

    public LatestPostsSuccessListener(StylePagePostListViewModel viewModel, String callFrom, int reqStart) {
        this.viewModel = viewModel;
        this.callFrom = callFrom;
        this.reqStart = reqStart;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(TPostListWrapper wrapper) {
        StylePagePostListViewModel viewModel = this.viewModel;
        viewModel.updateThreadInfo(wrapper.getThread());
        // A missing post list becomes an empty one. A reply-sent response without posts then adds
        // nothing, while any other response empties the reply list.
        ArrayList<TPost> posts = wrapper.getPost() != null ? wrapper.getPost() : new ArrayList<TPost>(0);
        if ("post_reply_sent".equals(callFrom)) {
            // Appends in place and leaves lastPostFetchedStart alone, so loading older replies
            // still counts back from the earlier start.
            viewModel.getReplyList().addAll(posts);
        } else {
            // A copy is set, so later appends to the reply list do not change the response's own
            // post list.
            viewModel.setReplyList(new ArrayList<>(posts));
            viewModel.lastPostFetchedStart = reqStart;
            // The images of the whole thread are fetched once the replies are in.
            viewModel.fireApiForViewAllImages();
        }
        TUtil.log("StylePagePostListViewModel", String.format("fireApiForLatestPosts response (%s), [replyList size: %s]", callFrom, viewModel.getReplyList().size()));
        // Published after the list changes, so an observer such as PostsResponseObserver sees the
        // updated replies.
        viewModel.postsApiResponse().setValue(ApiResponse.success(wrapper));
    }
}
