/*
 * Volley listener that, when a response carries a non-empty image list, passes the view model and
 * the response wrapper to a StylePageViewAllImagesTask run through NWAsyncTask.doAsync.
 */
package unnamed;

import com.android.volley.Response;

import java.util.Objects;

import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TImageWrapper;
import soldelia.forum.util.NWAsyncTask;

public final class ImageResponseListener
    implements Response.Listener
{
    public final StylePagePostListViewModel viewModel;

    public ImageResponseListener(final StylePagePostListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onResponse(final Object o) {
        final StylePagePostListViewModel viewModel = this.viewModel;
        final TImageWrapper imageWrapper = (TImageWrapper)o;
        Objects.requireNonNull(viewModel);
        // A null or empty image list is ignored, but the response object itself must be non-null.
        if (imageWrapper.getImage() != null && !imageWrapper.getImage().isEmpty()) {
            NWAsyncTask.doAsync(new StylePageViewAllImagesTask(viewModel, imageWrapper));
        }
    }
}
