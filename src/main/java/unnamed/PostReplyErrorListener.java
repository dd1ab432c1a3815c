/*
 * Stateless error handler for sending a reply. It posts a PostReplySentMsg with false, null and
 * the error on the default EventBus, so failure reaches the fragment through its subscribers.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.stylepage.StylePagePostListFragment;

public final class PostReplyErrorListener implements Response.ErrorListener {
    public static final PostReplyErrorListener INSTANCE = new PostReplyErrorListener();

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        EventBus.getDefault().post(new StylePagePostListFragment.PostReplySentMsg(false, null, volleyError));
    }
}
