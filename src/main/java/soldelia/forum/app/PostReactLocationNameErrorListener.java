/*
 * Error side of one location lookup in a batch: the failure is counted in the shared static
 * calledApiCount, and the batch is attached once replies of either kind reach the item count.
 */
package soldelia.forum.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class PostReactLocationNameErrorListener
  implements Response.ErrorListener
{
  public final PostReactBaseFragment fragment;
  public final List items;

  public PostReactLocationNameErrorListener(PostReactBaseFragment fragment, List items)
  {
    this.fragment = fragment;
    this.items = items;
  }

  @Override
  public void onErrorResponse(VolleyError volleyError)
  {
    // Failures count as replies too. With 2 items and one error, attachment still happens after
    // the second reply.
    if (++PostReactBaseFragment.calledApiCount == this.items.size()) {
      this.fragment.addAttachmentToEditor(this.items);
    }
  }
}
