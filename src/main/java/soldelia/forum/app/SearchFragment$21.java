package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class SearchFragment$21
  extends ToastErrorListener
{
  public final SearchFragment this$0;

  public SearchFragment$21(SearchFragment this$0, Context context)
  {
    super(context);
    this.this$0 = this$0;
  }
  
  @Override
  public boolean handleErrorResponse(VolleyError error)
  {
    // There is no detached check here, so the activity passed to the dialog may be null.
    return AppUtil.showSimpleErrorDialog(this.this$0.getLifecycleActivity(), error);
  }
}
