/*
 * Volley error handler that publishes the failure as an error ApiResponse on the style page view
 * model's threadsApiResponse, so the threads request is reported as ended.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;

public final class StylePageErrorListener implements Response.ErrorListener {
    public final StylePagePostListViewModel viewModel;

    public StylePageErrorListener(StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        viewModel.threadsApiResponse().setValue(ApiResponse.error(error));
    }
}
