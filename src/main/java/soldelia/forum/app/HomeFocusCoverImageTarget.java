/*
 * Glide target for the home focus cover. A successful load sets the bitmap on imgCover. A failed
 * load keeps the base failure handling, then shows a random placeholder while the fragment still
 * has an activity.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

import soldelia.forum.util.AppUtil;

/**
 * Loads the cover image, falling back to a random placeholder when loading fails.
 */
public class HomeFocusCoverImageTarget extends ImageViewTarget
{
	public final HomeFocusFragment homeFocusFragment;
	/**
	 * The view that is drawn on; the target's own view receives only the base class's failure
	 * handling.
	 */
	public final ImageView imgCover;
	
	public HomeFocusCoverImageTarget(HomeFocusFragment homeFocusFragment, ImageView imageView, ImageView imgCover)
	{
		super(imageView);
		this.homeFocusFragment = homeFocusFragment;
		this.imgCover = imgCover;
	}
	
	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable)
	{
		super.onLoadFailed(e, errorDrawable);
		// No placeholder is set once the fragment is detached.
		if (imgCover != null && homeFocusFragment.getLifecycleActivity() != null)
		{
			Drawable placeHolder = AppUtil.getRandomPlaceholder(homeFocusFragment.getLifecycleActivity());
			// getRandomPlaceholder can return null; the cover is then left as the base failure
			// handler set it.
			if (placeHolder != null)
			{
				imgCover.setImageDrawable(placeHolder);
			}
		}
	}
	
	@Override
	public void setResource(Object resource)
	{
		// The load must be requested as a Bitmap, or this cast fails.
		Bitmap bitmap = (Bitmap) resource;
		imgCover.setImageBitmap(bitmap);
	}
}
