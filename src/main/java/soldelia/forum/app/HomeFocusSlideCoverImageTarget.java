/*
 * Glide target for the cover image of a focus slide. On success it puts the loaded drawable into
 * the holder's cover view. On failure it shows a random placeholder instead and records which
 * placeholder this thread received. The adapter gives access to the fragment, for resources, and
 * to asignedTidList, where each failure adds a one-entry map from tid to placeholder index.
 */
package soldelia.forum.app;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;

import java.util.HashMap;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public class HomeFocusSlideCoverImageTarget
  extends ImageViewTarget
{
  public final HomeFocusFragment.FocusAdapter adapter;
  public final HomeFocusFragment.FocusAdapter.ViewHolder holder;
  public final TThread thread;
  
  public HomeFocusSlideCoverImageTarget(HomeFocusFragment.FocusAdapter adapter, ImageView imageView, HomeFocusFragment.FocusAdapter.ViewHolder holder, TThread thread)
  {
    super(imageView);
    this.adapter = adapter;
    this.holder = holder;
    this.thread = thread;
  }
  
  @Override
  public void onLoadFailed(Exception e, Drawable errorDrawable)
  {
    super.onLoadFailed(e, errorDrawable);
    // The fragment may be detached by the time the load fails. Without an activity there are no
    // resources for a placeholder.
    if (adapter.fragment.getLifecycleActivity() == null) {
      return;
    }
    // TUtil.recycleImageView runs on the cover view before the placeholder is set on it.
    TUtil.recycleImageView(holder.imgCover);
    TypedArray placeHolders = adapter.fragment.getLifecycleActivity().getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
    // The random placeholder index is stored against this thread's tid in asignedTidList.
    int i = AppUtil.getRndIdx_PlaceHolder(adapter.fragment.getLifecycleActivity());
    holder.imgCover.setImageDrawable(placeHolders.getDrawable(i));
    // The TypedArray is recycled only after the drawable has been read from it.
    placeHolders.recycle();
    // A fresh single-entry map is built for each failure, pairing this thread's tid with the index
    // of the placeholder it was given.
    HashMap<String, Integer> assigned = new HashMap<>();
    assigned.put(thread.getTid(), Integer.valueOf(i));
    adapter.asignedTidList.add(assigned);
  }
  
  @Override
  public void setResource(Object resource)
  {
    // The success path only swaps in the drawable; the cast assumes the load produced a
    // GlideDrawable.
    GlideDrawable drawable = (GlideDrawable)resource;
    holder.imgCover.setImageDrawable(drawable);
  }
}
