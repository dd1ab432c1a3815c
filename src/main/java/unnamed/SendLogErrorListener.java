/*
 * Error handler for a log upload request. It logs the failure with its URL, and drops the pending
 * log by id when the server answers that the request URI is too long.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.ads.workers.SendLogManager;
import soldelia.forum.ads.workers.SendLogWorker;
import soldelia.forum.util.TUtil;

public final class SendLogErrorListener implements Response.ErrorListener {
	public final String requestUrl;
	public final String logId;
	
	public SendLogErrorListener(String requestUrl, String logId) {
		this.requestUrl = requestUrl;
		this.logId = logId;
	}
	
	@Override
	public final void onErrorResponse(VolleyError error) {
		final String requestUrl = this.requestUrl;
		final String id = this.logId;
		TUtil.logError(SendLogWorker.TAG, String.format("      >>> fireHttpRequest ERROR response: %s, (%s)", error.toString(), requestUrl));
		final NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null) {
			// 414: Request-URI Too Long
			if (networkResponse.statusCode == 414) {
				SendLogManager.getInstance().remove(id);
			}
		}
	}
}
