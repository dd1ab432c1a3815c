package soldelia.forum.app;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class SearchFragment$5
  extends BitmapImageViewTarget
{
  public final SearchFragment this$0;
  public final String val$gid;

  public SearchFragment$5(SearchFragment this$0, ImageView view, String gid)
  {
    super(view);
    this.this$0 = this$0;
    this.val$gid = gid;
  }
  
  @Override
  public void onLoadFailed(Exception e, Drawable errorDrawable)
  {
    // After the parent handles the failure, decoThumbImageByGid runs for this gid, skipped once
    // the fragment is detached.
    super.onLoadFailed(e, errorDrawable);
    if (this.this$0.getLifecycleActivity() == null) {
      return;
    }
    this.this$0.decoThumbImageByGid(getView(), this.val$gid);
  }
  
  @Override
  public void setResource(Bitmap resource)
  {
    if (this.this$0.getLifecycleActivity() == null) {
      return;
    }
    // The bitmap is wrapped with a 20 px corner radius instead of being set directly; a null
    // bitmap or view leaves the image unchanged.
    if ((resource != null) && (getView() != null))
    {
      RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(this.this$0.getResources(), resource);
      circularBitmapDrawable.setCornerRadius(20.0F);
      getView().setImageDrawable(circularBitmapDrawable);
    }
  }
}
