/*
 * Observer for lists of WorkInfo whose warning log uses SendLogWorker.TAG. A null or empty list
 * does nothing visible; otherwise it warns that work already exists and cancels, by id, each entry
 * whose state is SUCCEEDED.
 */
package unnamed;

import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import soldelia.forum.ads.workers.SendLogWorker;

public final class WorkStatusObserver implements Observer<List<WorkInfo>> {
  /**
   * The class has no fields, so one shared instance can serve every registration.
   */
  public static final WorkStatusObserver INSTANCE = new WorkStatusObserver();

  @Override
  public void onChanged(final List<WorkInfo> workStatusList) {
    if(workStatusList == null || workStatusList.size() == 0){
      String.format("No pending Work for this tag[%s]", SendLogWorker.TAG);
    }else{
      // Found something with matched tag
      Log.w(SendLogWorker.TAG, String.format("Work already exists for tag[%s]", SendLogWorker.TAG));
      String.format("==== Work Status Size: %s ====", workStatusList.size());
      for (int i = 0; i < workStatusList.size(); i++){
        String.format("#%s Work Status Id: %s --> [%s]", i, workStatusList.get(i).getId(), workStatusList.get(i).getState());
        // Entries in any other state, such as ENQUEUED or RUNNING, are left untouched.
        if(workStatusList.get(i).getState() == WorkInfo.State.SUCCEEDED){
          // Clean up if work request's state is succeeded
          WorkManager.getInstance().cancelWorkById(workStatusList.get(i).getId());
          String.format("\t\t>>>>> #%s Work SUCCEEDED, cancel Id: %s", i, workStatusList.get(i).getId());
        }
      }
    }
  }
}
