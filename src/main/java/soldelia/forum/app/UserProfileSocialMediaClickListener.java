/*
 * Click handler made once per social media entry. It captures the fragment and a TSocialMedia
 * item, and on click passes the item's URL and the fragment's activity to
 * NaviManager.viewInAppBrowser.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TSocialMedia;
import soldelia.forum.navigation.NaviManager;

/**
 * Opens the linked social media URL of the captured item in the in-app browser.
 */
public class UserProfileSocialMediaClickListener implements View.OnClickListener {

    public final UserProfileFragment fragment;
    /**
     * The item is fixed at construction, so each listener opens the entry it was built for.
     */
    public final TSocialMedia item;

    public UserProfileSocialMediaClickListener(UserProfileFragment fragment, TSocialMedia item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // There is no activity while the fragment is detached, so the click does nothing then.
        if (this.fragment.getLifecycleActivity() != null) {
            NaviManager.viewInAppBrowser(this.fragment.getLifecycleActivity(), this.item.getUrl());
        }
    }
}
