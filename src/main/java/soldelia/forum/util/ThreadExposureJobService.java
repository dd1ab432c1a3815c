/*
 * Drains pending thread ids held by ThreadExposureHelper and reports them to the server in batches
 * of at most 15, working on the IntentService worker thread. onHandleIntent exits at once while
 * BaseApplication.isBackGround is set. Otherwise it loads the helper's local tid list and loops
 * while ids remain: it sleeps the helper's interval, then takes the first 15 ids under a lock on
 * the helper instance, joins them with commas and passes that string to
 * TPhoneService.setThreadExposure. The helper's service-stopped flag is cleared on each pass and
 * set after the loop ends.
 */
package soldelia.forum.util;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;

import unnamed.ForumHelper;

public class ThreadExposureJobService extends IntentService {

    public static final String TAG = ThreadExposureJobService.class.getSimpleName();

    /**
     * Working copy of pending tids, replaced from the helper at the start and whenever 15 or fewer
     * remain, and shrunk as batches are taken from its front.
     */
    public ArrayList<String> tidList = new ArrayList<>();

    public ThreadExposureJobService() {
        super("ThreadExposureJobService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        ForumHelper.appendBooleanAndLogTu(
                ForumHelper.newBuilderFromString("dev >>>> onHandleIntent BaseApplication.isBackGround "),
                BaseApplication.isBackGround, TAG);

        // Nothing is read or sent while the app is in the background, and the helper's ids are
        // left untouched.
        if (BaseApplication.isBackGround)
        {
            return;
        }

        try {
            tidList = ThreadExposureHelper.getInstance(getApplicationContext()).getLocalTidList();

            while (tidList.size() > 0) {
                // Cleared on every pass and set again only after the loop ends with an empty list.
                ThreadExposureHelper.getInstance(getApplicationContext()).setServiceStopped(false);

                String concatTidsStr = "";
                ArrayList<Integer> processedTidIndex = new ArrayList<>();
                // The sleep spaces out successive batches, so 40 pending ids take at least three
                // passes (15, 15, 10) and three waits.
                Thread.sleep(ThreadExposureHelper.getTimeInterval());

                // The list is shared with addTidToPendingList on the main thread, so it is read and
                // trimmed under the helper's lock.
                synchronized (ThreadExposureHelper.getInstance(getApplicationContext())) {
                    // With 15 or fewer left, the list is reread from the helper so ids added since
                    // the last read join this batch; a longer list is not reread.
                    if (tidList.size() <= 15) {
                        tidList = ThreadExposureHelper.getInstance(getApplicationContext()).getLocalTidList();
                    }
                    TUtil.log(TAG, "dev >>>> onHandleIntent tidList " + tidList.toString());

                    // Only the first 15 tids are sent in one batch
                    for (int i = 0; i < tidList.size(); i++) {
                        // Indices past 14 are skipped rather than breaking out, so the batch is
                        // ids 0 to 14, with no comma after the fifteenth.
                        if (i >= 15) continue;
                        TUtil.log(TAG, "dev >>>> onHandleIntent tid " + tidList.get(i));
                        concatTidsStr += tidList.get(i) + ((i == 14) ? "" : ",");
                        processedTidIndex.add(i);
                    }

                    // Removal runs from the highest processed index down so each remaining index
                    // still names the same element; after indices 14 down to 0 go, the former 16th
                    // id becomes index 0.
                    for (int i = processedTidIndex.size() - 1; i >= 0; i--) {
                        if (tidList.size() > i) {
                            tidList.remove((int) processedTidIndex.get(i));
                        }
                    }
                }

                TUtil.log(TAG, "dev >>>> onHandleIntent concatTidsStr " + concatTidsStr);
                TUtil.log(TAG, "dev >>>> onHandleIntent tidListSize " + tidList.size());
                TUtil.log(TAG, "dev >>>> onHandleIntent getLocalTidList() " + ThreadExposureHelper.getInstance(getApplicationContext()).getLocalTidList().size());

                // An empty string means no id was taken this pass, so no request is made.
                if (AppUtil.isValidStr(concatTidsStr)) {
                    // The response is only logged, and the ids were already removed from tidList,
                    // so a failed request does not return them to tidList.
                    TPhoneService.newInstance(ThreadExposureJobService.this)
                            .setThreadExposure(
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            TStatusWrapper statusWrapper = (TStatusWrapper) response;
                                            TUtil.log(TAG, "dev >>>> onHandleIntent setThreadExposure");
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            TUtil.log(TAG, "dev >>>> onHandleIntent setThreadExposure error");
                                        }
                                    },
                                    concatTidsStr
                            )
                    ;
                    TUtil.log(TAG, "dev >>>> onHandleIntent log fired! concatTidsStr: " + concatTidsStr);
                }
            }

            // Reached only when the loop finds the list empty; an InterruptedException from the
            // sleep goes straight to the catch and skips this.
            ThreadExposureHelper.getInstance(getApplicationContext()).setServiceStopped(true);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

}
