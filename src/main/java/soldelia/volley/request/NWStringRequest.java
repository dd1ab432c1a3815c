package soldelia.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * The Soldelia simplified request for String responses
 *
 */
public class NWStringRequest extends NWBaseRequest<String> {
	
	/**
	 * Final, so it is fixed at construction; it may still be null.
	 */
	public final Response.Listener<String> mListener;

	public NWStringRequest(int method, String url, String charset,
			Map<String, String> headers, Map<String, String> params, 
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, charset, headers, params, errorListener);
		mListener = listener;
	}

    /**
     * Make a POST request and return the response as String
     *
     * @param url URL of the request to make
     * @param headers Map of request headers
     * @param params Map of params
     * @param listener Listener from Parse's response
     * @param errorListener Listener
     */
    public NWStringRequest(String url, 
    		Map<String, String> headers, Map<String, String> params,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
    	// Defaults the method to POST and the charset to UTF-8.
    	this(Method.POST, url, "UTF-8", headers, params, listener, errorListener);
    }

	/**
	 * Always succeeds: the body is decoded as UTF-8, or with the platform default if that is
	 * unsupported, and is never checked as JSON.
	 */
	@Override
	public Response<String> parseNetworkResponse(NetworkResponse response) {
    	String json;
		try {
			json = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			json = new String(response.data);
		}
        return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * The listener is kept after delivery and is not cleared.
	 */
	@Override
	public void deliverResponse(String response) {
		// Handle the response received from HTTP request
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

}
