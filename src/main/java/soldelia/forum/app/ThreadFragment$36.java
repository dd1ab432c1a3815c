package soldelia.forum.app;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that draws the loaded bitmap into the immersive icon view, not into the view passed
 * to super, and then makes that icon visible.
 */
public class ThreadFragment$36 extends BitmapImageViewTarget {
    public final ImageView val$imgIcon;

    public ThreadFragment$36(ThreadFragment threadFragment, ImageView targetView, ImageView immersiveImageView) {
        super(targetView);
        this.val$imgIcon = immersiveImageView;
    }

    /**
     * A null bitmap leaves the icon unchanged.
     */
    @Override
    public void setResource(Bitmap resource) {
        if (resource != null) {
            if (this.val$imgIcon != null) {
                this.val$imgIcon.setImageBitmap(resource);
                this.val$imgIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
