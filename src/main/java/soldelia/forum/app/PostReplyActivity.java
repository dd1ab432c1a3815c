/*
 * Hosts the reply composer. It creates the reply fragment from the launch extras and pushes the
 * user-tag fragment over it when the matching EventBus message arrives.
 */
package soldelia.forum.app;

import android.os.Bundle;

import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

public class PostReplyActivity extends PostReactBaseActivity {

    public static final String BUNDLE_KEY_REPLY_MSG = "BUNDLE_KEY_REPLY_MSG";
    public static final String BUNDLE_KEY_AB_HOME_TAB_INDEX = "BUNDLE_KEY_AB_HOME_TAB_INDEX";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment, so the reply
        // fragment is created only on a fresh start; this avoids stacking a second one.
        if (savedInstanceState == null) {
            final String fid = getIntent().getStringExtra(BUNDLE_KEY_FID);
            final String tid = getIntent().getStringExtra(BUNDLE_KEY_TID);
            final String pid = getIntent().getStringExtra(BUNDLE_KEY_PID);
            final int action = getIntent().getIntExtra(BUNDLE_KEY_POST_ACTION, 1);
            final String replyMsg = getIntent().getStringExtra(BUNDLE_KEY_REPLY_MSG);
            final String fromTag = getIntent().getStringExtra(BUNDLE_KEY_GA_FROM);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, PostReplyFragment.newInstance(fid, action, tid, pid, replyMsg, fromTag))
                    .commit();
        }
    }

    /**
     * EventBus delivers this on the main thread by its onEventMainThread naming. The tag fragment
     * is added rather than replacing the reply fragment, and it joins the back stack so Back
     * returns to the reply fragment.
     */
    public void onEventMainThread(PostReactBaseFragment.GoToTagUserFragmentMsg msg) {
        TUtil.log("PostReplyActivity", new StringBuilder().append("onEventMainThread(GoToTagUserFragmentMsgmsg : ").append(GsonHelper.getGson().toJson(msg)).toString());
        if ((msg == null) || (getSupportFragmentManager() == null)) {
            return;
        }
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_partial, R.anim.slide_in_left_partial, R.anim.slide_out_right).add(R.id.content, UserNameTagFragment.newInstance(msg), UserNameTagFragment.class.getName()).addToBackStack(null).commit();
    }
}
