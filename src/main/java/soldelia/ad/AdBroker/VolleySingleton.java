/*
 * Makes one Volley request queue the first time it is needed and hands it out afterwards.
 * addToRequestQueue adds a request straight to that queue.
 */
package soldelia.ad.AdBroker;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The ad broker's one request queue, made on first use with the application context so that it
 * outlives the screen that asked for it.
 */
public class VolleySingleton {
    private static VolleySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        // Builds the queue from the application context, so it does not keep the calling screen
        // alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so concurrent first calls still make a single queue. Only the first call's
     * context is used.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
