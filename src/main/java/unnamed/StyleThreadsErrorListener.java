/*
 * Error handler for the style threads request that wraps the Volley error in ApiResponse.error and
 * sets it on the view model's threadsApiResponse, so its observers see the failure.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePageThreadListViewModel;

public final class StyleThreadsErrorListener implements Response.ErrorListener {

    public final StylePageThreadListViewModel viewModel;

    public StyleThreadsErrorListener(StylePageThreadListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // StyleHeaderErrorListener sets the same threadsApiResponse the same way.
        viewModel.threadsApiResponse().setValue(ApiResponse.error(error));
    }
}
