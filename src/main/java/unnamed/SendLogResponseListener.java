/*
 * Success handler for a log upload request: it removes the entry with the stored logId from the
 * SendLogManager singleton and logs the request URL with the response body.
 */
package unnamed;

import com.android.volley.Response;

import soldelia.forum.ads.workers.SendLogManager;
import soldelia.forum.ads.workers.SendLogWorker;
import soldelia.forum.util.TUtil;

/*
    SendLogResponseListener class
    -> A listener for the response of the log API.
 */
public final class SendLogResponseListener implements Response.Listener<String> {
    public final String logId;
    public final String requestUrl;

    public SendLogResponseListener(String logId, String requestUrl) {
        this.logId = logId;
        this.requestUrl = requestUrl;
    }

    @Override
    public void onResponse(String response) {
        // The entry is removed by the id captured when the listener was built, before the log
        // line.
        SendLogManager.getInstance().remove(logId);
        TUtil.log(SendLogWorker.TAG, String.format("      >>> fireHttpRequest SUCCESS (%s) , response: %s", requestUrl, response));
    }
}
