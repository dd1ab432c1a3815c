package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TSocialMedia;
import soldelia.forum.navigation.NaviManager;

/**
 * Opens the linked social media URL of the captured item in the in-app browser.
 */
public class UserProfileFragment$41 implements View.OnClickListener {

    public final UserProfileFragment this$0;
    public final TSocialMedia val$item;

    public UserProfileFragment$41(UserProfileFragment this$0, TSocialMedia tSocialMedia) {
        this.this$0 = this$0;
        this.val$item = tSocialMedia;
    }

    @Override
    public void onClick(View v) {
        // There is no activity while the fragment is detached, so the click does nothing then.
        if (this.this$0.getLifecycleActivity() != null) {
            NaviManager.viewInAppBrowser(this.this$0.getLifecycleActivity(), this.val$item.getUrl());
        }
    }
}
