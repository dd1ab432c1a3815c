/*
 * Glide target for a thread thumbnail in the search results. A loaded bitmap is shown with rounded
 * corners, and a failed load hands the view and the thread's gid back to the fragment to decorate.
 * Both callbacks return early once the fragment is detached.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class SearchThreadThumbTarget
  extends BitmapImageViewTarget
{
  public final SearchFragment fragment;
  public final String gid;

  public SearchThreadThumbTarget(SearchFragment fragment, ImageView view, String gid)
  {
    super(view);
    this.fragment = fragment;
    // Used only on the failure path, where it is passed unchanged to decoThumbImageByGid.
    this.gid = gid;
  }
  
  @Override
  public void onLoadFailed(Exception e, Drawable errorDrawable)
  {
    // After the parent handles the failure, decoThumbImageByGid runs for this gid, skipped once
    // the fragment is detached.
    super.onLoadFailed(e, errorDrawable);
    if (this.fragment.getLifecycleActivity() == null) {
      return;
    }
    this.fragment.decoThumbImageByGid(getView(), this.gid);
  }
  
  @Override
  public void setResource(Bitmap resource)
  {
    // Unlike the failure path, the base setResource is never called, so the rounded drawable is
    // the only thing ever set.
    if (this.fragment.getLifecycleActivity() == null) {
      return;
    }
    // The bitmap is wrapped with a 20 px corner radius instead of being set directly; a null
    // bitmap or view leaves the image unchanged.
    if ((resource != null) && (getView() != null))
    {
      RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(this.fragment.getResources(), resource);
      circularBitmapDrawable.setCornerRadius(20.0F);
      getView().setImageDrawable(circularBitmapDrawable);
    }
  }
}
