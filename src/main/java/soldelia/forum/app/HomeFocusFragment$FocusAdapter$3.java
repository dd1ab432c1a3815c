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

public class HomeFocusFragment$FocusAdapter$3
  extends ImageViewTarget
{
  public final HomeFocusFragment.FocusAdapter adapter;
  public final HomeFocusFragment.FocusAdapter.ViewHolder holder;
  public final TThread thread;
  
  public HomeFocusFragment$FocusAdapter$3(HomeFocusFragment.FocusAdapter paramAdapter, ImageView paramImageView, HomeFocusFragment.FocusAdapter.ViewHolder paramViewHolder, TThread paramTThread)
  {
    super(paramImageView);
    adapter = paramAdapter;
    holder = paramViewHolder;
    thread = paramTThread;
  }
  
  @Override
  public void onLoadFailed(Exception paramException, Drawable paramDrawable)
  {
    super.onLoadFailed(paramException, paramDrawable);
    // The fragment may be detached by the time the load fails. Without an activity there are no
    // resources for a placeholder.
    if (adapter.fragment.getLifecycleActivity() == null) {
      return;
    }
    TUtil.recycleImageView(holder.imgCover);
    TypedArray localTypedArray = adapter.fragment.getLifecycleActivity().getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
    // The random placeholder index is stored against this thread's tid in asignedTidList.
    int i = AppUtil.getRndIdx_PlaceHolder(adapter.fragment.getLifecycleActivity());
    holder.imgCover.setImageDrawable(localTypedArray.getDrawable(i));
    // The TypedArray is recycled only after the drawable has been read from it.
    localTypedArray.recycle();
    HashMap<String, Integer> localHashMap = new HashMap<>();
    localHashMap.put(thread.getTid(), Integer.valueOf(i));
    adapter.asignedTidList.add(localHashMap);
  }
  
  @Override
  public void setResource(Object paramObject)
  {
    // The success path only swaps in the drawable; the cast assumes the load produced a
    // GlideDrawable.
    GlideDrawable localGlideDrawable = (GlideDrawable)paramObject;
    holder.imgCover.setImageDrawable(localGlideDrawable);
  }
}
