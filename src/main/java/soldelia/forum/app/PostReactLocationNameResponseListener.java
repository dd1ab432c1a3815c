/*
 * Success side of one location lookup in a batch of picked photos. It stores the place name it
 * found on the item at index, tags the image file with it, and attaches the whole batch to the
 * editor once the shared static calledApiCount reaches the batch size.
 * PostReactLocationNameErrorListener raises that count too. The count must be zero when a batch
 * starts, since only an exact match triggers attachment.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import java.util.List;

import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.dto.TLocationWrapper;
import soldelia.forum.util.AppUtil;

/**
 * Success listener for the location lookup of the item at index in items.
 */
public class PostReactLocationNameResponseListener
  implements Response.Listener
{
  public final PostReactBaseFragment fragment;
  public final List items;
  /**
   * Position of this lookup's photo in items; each listener of a batch gets its own.
   */
  public final int index;

  public PostReactLocationNameResponseListener(PostReactBaseFragment fragment, List items, int index)
  {
    this.fragment = fragment;
    this.items = items;
    this.index = index;
  }

  @Override
  public void onResponse(Object result)
  {
    TLocationWrapper response = (TLocationWrapper) result;
    // The count rises before the null check, so an empty response still counts toward completion.
    PostReactBaseFragment.calledApiCount++;
    if (response != null)
    {
      ((PickPhotoItem)this.items.get(this.index)).setLocationStr(response.getLocation());
      PickPhotoItem item = (PickPhotoItem)this.items.get(this.index);
      PostReactBaseFragment.LocationTagState tagState = this.fragment.mLocationTagState;
      // The location is shown only in the ALL_ON or NO_ACTION state. Any other state keeps it
      // hidden.
      item.setShowLocation(tagState == PostReactBaseFragment.LocationTagState.ALL_ON
          || tagState == PostReactBaseFragment.LocationTagState.NO_ACTION);
      // The place name is written into the image file at its sdcard path, together with the item's
      // own latitude and longitude.
      AppUtil.insertLocationAttributes_to_imgFile(((PickPhotoItem)this.items.get(this.index)).getSdcardPath(), ((PickPhotoItem)this.items.get(this.index)).getLatitude(), ((PickPhotoItem)this.items.get(this.index)).getLongitude(), response.getLocation());
    }
    // Once every location lookup has answered, attach all items
    if (PostReactBaseFragment.calledApiCount == this.items.size()) {
      // The check is an exact equality test. With 3 items, attachment happens on the third reply,
      // whether it was a success or an error.
      this.fragment.addAttachmentToEditor(this.items);
    }
  }
}
