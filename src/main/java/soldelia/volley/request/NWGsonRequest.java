package soldelia.volley.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import soldelia.volley.util.TUtil;

/**
 * Decodes the response body as UTF-8 whatever charset the request used, then maps it with Gson
 * onto mClazz.
 */
public class NWGsonRequest<T> extends NWBaseRequest<T> {

	public final Gson mGson = new Gson();
	public final Class<T> mClazz;
	public Response.Listener<T> mListener;
	
	
	public NWGsonRequest(int method, String url,
			Class<T> responseClazz, String charset, 
			Map<String, String> headers, Map<String, String> params, 
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, charset, headers, params, errorListener);
		mListener = listener; 
		mClazz = responseClazz;
	}
	
    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param method Method
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     * @param params Map of params
     * @param listener Listener from Parse's response
     * @param errorListener Listener
     */
    public NWGsonRequest(int method, String url, Class<T> clazz, 
    		Map<String, String> headers, Map<String, String> params, 
    		Response.Listener<T> listener, Response.ErrorListener errorListener) {
    	// Defaults the charset to UTF-8.
    	this(method, url, clazz, "UTF-8", headers, params, listener, errorListener);
    }
	
    /**
     * Make a POST request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     * @param params Map of params
     * @param listener Listener from Parse's response
     * @param errorListener Listener
     */
    public NWGsonRequest(String url, Class<T> clazz, 
    		Map<String, String> headers, Map<String, String> params,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
    	// Defaults the method to POST.
    	this(Method.POST, url, clazz, headers, params, listener, errorListener);
    }

	@Override
	public void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
		// Cleared after the first delivery, so a repeated delivery is dropped and the request no
		// longer references the listener.
		mListener = null;
	}

	@Override
	public Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
            String json = new String(response.data, "UTF-8");
            // The cache entry comes from the response headers. Gson syntax errors become a
            // ParseError that goes to the error listener.
            return Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	TUtil.printException(e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
        	TUtil.printException(e);
            return Response.error(new ParseError(e));
        }
	}
}
