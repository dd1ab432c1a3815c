/*
 * On any successful status response, posts a sticky PMContentFragment.RefreshContentView event on
 * the default EventBus, ignoring the response body.
 */
package soldelia.forum.navigation;

import android.os.Handler;

import com.android.volley.Response;

import soldelia.forum.app.PMContentFragment;
import soldelia.forum.dto.TStatusWrapper;

import de.greenrobot.event.EventBus;

public final class RefreshContentViewListener implements Response.Listener<TStatusWrapper> {
    @Override
    public void onResponse(TStatusWrapper response) {
        // The new Handler binds to the calling thread's Looper, so the post runs later on that
        // thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().postSticky(new PMContentFragment.RefreshContentView());
            }
        });
    }
}
