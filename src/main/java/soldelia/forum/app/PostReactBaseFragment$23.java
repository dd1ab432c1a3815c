package soldelia.forum.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class PostReactBaseFragment$23
  implements Response.ErrorListener
{
  public final PostReactBaseFragment this$0;
  public final List val$items;

  public PostReactBaseFragment$23(PostReactBaseFragment paramPostReactBaseFragment, List paramList)
  {
    this.this$0 = paramPostReactBaseFragment;
    this.val$items = paramList;
  }

  @Override
  public void onErrorResponse(VolleyError volleyError)
  {
    // Failures count as replies too. With 2 items and one error, attachment still happens after
    // the second reply.
    if (++PostReactBaseFragment.calledApiCount == this.val$items.size()) {
      this.this$0.addAttachmentToEditor(this.val$items);
    }
  }
}
