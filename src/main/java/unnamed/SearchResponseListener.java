/*
 * Turns the raw string body of a searchQuery request into a TenorWrapper with the shared Gson
 * instance and reports the outcome through onSearchResult. When callbacks are set, each response
 * brings exactly one call. A JSON syntax failure reports false with a ParseError wrapping the Gson
 * exception. Otherwise the flag only says whether parsing produced an object.
 */
package unnamed;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import soldelia.forum.dto.TenorWrapper;
import soldelia.forum.util.GifTenorHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

/**
 * Parses the Tenor JSON answer of a searchQuery request into a TenorWrapper and hands it to the
 * callbacks. The url is used only for the log line.
 */
public final class SearchResponseListener implements Response.Listener<String> {
    public final String url;
    public final GifTenorHelper.Callbacks callbacks;

    public SearchResponseListener(String url, GifTenorHelper.Callbacks callbacks) {
        this.url = url;
        this.callbacks = callbacks;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(String response) {
        GifTenorHelper.Callbacks callbacks = this.callbacks;
        TUtil.log("GifTenorHelper", String.format("      >>> searchQuery response: %s", url));
        TenorWrapper wrapper;
        try {
            wrapper = GsonHelper.getGson().fromJson(response, TenorWrapper.class);
        } catch (JsonSyntaxException e) {
            TUtil.printException(e);
            if (callbacks != null) {
                callbacks.onSearchResult(false, null, new ParseError(e));
            }
            // Returning here keeps the success path below from making a second call.
            return;
        }
        // An empty answer parses to null, which counts as a failure.
        if (callbacks != null) {
            // The error is null on this path even when the flag is false, unlike the error
            // listener, which passes the VolleyError.
            callbacks.onSearchResult(wrapper != null, wrapper, null);
        }
    }
}
