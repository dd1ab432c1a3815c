/*
 * Glide target that shows a loaded bitmap on the home focus icon and makes the icon visible.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * The cover view is the target, but the bitmap is drawn only on the icon.
 */
public class HomeFocusIconImageTarget extends BitmapImageViewTarget
{
	/**
	 * Keeps its layout visibility until a successful load sets it to VISIBLE.
	 */
	public final ImageView imgIcon;
	
	public HomeFocusIconImageTarget(HomeFocusFragment homeFocusFragment, ImageView imgCover, ImageView imgIcon)
	{
		super(imgCover);
		this.imgIcon = imgIcon;
	}
	
	@Override
	public void setResource(@Nullable Bitmap resource)
	{
		// A null bitmap leaves the icon in its current visibility.
		if (resource != null && imgIcon != null)
		{
			imgIcon.setImageBitmap(resource);
			imgIcon.setVisibility(View.VISIBLE);
		}
	}
}
