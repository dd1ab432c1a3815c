/*
 * Opens the thread found by a tid search when its result row is clicked. It reads the thread
 * stored on the fragment, records referer and analytics, resets the threads bank, and posts a
 * ContentActivity.ThreadSelection event on the default EventBus.
 */
package soldelia.forum.app;

import android.view.View;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TThread;
import soldelia.forum.util.GAHelper;

public class SearchTidThreadClickListener
  implements View.OnClickListener
{
  public final SearchFragment fragment;

  public SearchTidThreadClickListener(SearchFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v)
  {
    if (this.fragment.getLifecycleActivity() == null) {
      return;
    }
    // Nothing happens when the fragment is detached or no thread was found for the searched tid.
    TThread thread = this.fragment.mSearchedTidThread;
    if (thread == null) {
      return;
    }
    if (thread != null)
    {
      SearchFragment.setThreadReferer(this.fragment, thread);
      // Logged with the "threads" result type and the "y" flag for this thread's tid.
      GAHelper.log_click_on_search_result_threads(this.fragment.getContext(), "threads", thread.getTid(), "y");
      this.fragment.generalLog_ViewThread(thread);
      // Logging and thread setup finish before the selection event is posted with position 0.
      this.fragment.updateThreadsBank(null);
      this.fragment.populateThreadDataIfItIsForStylepage(thread);
    }
    EventBus.getDefault().post(new ContentActivity.ThreadSelection(0, thread));
    // The analytics source is set after the event is posted, to the search-result label.
    GAHelper.setGa_from(this.fragment.getString(R.string.xd_ga_search_v2_result));
  }
}
