/*
 * Builds the forum's API calls and queues them on one Volley queue that every instance shares.
 * send puts the common parameters first and the caller's name, value pairs after them, chooses the
 * answer class from the listener's declared type, and queues a form request or a multipart
 * request. Both request types pass the parsed answer through checkStatus, which can turn it into
 * an error and raise the maintenance flag. The queue's HTTP stack hands each connection to
 * CookieManager before the call and again after it. A thread-local keeps the connection between
 * those two steps.
 */
package soldelia.forum.service;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.BuildConfig;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.volley.request.NWGsonRequest;
import soldelia.volley.request.NWMultipartGsonRequest;
import soldelia.volley.request.multipart.MultipartRequestParams;

/**
 * Sends the forum API calls. Each call is one HTTP POST to http://API_SERVER/api/methodName,
 * form-encoded (multipart when it uploads files), with the common parameters and the method's own.
 * The answer is parsed by Gson into the response class; an answer whose status is not success
 * reaches the error listener as NWServiceStatusError. Cookies go out and come back through
 * CookieManager, which only acts for the forum's hosts.
 */
public class TPhoneServiceBase {
    /**
     * checkStatus compares this with the status code ignoring case, so "MAINTENANCE" also raises
     * the flag.
     */
    public static final String STATUS_MAINTENANCE = "maintenance";

    /**
     * Set when an answer says the server is under maintenance; TServerMaintenanceActivity clears it
     * once the config check answers again.
     */
    public static boolean sIsUnderMaintenance = false;

    /**
     * Built on first use by getRequestQueue and then shared by every instance, so instances tell
     * their requests apart only by mTag.
     */
    private static RequestQueue sRequestQueue = null;
    /**
     * Used by toParamValue only for values that are not a string, boolean, number or collection.
     */
    private static final Gson sGson = new Gson();

    /**
     * Tag of this instance's requests, so that getRequestQueue().cancelAll(tag) drops them.
     */
    public final Object mTag;

    protected TPhoneServiceBase(Object tag) {
        mTag = tag;
    }

    /**
     * Synchronized so that two threads asking first at the same moment build one queue, not two.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(BaseApplication.getAppContext(), new CookieHurlStack());
        }
        return sRequestQueue;
    }

    /**
     * The parameters that every call carries.
     */
    public static HashMap<String, String> getInitCommonApiParams() {
        // A fresh map on every call, so send can add a method's parameters without touching
        // another call's map.
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("app_id", BuildConfig.APPLICATION_ID);
        params.put("app_version", BuildConfig.VERSION_NAME);
        params.put("app_build", String.valueOf(BuildConfig.VERSION_CODE));
        return params;
    }

    public static String getApiUrl(String methodName) {
        return "http://" + BuildConfig.API_SERVER + "/api/" + methodName;
    }

    /**
     * Posts one call. nameValues holds the method's parameters as name, value pairs; a null value
     * is left out, a boolean is sent as "1" or "0", a list as its items joined by commas and any
     * other object as JSON. files (part name to files) makes it a multipart upload when it holds a
     * file.
     * Returns the queued request.
     */
    protected Request<?> send(String methodName, Class<?> responseClass, Response.Listener<?> listener,
                        Response.ErrorListener errorListener, Map<String, List<File>> files, Object... nameValues) {
        // The common parameters go in first, so a method parameter with the same name, such as
        // "platform", replaces the common value.
        Map<String, String> params = getInitCommonApiParams();
        // The loop stops at a trailing name with no value: ("a", 1, "b") sends a=1 and drops "b".
        // A name that is not a String throws ClassCastException at the cast below.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            String value = toParamValue(nameValues[i + 1]);
            if (value != null) {
                params.put((String) nameValues[i], value);
            }
        }
        // The listener is cast to Object so that it can receive whatever class clazz is; the
        // parsed answer is an instance of clazz.
        Class<?> clazz = resolveResponseClass(listener, responseClass);
        @SuppressWarnings("unchecked")
        Response.Listener<Object> objectListener = (Response.Listener<Object>) listener;

