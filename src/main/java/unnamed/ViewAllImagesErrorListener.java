/*
 * Volley error handler for the view-all-images request that only logs the error message, which
 * VolleyErrorHelper builds with the view model's context; unlike StylePageErrorListener, it
 * publishes no result to the view model.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

public final class ViewAllImagesErrorListener implements Response.ErrorListener {
    public final StylePagePostListViewModel viewModel;

    public ViewAllImagesErrorListener(StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TUtil.logError("StylePagePostListViewModel",
                String.format("fireApiForViewAllImages ERROR: %s", VolleyErrorHelper.getMessage(error, viewModel.getContext())));
    }
}
