/*
 * Glide target that puts a loaded cover bitmap into imgCover, which may differ from the view Glide
 * tracks, and falls back to a random placeholder when loading fails.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

import soldelia.forum.util.AppUtil;

public class ThreadCoverImageTarget extends ImageViewTarget {

    public final ThreadFragment fragment;
    public final ImageView imgCover;

    public ThreadCoverImageTarget(ThreadFragment fragment, ImageView target, ImageView imgCover) {
        super(target);
        this.fragment = fragment;
        this.imgCover = imgCover;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // The placeholder needs an attached activity as its context; with no activity or no
        // imgCover, the cover stays as the base class left it.
        if (imgCover != null && fragment.getLifecycleActivity() != null) {
            Drawable placeholder = AppUtil.getRandomPlaceholder(fragment.getLifecycleActivity());
            if (placeholder != null) {
                imgCover.setImageDrawable(placeholder);
            }
        }
    }

    @Override
    public void setResource(Object resource) {
        // The resource must be a Bitmap; any other type throws ClassCastException.
        Bitmap bitmap = (Bitmap) resource;
        imgCover.setImageBitmap(bitmap);
    }
}
