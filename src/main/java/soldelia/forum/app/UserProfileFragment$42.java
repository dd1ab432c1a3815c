package soldelia.forum.app;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Glide target that writes the loaded cover bitmap into mImgCover when that view exists.
 */
public class UserProfileFragment$42 extends ImageViewTarget<Bitmap> {

    public final UserProfileFragment this$0;

    public UserProfileFragment$42(UserProfileFragment this$0, ImageView view) {
        super(view);
        this.this$0 = this$0;
    }

    @Override
    public void setResource(Bitmap resource) {
        if (this.this$0.mImgCover != null) {
            this.this$0.mImgCover.setImageBitmap(resource);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // A Fragment's getResources() needs an attached host, so the fallback is skipped while
        // detached.
        if (this.this$0.getLifecycleActivity() == null) {
            return;
        }
        if (this.this$0.mImgCover != null) {
            // The fallback background is used when the cover fails to load.
            this.this$0.mImgCover.setImageDrawable(this.this$0.getResources().getDrawable(R.drawable.my_bg_an));
        }
    }
}
