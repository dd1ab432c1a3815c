/*
 * Error handler for the posts request. It wraps the Volley error in ApiResponse.error and sets it
 * on the view model's postsApiResponse.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;

public final class PostsApiErrorListener implements Response.ErrorListener {
    public final StylePagePostListViewModel viewModel;

    public PostsApiErrorListener(StylePagePostListViewModel stylePagePostListViewModel) {
        this.viewModel = stylePagePostListViewModel;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        // Failures go through the same channel as successful results, so observers of
        // postsApiResponse see errors there as well.
        this.viewModel.postsApiResponse().setValue(ApiResponse.error(volleyError));
    }
}
