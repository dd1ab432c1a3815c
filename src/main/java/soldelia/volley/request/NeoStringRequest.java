package soldelia.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import soldelia.volley.util.TUtil;

import unnamed.ForumHelper;

/**
 * [soldelia.volley.request] NeoStringRequest
 * This class allows users to debug for Volley Library.
 * Used to retrieve a response from a URL as a {@link String} and pass it to the Volley framework.<br><br>
 * 
 */
public class NeoStringRequest extends StringRequest {
	public final String PROTOCOL_CONTENT_TYPE;

	public final String DEFAULT_PARAMS_ENCODING;
	public Map<String, String> mHeaders;
	public Map<String, String> mParams;
	public Priority mPriority;
	public RetryPolicy mRetryPolicy;

	/**
	 * Makes a POST request to the provided URL.<br>
	 * <br>
	 * Uses the charset `UTF-8`.
	 * 
	 * @param url
	 *            The URL to post.
	 * @param headers
	 *            The headers to attach to the post body (<code>headers</code> can be
	 *            <code>null</code>).
	 * @param params
	 *            A Map of parameters (fields, values) to attach to the post
	 *            body (<code>params</code> can be <code>null</code>).
	 * @param listener
	 *            The successful response callback (can not be
	 *            <code>null</code>).
	 * @param errorListener
	 *            The error response callback (can not be <code>null</code>).
	 * @throws IllegalCharsetNameException
	 *             Whether an illegal argument according to the Charset `UTF-8`.
	 * @throws UnsupportedCharsetException
	 *             If no support for the Charset `UTF-8` is available.
	 */
	public NeoStringRequest(String url, Map<String, String> headers, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener)
	throws IllegalCharsetNameException, UnsupportedCharsetException {
		// Defaults to POST with UTF-8, so parameters go in a form-encoded body.
		this(Request.Method.POST, url, "UTF-8", headers, params, listener, errorListener);
	}

	/**
	 * Makes a request with the given HTTP method to the provided URL.
	 * 
	 * @param method
	 *            The HTTP method.
	 * @param url
	 *            The URL to request.
	 * @param encoding
	 *            the name of a supported {@link Charset charset} (can not be 
	 *            <code>null</code>).
	 * @param headers
	 *            The headers to attach to the request (<code>headers</code> can be
	 *            <code>null</code>).
	 * @param params
	 *            A Map of parameters (fields, values) that the given method (GET, POST, 
	 *            PUT, DELETE, etc) to attach to the request body  (<code>params</code> can be 
	 *            <code>null</code>).
	 * @param listener
	 *            The successful response callback (can not be
	 *            <code>null</code>).
	 * @param errorListener
	 *            The error response callback (can not be <code>null</code>).
	 * @throws IllegalCharsetNameException
	 *             Whether an illegal argument according to the given Charset. 
	 * @throws UnsupportedCharsetException
	 *             If the charset is <code>null</code> or no support for the named
	 *             charset is available in this instance of the Java virtual machine.
	 */
	public NeoStringRequest(int method, final String url, final String encoding, 
			Map<String, String> headers, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) 
	throws IllegalCharsetNameException, UnsupportedCharsetException {
		super(method, url, listener, errorListener);
		
		mPriority = Priority.NORMAL;
		mRetryPolicy = new DefaultRetryPolicy();

		// A null name is rejected here as unsupported, before it can reach Charset.forName, which
		// throws IllegalArgumentException for null.
		if (encoding==null) {
			throw new UnsupportedCharsetException("Charset not supported.");
		}

		// Charset.forName reports bad names by throwing; both cases are rethrown with the name in
		// the message, e.g. Charset "UTF-9" is not supported.
		try {
			if (Charset.forName(encoding)==null) {
				throw new IllegalCharsetNameException("Charset \""+encoding+"\" is not valid.");
			}
		} catch (IllegalCharsetNameException ex) {
			throw new IllegalCharsetNameException(ForumHelper.concatThreeStrings(
					"Charset \"", encoding, "\" is not valid."));
		} catch (UnsupportedCharsetException ex) {
			throw new UnsupportedCharsetException(ForumHelper.concatThreeStrings(
					"Charset \"", encoding, "\" is not supported."));
		}

		// Null maps become empty ones so getParams and getHeaders can merge without null checks.
		// Non-null maps are kept by reference, so later changes by the caller show up in the
		// request.
		mParams = (params==null ? new HashMap<String, String>() : params);
		mHeaders = (headers==null ? new HashMap<String, String>() : headers);
		DEFAULT_PARAMS_ENCODING = encoding;
		// One name drives both parameter encoding and the declared body charset, e.g. "UTF-8"
		// gives application/x-www-form-urlencoded; charset=UTF-8.
		PROTOCOL_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", encoding);

		// 20 second timeout, one retry, backoff multiplier 1.
		mRetryPolicy = new DefaultRetryPolicy(20000, 1, 1.0F);

		if (mRetryPolicy!=null) {
			this.setRetryPolicy(mRetryPolicy);
		}
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headerMaps = super.getHeaders();

		// Volley's base implementation returns an immutable empty map, so any empty result is
		// swapped for a HashMap before putAll.
		if (headerMaps==null || headerMaps.equals(Collections.emptyMap())) {
			headerMaps = new HashMap<String, String>();
		}

		// Constructor headers overwrite same-named headers from the superclass.
		headerMaps.putAll(mHeaders);
		return headerMaps;
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> paramMaps = super.getParams();

		// The base getParams returns null; a fresh map lets constructor params be merged in.
		if (paramMaps==null || paramMaps.equals(Collections.emptyMap())) {
			paramMaps = new HashMap<String, String>();
		}

		paramMaps.putAll(mParams);
		return paramMaps;
	}

	@Override
	public String getParamsEncoding() {
		// Volley URL-encodes the values from getParams with this charset.
		return DEFAULT_PARAMS_ENCODING;
	}

	@Override
	public Priority getPriority() {
		return mPriority;
	}

	/**
	 * Decodes the body with the charset given by the response headers,
	 * falling back to the platform default charset.
	 */
	@Override
	public Response<String> parseNetworkResponse(NetworkResponse response) {
		String utf8String;
		try {
			// parseCharset reads the charset from Content-Type and defaults to ISO-8859-1 when
			// none is given.
			utf8String = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// Reached only when the header names a charset this JVM cannot decode.
			utf8String = new String(response.data);
		}
		
		TUtil.printMap(response.headers);
		TUtil.printMessage(">>> parseCharset: "+HttpHeaderParser.parseCharset(response.headers));
		TUtil.printMessage(">>> parsed: "+utf8String);
		return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Volley's queue orders requests by getPriority, so set this before the request is added.
	 */
	public void setPriority(Priority priority) {
		mPriority = priority;
	}
}
