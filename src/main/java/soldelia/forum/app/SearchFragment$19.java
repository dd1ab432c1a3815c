package soldelia.forum.app;

import android.view.View;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.GAHelper;

public class SearchFragment$19
  implements View.OnClickListener
{
  public final SearchFragment this$0;

  public SearchFragment$19(SearchFragment this$0)
  {
    this.this$0 = this$0;
  }
  
  @Override
  public void onClick(View v)
  {
    if (this.this$0.getLifecycleActivity() == null) {
      return;
    }
    // Nothing happens when the fragment is detached or no thread was found for the searched tid.
    TThread thread = this.this$0.mSearchedTidThread;
    if (thread == null) {
      return;
    }
    if (thread != null)
    {
      SearchFragment._access$1900(this.this$0, thread);
      GAHelper.log_click_on_search_result_threads(this.this$0.getContext(), "threads", thread.getTid(), "y");
      this.this$0.generalLog_ViewThread(thread);
      // Logging and thread setup finish before the selection event is posted with position 0.
      this.this$0.updateThreadsBank(null);
      this.this$0.populateThreadDataIfItIsForStylepage(thread);
    }
    EventBus.getDefault().post(new ContentActivity.ThreadSelection(0, thread));
    GAHelper.setGa_from(this.this$0.getString(R.string.xd_ga_search_v2_result));
  }
}
