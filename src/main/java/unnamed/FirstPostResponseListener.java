/*
 * Volley success handler for a style page's first-post request. It stores the thread info and,
 * when present, the first post in the view model, starts the style-threads request, then picks the
 * next request by the post count.
 */
package unnamed;

import com.android.volley.Response;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.util.TUtil;

public final class FirstPostResponseListener implements Response.Listener {
    public final StylePagePostListViewModel viewModel;

    public FirstPostResponseListener(StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onResponse(Object obj) {
        StylePagePostListViewModel viewModel = this.viewModel;
        TPostListWrapper wrapper = (TPostListWrapper) obj;
        viewModel.updateThreadInfo(wrapper.getThread());
        TUtil.log("StylePagePostListViewModel",
                String.format("fireApiForFirstPost totalPosts[%s]", Integer.valueOf(viewModel.getTotalPosts())));
        if (wrapper.getPost() != null && !wrapper.getPost().isEmpty()) {
            viewModel.setFirstPost((TPost) wrapper.getPost().get(0));
        }
        viewModel.fireApiForStyleThreads();
        // With totalPosts of 1 or less, the else branch requests all images and publishes the
        // wrapper as the posts result; with 2 or more, the latest posts are requested instead.
        if (viewModel.getTotalPosts() > 1) {
            viewModel.fireApiForLatestPosts();
        } else {
            viewModel.fireApiForViewAllImages();
            viewModel.postsApiResponse().setValue(ApiResponse.success(wrapper));
        }
    }
}
