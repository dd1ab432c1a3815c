/*
 * Callback for the sync of live-personalisation settings. Whatever the outcome, it logs the
 * success flag, closes the wait dialog and has the fragment repopulate its sections. It then logs
 * a removelist settings screen view, but only while the fragment has an activity.
 */
package unnamed;

import com.android.volley.VolleyError;

import java.util.Objects;

import soldelia.forum.app.HomeLivePersonalizeEditFragment;
import soldelia.forum.dto.THomeLivePersonalizedWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.HomeLivePersonalizeManager;
import soldelia.forum.util.TUtil;

public final class LivePersonalizeSyncCallback
    implements HomeLivePersonalizeManager.Callbacks
{
    public final HomeLivePersonalizeEditFragment fragment;

    public LivePersonalizeSyncCallback(final HomeLivePersonalizeEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSyncFinished(final boolean success, final THomeLivePersonalizedWrapper wrapper, final VolleyError error) {
        final HomeLivePersonalizeEditFragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        TUtil.log(HomeLivePersonalizeEditFragment.TAG, String.format("sync() success: %s, response: %s", success, GsonHelper.getGson().toJson((Object)null)));
        AppUtil.closeWaitDialog();
        fragment.populateSectionData();
        // A null activity skips only the analytics event, because the dialog and repopulation
        // above have already run.
        if (fragment.getLifecycleActivity() != null) {
            GAHelper.log_live_removelist_settings_screen_view(fragment.getLifecycleActivity());
        }
    }
}
