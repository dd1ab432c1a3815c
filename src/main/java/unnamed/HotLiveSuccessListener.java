/*
 * Shared stateless Volley success listener for the hot-live error-log request. The response is
 * cast to TStatusWrapper but not read, so a different type throws ClassCastException; otherwise a
 * success line is logged.
 */
package unnamed;

import com.android.volley.Response;

import soldelia.forum.app.HomeFocusFragment;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.TUtil;

public final class HotLiveSuccessListener implements Response.Listener {
    public static final HotLiveSuccessListener INSTANCE = new HotLiveSuccessListener();

    @Override
    public final void onResponse(final Object o) {
        final TStatusWrapper wrapper = (TStatusWrapper)o;
        TUtil.log(HomeFocusFragment.TAG, "apiErrorLogHotLiveJsonError SUCCESS");
    }
}
