package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class SearchFragment$22
  extends ToastErrorListener
{
  public final SearchFragment this$0;

  public SearchFragment$22(SearchFragment this$0, Context context)
  {
    super(context);
    this.this$0 = this$0;
  }
  
  @Override
  public boolean handleErrorResponse(VolleyError error)
  {
    // When the fragment is detached, false is returned and no dialog is shown.
    if (this.this$0.getLifecycleActivity() == null) {
      return false;
    }
    return AppUtil.showSimpleErrorDialog(this.this$0.getLifecycleActivity(), error);
  }
}
