package soldelia.forum.app;

import com.android.volley.Response;

import java.util.List;

import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.dto.TLocationWrapper;
import soldelia.forum.util.AppUtil;

/**
 * Success listener for the location lookup of the item at val$index in val$items.
 */
public class PostReactBaseFragment$22
  implements Response.Listener
{
  public final PostReactBaseFragment this$0;
  public final List val$items;
  public final int val$index;

  public PostReactBaseFragment$22(PostReactBaseFragment paramPostReactBaseFragment, List paramList, int paramInt)
  {
    this.this$0 = paramPostReactBaseFragment;
    this.val$items = paramList;
    this.val$index = paramInt;
  }

  @Override
  public void onResponse(Object result)
  {
    TLocationWrapper response = (TLocationWrapper) result;
    // The count rises before the null check, so an empty response still counts toward completion.
    PostReactBaseFragment.calledApiCount++;
    if (response != null)
    {
      ((PickPhotoItem)this.val$items.get(this.val$index)).setLocationStr(response.getLocation());
      PickPhotoItem localPickPhotoItem = (PickPhotoItem)this.val$items.get(this.val$index);
      PostReactBaseFragment.LocationTagState localObject = this.this$0.mLocationTagState;
      // The location is shown only in the ALL_ON or NO_ACTION state. Any other state keeps it
      // hidden.
      localPickPhotoItem.setShowLocation(localObject == PostReactBaseFragment.LocationTagState.ALL_ON
          || localObject == PostReactBaseFragment.LocationTagState.NO_ACTION);
      AppUtil.insertLocationAttributes_to_imgFile(((PickPhotoItem)this.val$items.get(this.val$index)).getSdcardPath(), ((PickPhotoItem)this.val$items.get(this.val$index)).getLatitude(), ((PickPhotoItem)this.val$items.get(this.val$index)).getLongitude(), response.getLocation());
    }
    // Once every location lookup has answered, attach all items
    if (PostReactBaseFragment.calledApiCount == this.val$items.size()) {
      // The check is an exact equality test. With 3 items, attachment happens on the third reply,
      // whether it was a success or an error.
      this.this$0.addAttachmentToEditor(this.val$items);
    }
  }
}
