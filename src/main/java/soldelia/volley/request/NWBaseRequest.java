/*
 * Shared Volley request base that stores per-request headers, form params, priority and charset,
 * and feeds them to the Volley hooks. The constructor turns null maps into empty ones and a null
 * charset into UTF-8, builds the form content type, and installs a fixed retry policy. getHeaders
 * and getParams merge these maps over what Request supplies. For GET, getUrl appends the params as
 * an encoded query string; other methods send them through getParams in the body. Subclasses add
 * the response parsing and delivery.
 */
package soldelia.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import soldelia.volley.util.TUtil;

public abstract class NWBaseRequest<T> extends Request<T> {
	// Headers, params and priority for HTTP
	public Map<String,String> mHeaders;
	public Map<String,String> mParams;
	public Priority mPriority;
	public final String PROTOCOL_CONTENT_TYPE; 
	public final String DEFAULT_PARAMS_ENCODING;
	
	// Retry Policy variable
	// 3000ms initial timeout, up to 3 retries, backoff multiplier 1
	public RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
	
	/**
	 * @param method Request Method (GET / POST)
	 * @param url		URL 
	 * @param charset encoding type
	 * @param headers  Headers
	 * @param params  Parameters
	 * @param errorListener	Error listener
	 */
	public NWBaseRequest(int method, String url, String charset,
			Map<String, String> headers, Map<String, String> params,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mPriority = Priority.NORMAL; // Default Priority
	    // Null maps become empty HashMaps, so getUrl, getHeaders and getParams can iterate and
	    // putAll without null checks.
	    this.mParams = (params == null) ? new HashMap<String, String>() : params;
	    this.mHeaders = (headers == null) ? new HashMap<String, String>() : headers;
	    this.DEFAULT_PARAMS_ENCODING = (charset == null) ? "UTF-8" : charset;
	    // With no charset given, this yields "application/x-www-form-urlencoded; charset=UTF-8".
	    this.PROTOCOL_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", DEFAULT_PARAMS_ENCODING);
	    
	    // Set Default Retry Policy
	    DefaultRetryPolicy dPolicy = new DefaultRetryPolicy(3000, 3, 1.0f);
	    // This replaces the field's initial DefaultRetryPolicy and is handed to Volley through
	    // setRetryPolicy, so the base-class policy is not used.
	    this.mRetryPolicy = dPolicy;
	    if (this.mRetryPolicy != null) {
	    	setRetryPolicy(mRetryPolicy);
	    }
	    
	}

	@Override
	public String getBodyContentType() {
		return PROTOCOL_CONTENT_TYPE;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> extraHeaders = super.getHeaders();
		// An empty map from the superclass may be unmodifiable, so it is swapped for a new HashMap
		// before putAll.
		if ((extraHeaders == null) || (extraHeaders.equals(Collections.emptyMap()))) {
			extraHeaders = new HashMap<String, String>();
		}
		// mHeaders is applied last, so on a duplicate key the caller's value replaces the
		// superclass value.
		extraHeaders.putAll(mHeaders);
		return extraHeaders;
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> extraParams = super.getParams();
		if ((extraParams == null) || (extraParams.equals(Collections.emptyMap()))) {
			extraParams = new HashMap<String, String>();
		}
		// As with headers, the caller's params win on duplicate keys.
		extraParams.putAll(mParams);
		return extraParams;
	}
	
	@Override
	public String getParamsEncoding() {
	    return DEFAULT_PARAMS_ENCODING;
	}
	
	@Override
	public Priority getPriority() {
		return mPriority;
	}
	
	@Override
	public String getUrl() {
		boolean addedQM = false;
		String charset = getParamsEncoding();
		String url = super.getUrl();
		StringBuilder tUrl = new StringBuilder(url);
		//Request with GET method !!
		if (getMethod() == Method.GET) {
			// Params are re-appended on every call and are never cached into the stored URL.
			Set<Entry<String,String>> eSet = mParams.entrySet();
			Iterator<Entry<String, String>> iter = eSet.iterator();
			addedQM = (url.contains("?")) ? true : false;
			while(iter.hasNext()) {
				Entry<String, String> tEntry = iter.next();
				String keyEncoded;
				String valueEncoded;
				try {
					keyEncoded = URLEncoder.encode(TUtil.Null2Str(tEntry.getKey()), TUtil.Null2Str(charset));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// If the charset is not supported, the raw key is used unencoded.
					keyEncoded = tEntry.getKey();
				}
				try {
					valueEncoded = URLEncoder.encode(TUtil.Null2Str(tEntry.getValue()), TUtil.Null2Str(charset));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Same fallback for the value: it goes into the URL unencoded.
					valueEncoded = tEntry.getValue();
				}
				if (addedQM) {
					tUrl.append(String.format("&%s=%s", keyEncoded, valueEncoded));
				} else {
					tUrl.append(String.format("?%s=%s", keyEncoded, valueEncoded));
					addedQM = true;
				}
			}
			url = tUrl.toString();
		}
		return url;
	}

	public void setPriority(Priority priority) {
		this.mPriority = priority;
	}
}
