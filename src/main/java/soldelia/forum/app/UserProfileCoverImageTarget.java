/*
 * Glide target for the profile cover. The bitmap goes to fragment.mImgCover, read when it is
 * delivered, rather than to the view given to super, and a failed load falls back to a fixed
 * drawable. Both paths do nothing when mImgCover is null.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Glide target that writes the loaded cover bitmap into mImgCover when that view exists.
 */
public class UserProfileCoverImageTarget extends ImageViewTarget<Bitmap> {

    public final UserProfileFragment fragment;

    public UserProfileCoverImageTarget(UserProfileFragment fragment, ImageView view) {
        super(view);
        this.fragment = fragment;
    }

    @Override
    public void setResource(Bitmap resource) {
        if (this.fragment.mImgCover != null) {
            // resource is not checked, and a null bitmap clears the image.
            this.fragment.mImgCover.setImageBitmap(resource);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // Calling super first lets Glide's default error handling run on the view given to the
        // constructor before the fallback is set on mImgCover.
        super.onLoadFailed(e, errorDrawable);
        // A Fragment's getResources() needs an attached host, so the fallback is skipped while
        // detached.
        if (this.fragment.getLifecycleActivity() == null) {
            return;
        }
        if (this.fragment.mImgCover != null) {
            // The fallback background is used when the cover fails to load.
            this.fragment.mImgCover.setImageDrawable(this.fragment.getResources().getDrawable(R.drawable.my_bg_an));
        }
    }
}
