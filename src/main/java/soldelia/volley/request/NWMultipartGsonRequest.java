/*
 * Volley request that sends a multipart body built from MultipartRequestParams and parses the
 * UTF-8 JSON response into mClazz with Gson. getBody builds the HttpEntity and stores it in
 * mHttpEntity. getBodyContentType then reports that entity's multipart content type, so it only
 * does so after getBody has run. getHeaders adds connection and charset headers on top of the base
 * merge.
 */
package soldelia.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import soldelia.volley.request.multipart.MultipartRequestParams;
import soldelia.volley.util.TUtil;

import org.apache.http.HttpEntity;

public class NWMultipartGsonRequest<T> extends NWBaseRequest<T> {

	public final Gson mGson = new Gson();
	public final Class<T> mClazz;
	public Response.Listener<T> mListener = null;
	public MultipartRequestParams mMultipartRequestParams = null;
	/**
	 * Set only as a side effect of getBody; until then it is null.
	 */
	public HttpEntity mHttpEntity = null;
	
	public NWMultipartGsonRequest(int method, String url, Class<T> responseClazz, String charset, Map<String, String> headers, MultipartRequestParams multipartRequestParams, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Params are passed as null, so the base keeps an empty map and getUrl appends no query
		// string, even for GET.
		super(method, url, charset, headers, null, errorListener);
		mMultipartRequestParams = multipartRequestParams;
		mListener = listener;
		mClazz = responseClazz;
	}
	
    /**
     * Make a POST request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     * @param params Multi-parts of params
     * @param listener Listener from Parse's response
     * @param errorListener	Error listener
     */
    public NWMultipartGsonRequest(String url, Class<T> clazz, 
    		Map<String, String> headers, MultipartRequestParams params,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
    	// This form always uses POST with UTF-8 as the params encoding.
    	this(Method.POST, url, clazz, "UTF-8", headers, params, listener, errorListener);
    }
	

	@Override
	public void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
		// The listener is cleared after the first delivery, so any later delivery reaches no one.
		mListener = null;
	}
	
	
	@Override
	public byte[] getBody() throws AuthFailureError {
		TUtil.printMessage("getBody(): START ---");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// With no multipart params, the body is an empty byte array.
		if (mMultipartRequestParams != null) {
			mHttpEntity = mMultipartRequestParams.getEntity();
			try {
				mHttpEntity.writeTo(bos);
			} catch (IOException e) {
				// The failure is logged and the request fails rather than sending a partial body.
				e.printStackTrace();
				TUtil.printWarning("IOException writing to ByteArrayOutputStream");
				// The write failure is rethrown as AuthFailureError because that is the checked
				// exception getBody is allowed to throw.
				throw new AuthFailureError("IOException writing multipart body", e);
			}
			// The logged copy is decoded with the platform default charset, so it can differ from
			// the bytes actually sent.
			String bodyString = new String(bos.toByteArray());
			TUtil.printMessage("bodyString is :" + bodyString);
		}
		TUtil.printMessage("getBody(): END ---");
		return bos.toByteArray();
	}
	
	@Override
	public String getBodyContentType() {
		// Falls back to the base content type if getBody has not set mHttpEntity.
		if (mHttpEntity == null) {
			return super.getBodyContentType();
		}
		TUtil.printMessage(String.format("getBodyContentType(): %s", mHttpEntity.getContentType().getValue()));
		// Returns the entity's own content type, which for multipart content carries the part
		// boundary, so the header matches the body bytes.
		return mHttpEntity.getContentType().getValue();
	}
	

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();

		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		// These puts come after the base merge, so they replace any caller header with the same
		// name.
		headers.put("Connection", "Keep-Alive");
		headers.put("Charset", getParamsEncoding());

		return headers;
	}

	@Override
	public Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
            // The response is always decoded as UTF-8, whatever charset the request was built
            // with.
            String json = new String(response.data, "UTF-8");
            TUtil.printMessage(">>> parsed: " + json);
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
