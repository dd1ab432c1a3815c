/*
 * Volley error listener that wraps the failure in an error ApiResponse and stores it in the view
 * model's threads response.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;

public final class StylePagePostListErrorListener implements Response.ErrorListener {
    public final StylePagePostListViewModel viewModel;

    public StylePagePostListErrorListener(StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        // setValue updates the LiveData at once and must run on the main thread, where Volley
        // delivers its callbacks by default.
        viewModel.threadsApiResponse().setValue(ApiResponse.error(volleyError));
    }
}
