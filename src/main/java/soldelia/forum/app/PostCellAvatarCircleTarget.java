/*
 * A Glide bitmap target bound to one view holder. Glide calls setResource with the decoded avatar,
 * which is wrapped in a RoundedBitmapDrawable marked circular and set on holder.imgUser. The
 * adapter is used only for its context's resources.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the loaded avatar bitmap as a circle in holder.imgUser instead of the
 * plain bitmap.
 */
public class PostCellAvatarCircleTarget extends BitmapImageViewTarget {
    public final PostListAdapter.ViewHolder holder;
    public final PostListAdapter adapter;
    public PostCellAvatarCircleTarget(final PostListAdapter adapter, final ImageView view, final PostListAdapter.ViewHolder holder) {
        super(view);
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public void setResource(Bitmap resource) {
        // A null bitmap or a missing context or resources leaves the image view unchanged, since
        // the base setResource is not called.
        if (resource != null && adapter.getContext() != null && adapter.getContext().getResources() != null) {
            RoundedBitmapDrawable circularBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(adapter.getContext().getResources(), resource);
            circularBitmapDrawable.setCircular(true);
            // The drawable goes to holder.imgUser, not directly to the view given to the
            // constructor; the two match only when the adapter passes that same view.
            holder.imgUser.setImageDrawable(circularBitmapDrawable);
        }
    }
}
