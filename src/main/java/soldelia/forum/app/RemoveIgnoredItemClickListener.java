/*
 * Runs when the user confirms a dialog that removes one ignored entry from the Home Live
 * Personalize settings. It branches on the item's type code (0 thread, 1 author, 2 forum), asks
 * HomeLivePersonalizeManager to drop the matching entry and records the removed id. It then logs a
 * tracking event when an id was found. Last, it marks the fragment as changed, so its onDetach
 * posts a refresh, and rebuilds the list in place.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.dto.THomeLivePersonalizeSection;
import soldelia.forum.util.HomeLivePersonalizeManager;

/**
 * Removes an ignored thread/ author/ forum from the Home Live Personalize settings
 */
public class RemoveIgnoredItemClickListener implements DialogInterface.OnClickListener {
    private final THomeLivePersonalizeSection item;
    private final HomeLivePersonalizeEditFragment fragment;

    public RemoveIgnoredItemClickListener(
            final HomeLivePersonalizeEditFragment fragment,
            final THomeLivePersonalizeSection item) {
        super();
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing when no item was given or the fragment is no longer attached to an
        // activity.
        if (item != null && fragment.getLifecycleActivity() != null) {
            String removeId = null;
            switch (item.getType()) {
                case 0:
                    HomeLivePersonalizeManager.getInstance(fragment.getLifecycleActivity()).removeIgnoredThreadByTid(item.getThread());
                    if (item.getThread() != null)
                        removeId = item.getThread().getTid();
                    break;
                case 1:
                    HomeLivePersonalizeManager.getInstance(fragment.getLifecycleActivity()).removeIgnoredThreadByAuthor(item.getAuthor());
                    if (item.getAuthor() != null)
                        removeId = item.getAuthor().getUid();
                    break;
                case 2:
                    HomeLivePersonalizeManager.getInstance(fragment.getLifecycleActivity()).removeIgnoredThreadByFid(item.getForum().getFid());
                    if (item.getForum() != null)
                        removeId = item.getForum().getFid();
                    break;
            }
            // An unknown type code, or a null thread or author, leaves removeId null, so no
            // tracking event is logged, but the list is still rebuilt.
            if (removeId != null) {
                HomeLivePersonalizeManager.generalLog_HomeLivePersonalizeUserOptionCancelTracking(fragment.getLifecycleActivity(), item.getType(), removeId, "setting");
            }

            // The flag is set before the rebuild; if the last entry was removed,
            // populateSectionData shows the empty view.
            fragment.hasSettingModified = true;
            fragment.populateSectionData();
        }
    }

}
