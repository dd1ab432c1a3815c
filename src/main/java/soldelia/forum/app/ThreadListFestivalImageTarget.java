/*
 * Glide passes the decoded bitmap to setResource, which copies it into the second ImageView given
 * to the constructor, while the targetView given to super is only the view Glide sizes and tracks
 * the request on.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that draws the loaded bitmap into the image view it holds, not into the view passed
 * to super, and then makes that view visible.
 */
public class ThreadListFestivalImageTarget extends BitmapImageViewTarget {
    public final ImageView imageView;

    /**
     * The fragment argument is not stored.
     */
    public ThreadListFestivalImageTarget(ThreadFragment threadFragment, ImageView targetView, ImageView imageView) {
        super(targetView);
        this.imageView = imageView;
    }

    /**
     * A null bitmap leaves the icon unchanged.
     */
    @Override
    public void setResource(Bitmap resource) {
        if (resource != null) {
            // A null imageView also leaves everything unchanged, including its visibility.
            if (this.imageView != null) {
                this.imageView.setImageBitmap(resource);
                this.imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
