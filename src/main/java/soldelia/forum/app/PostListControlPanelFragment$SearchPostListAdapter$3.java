package soldelia.forum.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the loaded avatar as a circular drawable.
 */
public class PostListControlPanelFragment$SearchPostListAdapter$3
  extends BitmapImageViewTarget
{
  public final PostListControlPanelFragment.SearchPostListAdapter this$1;
  public final PostListControlPanelFragment.ViewHolder val$holder;
  
  public PostListControlPanelFragment$SearchPostListAdapter$3(PostListControlPanelFragment.SearchPostListAdapter adapter, ImageView view, PostListControlPanelFragment.ViewHolder holder)
  {
    super(view);
    this.this$1 = adapter;
    this.val$holder = holder;
  }
  
  @Override
  public void setResource(Bitmap bitmap)
  {
    // Drawing is skipped if there is no bitmap or the fragment is detached, because the fragment's
    // resources are needed to build the drawable.
    if ((bitmap == null) || (this.this$1.fragment.getLifecycleActivity() == null) || (this.this$1.fragment.getResources() == null)) {
      return;
    }
    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(this.this$1.fragment.getResources(), bitmap);
    drawable.setCircular(true);
    // Sets the image on the holder's imgUser captured at bind time.
    this.val$holder.imgUser.setImageDrawable(drawable);
  }
}
