/*
 * Rebuilds the view model's full image list from an image wrapper, taking at most one path per
 * image. The list is cleared first, filled in the wrapper's order, and its final size is logged.
 */
package unnamed;

import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TImageWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public final class StylePageViewAllImagesTask implements Runnable {
    public final StylePagePostListViewModel viewModel;
    public final TImageWrapper imageWrapper;

    public StylePageViewAllImagesTask(StylePagePostListViewModel viewModel, TImageWrapper imageWrapper) {
        this.viewModel = viewModel;
        this.imageWrapper = imageWrapper;
    }

    @Override // java.lang.Runnable
    public final void run() {
        StylePagePostListViewModel viewModel = this.viewModel;
        TImageWrapper imageWrapper = this.imageWrapper;
        // If the view model has no list, nothing is cleared or added.
        if (viewModel.getAllImages() != null) {
            viewModel.getAllImages().clear();
            // The wrapper and its image list are read without null checks, so both must be
            // present; the size is read once before the loop.
            int size = imageWrapper.getImage().size();
            for (int i = 0; i < size; i++) {
                TImage image = (TImage) imageWrapper.getImage().get(i);
                // prefer the zoom thumb, then the full path, then the thumb
                if (AppUtil.isValidStr(image.getZoomThumbPath())) {
                    viewModel.getAllImages().add(image.getZoomThumbPath());
                } else if (AppUtil.isValidStr(image.getFullpath())) {
                    viewModel.getAllImages().add(image.getFullpath());
                } else if (AppUtil.isValidStr(image.getThumbPath())) {
                    viewModel.getAllImages().add(image.getThumbPath());
                }
            }
            TUtil.log("StylePagePostListViewModel",
                    String.format("fireApiForViewAllImages DONE, size: %s", Integer.valueOf(viewModel.getAllImages().size())));
        }
    }
}
