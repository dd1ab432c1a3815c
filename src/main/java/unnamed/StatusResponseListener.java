/*
 * Stateless success listener that casts the response to TStatusWrapper and takes no further
 * action. A response of another type would throw ClassCastException.
 */
package unnamed;

import com.android.volley.Response;

import soldelia.forum.dto.TStatusWrapper;

public final class StatusResponseListener implements Response.Listener {
    public static final StatusResponseListener INSTANCE = new StatusResponseListener();

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object obj) {
        TStatusWrapper tStatusWrapper = (TStatusWrapper) obj;
    }
}
