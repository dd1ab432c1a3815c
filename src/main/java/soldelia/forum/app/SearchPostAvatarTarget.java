/*
 * Loads a poster's avatar into one row of the thread-posts search results, reaching the fragment's
 * resources through the adapter.
 */
package soldelia.forum.app;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that draws the poster's avatar as a circle. It overrides setResource, so a null
 * bitmap or a detached fragment leaves the image view unchanged.
 */
public class SearchPostAvatarTarget extends BitmapImageViewTarget {
  public final SearchFragment.ThreadSearchPostsAdapter adapter;
  public final SearchFragment.SearchPostViewHolder holder;

  public SearchPostAvatarTarget(SearchFragment.ThreadSearchPostsAdapter adapter, ImageView view, SearchFragment.SearchPostViewHolder holder) {
    super(view);
    this.adapter = adapter;
    this.holder = holder;
  }

  public void setResource(Bitmap bitmap) {
    // All three checks must pass: the bitmap must exist, the fragment must be attached, and
    // resources must be available to build the drawable.
    if (bitmap != null && adapter.searchFragment.getLifecycleActivity() != null &&
      this.adapter.searchFragment.getResources() != null) {
      RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(this.adapter.searchFragment.getResources(), bitmap);
      drawable.setCircular(true);
      // Draws into holder.imgUser directly instead of calling the base setResource, so nothing is
      // set when any check above fails.
      holder.imgUser.setImageDrawable(drawable);
    }
  }
}
