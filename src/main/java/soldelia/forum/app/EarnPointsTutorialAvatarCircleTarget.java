/*
 * Glide target that turns a loaded avatar bitmap into a circular drawable for a row in the
 * tutorial post list. The adapter is kept only to reach its fragment, whose activity and resources
 * gate the update and supply display metrics for the drawable.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class EarnPointsTutorialAvatarCircleTarget extends BitmapImageViewTarget
{
    /**
     * Used only to reach the fragment, for its activity check and its resources.
     */
    public final EarnPointsTutorial_PostlistFragment.PostListAdapter adapter;
    /**
     * The row whose imgUser receives the circular drawable.
     */
    public final EarnPointsTutorial_PostlistFragment.ViewHolder holder;

    public EarnPointsTutorialAvatarCircleTarget(EarnPointsTutorial_PostlistFragment.PostListAdapter adapter, ImageView view, EarnPointsTutorial_PostlistFragment.ViewHolder holder)
    {
        super(view);
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void setResource(Bitmap resource)
    {
        // Skips a null bitmap, and skips a load that finishes after the fragment has lost its
        // activity or resources; the image view then keeps its previous content.
        if ((resource != null) && (this.adapter.fragment.getLifecycleActivity() != null) && (this.adapter.fragment.getResources() != null))
        {
            // The bitmap is wrapped as a circular drawable and set on holder.imgUser directly, not
            // through the target's own view.
            RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(this.adapter.fragment.getResources(), resource);
            // setCircular clips the drawable to a circle and replaces any corner radius set
            // earlier.
            circularDrawable.setCircular(true);
            this.holder.imgUser.setImageDrawable(circularDrawable);
        }
    }
}
