/*
 * Sends stored log URLs as uncached GET requests through the shared Volley queue, either as a
 * whole batch from a WorkManager job or one key at a time. doWork reads every entry that
 * SendLogManager holds and skips null or empty values. It queues one request per key, pausing 100
 * ms between them and 500 ms after the last. Each listener receives the key and URL of its own
 * request. doWork only enqueues requests, so its success result does not mean any server answered.
 */
package soldelia.forum.ads.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.util.TUtil;

import unnamed.SendLogErrorListener;
import unnamed.SendLogResponseListener;

public class SendLogWorker extends Worker {
    public static final String TAG = "SendLogWorker";

    public SendLogWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        TUtil.log(TAG, "SendLogWorker >>>>>>>>>>>>>>>>>> doWokr()");
        try {
            final Context context = getApplicationContext();
            // Initializing here lets the worker run in a process where nothing else has set up the
            // singleton; it does nothing if the singleton already exists.
            SendLogManager.initializeInstance(context);
            Map<String, String> all = SendLogManager.getInstance().getAll();
            if (all != null) {
                for (String reqKey : all.keySet()) {
                    String url = all.get(reqKey);
                    if (url == null || url.isEmpty()) {
                        continue;
                    }
                    fireHttpRequest(context, reqKey, url);
                    try {
                        Thread.sleep(100L, 0);
                    } catch (InterruptedException e) {
                        Log.w("WorkerUtils", e.getMessage());
                    }
                }
                try {
                    Thread.sleep(500L, 0);
                } catch (InterruptedException e) {
                    Log.w("WorkerUtils", e.getMessage());
                }
            }
            TUtil.log(TAG, String.format("SendLogWorker::doWork() SUCCESS"));
            return Result.success();
        } catch (Exception e) {
            Log.e(TAG, "SendLogWorker::doWork() FAIL: Unable to send log request", e);
            return Result.failure();
        }
    }

    public static void fireHttpRequest(@NonNull final Context context, @NonNull String reqKey,  @NonNull String url) {
        Request<String> request = new StringRequest(
                Request.Method.GET,
                url,
                new SendLogResponseListener(reqKey, url),
                new SendLogErrorListener(url, reqKey));
        request.setShouldCache(false);
        NWAdManager.getRequestQueue(context).add(request);
    }

    public static void sendNow(@NonNull final Context context,  @NonNull String reqKey) {
        if (context == null) return;
        // getInstance throws unless initializeInstance has already run in this process; a key with
        // no stored value is logged and dropped.
        String url = SendLogManager.getInstance().get(reqKey);
        if (url == null) {
            TUtil.logError(TAG, String.format("SendLogWorker::sendNow() reqKey[%s] No Record! Cancel action!", reqKey));
            return;
        }
        TUtil.log(TAG, String.format("SendLogWorker::sendNow() reqKey[%s] url:>%s", reqKey, url));
        fireHttpRequest(context, reqKey, url);
    }
}
