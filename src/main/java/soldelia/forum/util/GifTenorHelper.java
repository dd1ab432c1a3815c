/*
 * Builds Tenor v1 search and trending GET URLs and queues each as an uncached Volley string
 * request on the shared queue from NWAdManager. getTargetUrl appends a fixed set of filter and
 * locale parameters plus an optional pos paging token. Results and failures go to listener objects
 * that receive the caller's callbacks; invalid input fails at once through the same callbacks.
 */
package soldelia.forum.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.dto.TenorWrapper;

import unnamed.SearchErrorListener;
import unnamed.SearchResponseListener;
import unnamed.TrendingErrorListener;
import unnamed.TrendingResponseListener;

public class GifTenorHelper {

    /**
     * Base url of the Tenor v1 API; a test points it at this machine.
     */
    public static String apiServerUrl = "https://g.tenor.com/v1/";

    /**
     * When isSuccess is false, wrapper may be null and error describes the failure.
     */
    public interface Callbacks {
        // true  (=Success);
        // false (=Error)
        void onSearchResult(boolean isSuccess, TenorWrapper wrapper, VolleyError error);
    }

    /**
     * A null url is returned unchanged. Example: url "U" with nextPageID " 20 " becomes
     * "U&media_filter=minimal&locale=zh_HK&contentfilter=medium&pos=20"; a null nextPageID adds no
     * pos.
     */
    public static String getTargetUrl(String url, String nextPageID) {
        if (url == null)
            return url;

        return String.format("%s%s%s", url,
                "&media_filter=minimal&locale=zh_HK&contentfilter=medium",
                (nextPageID != null ? String.format("&pos=%s", TUtil.Null2Str(nextPageID).trim()) : "")
        );
    }

    public static void searchQuery(Context context, String query, String nextPageID, Callbacks callbacks) {
        // A null context or invalid query fails synchronously, before any request is built.
        if (context == null || !AppUtil.isValidStr(query)) {
            if (callbacks != null) callbacks.onSearchResult(false, null, new VolleyError("init error!"));
            return;
        }

        // The query is URI-encoded so spaces and symbols survive in the q parameter.
        String url = getTargetUrl(String.format("%ssearch?q=%s&key=%s", apiServerUrl, Uri.encode(query), "YOUR_TENOR_API_KEY"), nextPageID);
        StringRequest request = new StringRequest(Request.Method.GET, url, new SearchResponseListener(url, callbacks), new SearchErrorListener(callbacks));
        // Volley's response cache is off, so every page is fetched again.
        request.setShouldCache(false);
        NWAdManager.getRequestQueue(context).add(request);
    }

    public static void searchTrending(Context context, String nextPageID, Callbacks callbacks) {
        if (context == null) {
            if (callbacks != null)
                callbacks.onSearchResult(false, null, new VolleyError("init error!"));
            return;
        }

        String url = getTargetUrl(String.format("%strending?key=%s", apiServerUrl, "YOUR_TENOR_API_KEY"), nextPageID);
        StringRequest request = new StringRequest(Request.Method.GET, url, new TrendingResponseListener(url, callbacks), new TrendingErrorListener(callbacks));
        request.setShouldCache(false);
        NWAdManager.getRequestQueue(context).add(request);
    }
}