        Request<?> request;
        // The call is multipart only when some list actually holds a file; a map whose lists are
        // all null or empty sends a plain form.
        if (hasFiles(files)) {
            MultipartRequestParams multipart = new MultipartRequestParams();
            multipart.putTextAll(params);
            // The text parameters go in first, then every file under its part name, so a list of
            // two files adds two parts with the same name.
            for (Map.Entry<String, List<File>> entry : files.entrySet()) {
                // hasFiles lets a map contain null lists next to the filled ones, so they are
                // skipped here.
                if (entry.getValue() == null) {
                    continue;
                }
                for (File file : entry.getValue()) {
                    multipart.put(entry.getKey(), file);
                }
            }
            request = new ApiMultipartRequest(getApiUrl(methodName), clazz, multipart, objectListener, errorListener);
        } else {
            request = new ApiGsonRequest(getApiUrl(methodName), clazz, params, objectListener, errorListener);
        }
        request.setTag(mTag);
        // Calls share their URL, so none may be answered from, or wait on, another's cache entry.
        request.setShouldCache(false);
        // Volley's add returns the same request, so the caller can keep it to cancel it.
        return getRequestQueue().add(request);
    }

    private static boolean hasFiles(Map<String, List<File>> files) {
        if (files != null) {
            for (List<File> list : files.values()) {
                if (list != null && !list.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps one parameter value to its text, and null means "leave the parameter out". For example,
     * true gives "1", 2.5 gives "2.5" and a list of 3 and 7 gives "3,7". An empty collection gives
     * "", which is not null and so is still sent. A null item inside a collection is appended as
     * "null".
     */
    private static String toParamValue(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Number) {
            return value.toString();
        } else if (value instanceof Collection) {
            StringBuilder joined = new StringBuilder();
            for (Object item : (Collection<?>) value) {
                if (joined.length() > 0) {
                    joined.append(',');
                }
                joined.append(item);
            }
            return joined.toString();
        }
        // Anything else, such as a map or a DTO, is sent as its JSON text.
        return sGson.toJson(value);
    }

    /**
     * A listener class that names its answer class (Response.Listener&lt;X&gt;) gets X when X is not
     * already a supertype of the method's answer class; lambdas and raw listeners get the
     * method's own.
     */
    static Class<?> resolveResponseClass(Object listener, Class<?> responseClass) {
        // Only the interfaces that the listener's own class declares are read, so a listener that
        // inherits Response.Listener from a superclass, or a lambda, keeps responseClass.
        if (listener != null) {
            for (Type type : listener.getClass().getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == Response.Listener.class) {
                    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    // A listener of Response.Listener<Object> keeps responseClass, because Object
                    // is a supertype of every class. A type argument that is not a plain Class,
                    // such as List<X>, is ignored.
                    if (arg instanceof Class && !((Class<?>) arg).isAssignableFrom(responseClass)) {
                        return (Class<?>) arg;
                    }
                }
            }
        }
        return responseClass;
    }

    /**
     * Turns a parsed answer whose status is not success into an NWServiceStatusError that carries
     * the status and the answer.
     */
    static Response<Object> checkStatus(Response<Object> response) {
        // Only an answer that parsed and is a TStatusWrapper is checked; parse errors and other
        // answer classes pass through unchanged, and a null status counts as success.
        if (response.isSuccess() && response.result instanceof TStatusWrapper) {
            TStatus status = ((TStatusWrapper) response.result).getStatus();
            if (status != null && !status.isSuccess()) {
                if (STATUS_MAINTENANCE.equalsIgnoreCase(status.getCode())) {
                    sIsUnderMaintenance = true;
                }
                // The error listener then gets both the status and the parsed answer, and the
                // success listener is not called.
                return Response.error(new NWServiceStatusError(status, response.result));
            }
        }
        return response;
    }

    /**
     * A form-encoded API call whose answer is parsed into the response class and checked for its
     * status.
     */
    public static class ApiGsonRequest extends NWGsonRequest<Object> {
        @SuppressWarnings("unchecked")
        public ApiGsonRequest(String url, Class<?> responseClass, Map<String, String> params,
                              Response.Listener<Object> listener, Response.ErrorListener errorListener) {
            super(url, (Class<Object>) responseClass, null, params, listener, errorListener);
        }

        @Override
        public Response<Object> parseNetworkResponse(NetworkResponse response) {
            // Volley calls parseNetworkResponse on a network thread, so checkStatus, and its write
            // of sIsUnderMaintenance, runs off the main thread.
            return checkStatus(super.parseNetworkResponse(response));
        }
    }

    /**
     * A multipart API call (an upload), answered and checked like ApiGsonRequest.
     */
    public static class ApiMultipartRequest extends NWMultipartGsonRequest<Object> {
        @SuppressWarnings("unchecked")
        public ApiMultipartRequest(String url, Class<?> responseClass, MultipartRequestParams params,
                                   Response.Listener<Object> listener, Response.ErrorListener errorListener) {
            super(url, (Class<Object>) responseClass, null, params, listener, errorListener);
        }

        @Override
        public Response<Object> parseNetworkResponse(NetworkResponse response) {
            return checkStatus(super.parseNetworkResponse(response));
        }
    }

    /**
     * Volley's HTTP stack with the app's cookies: CookieManager sets them on each connection and
     * stores the ones that the answer sets.
     */
    static class CookieHurlStack extends HurlStack {
        /**
         * Volley's network threads share this one stack, so the connection is kept per thread.
         * HurlStack opens the connection within executeRequest on the calling thread, which pairs
         * each createConnection with the executeRequest around it.
         */
        private final ThreadLocal<HttpURLConnection> mConnection = new ThreadLocal<>();

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = super.createConnection(url);
            // Cookies are set here, before the request is written to the connection.
            CookieManager.getInstance().setCookies(connection);
            mConnection.set(connection);
            return connection;
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            HttpResponse response = super.executeRequest(request, additionalHeaders);
            HttpURLConnection connection = mConnection.get();
            // Cleared before cookies are stored, so a later call on this thread never stores
            // cookies from this connection.
            mConnection.remove();
            if (connection != null) {
                CookieManager.getInstance().storeCookies(connection);
            }
            return response;
        }
    }
}
