/*
 * Deferred task that leaves the image gallery by sending a back press to its activity when the
 * fragment has neither a thread nor a valid image list.
 */
package unnamed;

import soldelia.forum.app.ImageGalleryModeFragment;
import soldelia.forum.util.AppUtil;

public final class ImageGalleryBackPressTask implements Runnable {
    public final ImageGalleryModeFragment fragment;

    public ImageGalleryBackPressTask(ImageGalleryModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ImageGalleryModeFragment fragment = this.fragment;
        // leave when there is neither a thread nor any image to show
        if (fragment.getLifecycleActivity() != null && fragment.mThread == null && !AppUtil.isValidList(fragment.mImgObjList)) {
            // Skipped entirely if the fragment no longer has an activity.
            fragment.getLifecycleActivity().onBackPressed();
        }
    }
}
