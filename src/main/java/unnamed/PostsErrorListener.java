/*
 * Volley error listener that publishes the failure as ApiResponse.error on the view model's posts
 * LiveData, so observers see an error state.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;

public final class PostsErrorListener
    implements Response.ErrorListener
{
    public final StylePagePostListViewModel viewModel;

    public PostsErrorListener(final StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        // setValue must run on the main thread, which is where Volley delivers responses by
        // default.
        this.viewModel.postsApiResponse().setValue(ApiResponse.error(error));
    }
}
