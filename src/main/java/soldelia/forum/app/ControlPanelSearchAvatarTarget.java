/*
 * Glide BitmapImageViewTarget for search-result avatars. setResource does not use the default
 * handling; it builds a circular RoundedBitmapDrawable from the fragment's resources and puts it
 * on the holder's imgUser. The ImageView given to the constructor is the one Glide tracks, while
 * the drawing goes to holder.imgUser.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that shows the loaded avatar as a circular drawable.
 */
public class ControlPanelSearchAvatarTarget
  extends BitmapImageViewTarget
{
  public final PostListControlPanelFragment.SearchPostListAdapter adapter;
  public final PostListControlPanelFragment.ViewHolder holder;
  
  public ControlPanelSearchAvatarTarget(PostListControlPanelFragment.SearchPostListAdapter adapter, ImageView view, PostListControlPanelFragment.ViewHolder holder)
  {
    super(view);
    this.adapter = adapter;
    this.holder = holder;
  }
  
  @Override
  public void setResource(Bitmap bitmap)
  {
    // Drawing is skipped if there is no bitmap or the fragment is detached, because the fragment's
    // resources are needed to build the drawable.
    if ((bitmap == null) || (this.adapter.fragment.getLifecycleActivity() == null) || (this.adapter.fragment.getResources() == null)) {
      return;
    }
    // setCircular(true) makes the drawable a circle, replacing any corner radius.
    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(this.adapter.fragment.getResources(), bitmap);
    drawable.setCircular(true);
    // Sets the image on the holder's imgUser captured at bind time.
    this.holder.imgUser.setImageDrawable(drawable);
  }
}
