/*
 * Volley error listener for the style page thread list. It wraps the VolleyError in
 * ApiResponse.error and sets it on the view model's threadsApiResponse holder. A null view model
 * throws NullPointerException.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.stylepage.dto.ApiResponse;
import soldelia.forum.app.stylepage.vm.StylePageThreadListViewModel;

public final class ThreadListErrorListener implements Response.ErrorListener {
    public final StylePageThreadListViewModel viewModel;

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        this.viewModel.threadsApiResponse().setValue(ApiResponse.error(volleyError));
    }

    public ThreadListErrorListener(final StylePageThreadListViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
