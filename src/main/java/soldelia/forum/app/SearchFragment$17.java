package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class SearchFragment$17
  extends ToastErrorListener
{
  public final SearchFragment this$0;

  public SearchFragment$17(SearchFragment this$0, Context context)
  {
    super(context);
    this.this$0 = this$0;
  }
  
  @Override
  public void onErrorResponse(VolleyError error)
  {
    // The parent's handling runs first; then an error dialog is shown and the request's wait
    // dialog is closed.
    super.onErrorResponse(error);
    AppUtil.showSimpleErrorDialog(this.this$0.getLifecycleActivity(), error);
    AppUtil.closeWaitDialog();
  }
}
