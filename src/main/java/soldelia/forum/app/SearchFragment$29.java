package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class SearchFragment$29
  extends ToastErrorListener
{
  public final SearchFragment this$0;

  public SearchFragment$29(SearchFragment this$0, Context context)
  {
    super(context);
    this.this$0 = this$0;
  }
  
  @Override
  public boolean handleErrorResponse(VolleyError error)
  {
    // Resets the same flags as the success path, so a failed request blocks no later submit and
    // leaves no stale posts flag.
    this.this$0.isSubmitRequest = false;
    this.this$0.hasResultThreadPosts = false;
    this.this$0.isServerCallProcessing = false;
    AppUtil.closeWaitDialog();
    return AppUtil.showSimpleErrorDialog(this.this$0.getLifecycleActivity(), error);
  }
}
