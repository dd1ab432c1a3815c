/*
 * Volley request that POSTs (by default) a multipart body built from MultipartRequestParams and
 * returns the raw response text. getBody builds and writes the HttpEntity and stores it in
 * mHttpEntity. getBodyContentType reads that entity, so it gives the multipart type only once
 * getBody has run and the base form type before. getHeaders adds connection and charset headers
 * after the base merge.
 */
package soldelia.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import soldelia.volley.request.multipart.MultipartRequestParams;
import soldelia.volley.util.TUtil;

import org.apache.http.HttpEntity;

public class NWMultipartStringRequest extends NWBaseRequest<String> {
	public Response.Listener<String> mListener = null;
	public MultipartRequestParams mMultipartRequestParams = null;
	public HttpEntity mHttpEntity = null;
	/**
	 * Holds the same error listener that was passed to the superclass.
	 */
	public Response.ErrorListener mErrorListener;
	
	public NWMultipartStringRequest(int method, String url, String charset, Map<String, String> headers, MultipartRequestParams multipartRequestParams, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Null params leave the base with an empty map, so no query string is added and getParams
		// carries only superclass values.
		super(method, url, charset, headers, null, errorListener);
		mMultipartRequestParams = multipartRequestParams;
		mErrorListener = errorListener;
		mListener = listener;
	}
	
    /**
     * Make a POST request and return a string
     *
     * @param url URL of the request to make
     * @param headers Map of request headers
     * @param params Multi-parts of params
     * @param listener Listener from Parse's response
     * @param errorListener	Error listener
     */
    public NWMultipartStringRequest(String url,
    		Map<String, String> headers, MultipartRequestParams params,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
    	// This form always uses POST with UTF-8.
    	this(Method.POST, url, "UTF-8", headers, params, listener, errorListener);
    }
	

	@Override
	public byte[] getBody() throws AuthFailureError {
		TUtil.printMessage("getBody(): START ---");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Null multipart params give an empty body.
		if (mMultipartRequestParams != null) {
			mHttpEntity = mMultipartRequestParams.getEntity();
			try {
				mHttpEntity.writeTo(bos);
			} catch (IOException e) {
				// The failure is logged and the request fails rather than sending a partial body.
				e.printStackTrace();
				TUtil.printWarning("IOException writing to ByteArrayOutputStream");
				// An IOException is rethrown as AuthFailureError because that is the checked
				// exception getBody allows.
				throw new AuthFailureError("IOException writing multipart body", e);
			}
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
			// Before getBody sets the entity, the base form-urlencoded type is returned.
			return super.getBodyContentType();
		}
		TUtil.printMessage(String.format("getBodyContentType(): %s", mHttpEntity.getContentType().getValue()));
		return mHttpEntity.getContentType().getValue();
	}
	

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();

		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		// These override any caller header of the same name.
		headers.put("Connection", "Keep-Alive");
		headers.put("Charset", getParamsEncoding());

		return headers;
	}

	@Override
	public Response<String> parseNetworkResponse(NetworkResponse response) {
		String json;
		try {
			json = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is unsupported, the body is decoded with the platform default, so parsing
			// always succeeds.
			json = new String(response.data);
		}
        TUtil.printMessage(">>> parsed: " + json);
        return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	

	@Override
	public void deliverResponse(String response) {
		// The listener is not cleared, so every delivery reaches it.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
	
	
}
