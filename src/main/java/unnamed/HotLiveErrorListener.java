/*
 * Shared stateless Volley error listener for the hot-live error-log request. It only writes a
 * failure line under HomeFocusFragment's tag, so one INSTANCE serves every call.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.HomeFocusFragment;
import soldelia.forum.util.TUtil;

public final class HotLiveErrorListener implements Response.ErrorListener {
    public static final HotLiveErrorListener INSTANCE = new HotLiveErrorListener();

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        TUtil.logError(HomeFocusFragment.TAG, "apiErrorLogHotLiveJsonError FAIL");
    }
}
