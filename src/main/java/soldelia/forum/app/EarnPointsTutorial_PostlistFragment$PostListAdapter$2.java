package soldelia.forum.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class EarnPointsTutorial_PostlistFragment$PostListAdapter$2 extends BitmapImageViewTarget
{
    public final EarnPointsTutorial_PostlistFragment.PostListAdapter this$1;
    public final EarnPointsTutorial_PostlistFragment.ViewHolder val$holder;

    public EarnPointsTutorial_PostlistFragment$PostListAdapter$2(EarnPointsTutorial_PostlistFragment.PostListAdapter paramPostListAdapter, ImageView paramImageView, EarnPointsTutorial_PostlistFragment.ViewHolder paramViewHolder)
    {
        super(paramImageView);
        this.this$1 = paramPostListAdapter;
        this.val$holder = paramViewHolder;
    }

    @Override
    public void setResource(Bitmap paramBitmap)
    {
        // Skips a null bitmap, and skips a load that finishes after the fragment has lost its
        // activity or resources; the image view then keeps its previous content.
        if ((paramBitmap != null) && (this.this$1.fragment.getLifecycleActivity() != null) && (this.this$1.fragment.getResources() != null))
        {
            // The bitmap is wrapped as a circular drawable and set on holder.imgUser directly, not
            // through the target's own view.
            RoundedBitmapDrawable localRoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(this.this$1.fragment.getResources(), paramBitmap);
            localRoundedBitmapDrawable.setCircular(true);
            this.val$holder.imgUser.setImageDrawable(localRoundedBitmapDrawable);
        }
    }
}
