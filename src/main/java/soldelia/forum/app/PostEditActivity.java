/*
 * Shows a post-editing screen: on first start it passes the launching intent's forum, thread and
 * post ids, post number and action code to a new edit fragment. While running, it opens a
 * user-name tag fragment over the editor whenever a tag-user message arrives.
 */
package soldelia.forum.app;

import android.os.Bundle;

import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

public class PostEditActivity extends PostReactBaseActivity {
    public static final String BUNDLE_KEY_POST_NUM = "BUNDLE_KEY_POST_NUM";

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment and its state.
        if (savedInstanceState == null) {
            String fid = getIntent().getStringExtra("fid");
            String tid = getIntent().getStringExtra("tid");
            String pid = getIntent().getStringExtra("pid");
            String num = getIntent().getStringExtra(BUNDLE_KEY_POST_NUM);
            // The action code falls back to 3 when the intent has none.
            int action = getIntent().getIntExtra("BUNDLE_KEY_POST_ACTION", 3);

            getSupportFragmentManager().
                    beginTransaction().
                    replace(R.id.content, PostEditFragment.newInstance(fid, action, tid, pid, num)).
                    commit();
        }
    }

    public void onEventMainThread(PostReactBaseFragment.GoToTagUserFragmentMsg msg) {
        TUtil.log("PostEditActivity", "onEventMainThread(GoToTagUserFragmentMsgmsg : " + GsonHelper.getGson().toJson(msg));
        if (msg != null && getSupportFragmentManager() != null) {
            // Using add keeps the editor underneath, so Back pops the tag fragment and plays the
            // reverse slide animations.
            getSupportFragmentManager().
                    beginTransaction().
                    setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left_partial, R.anim.slide_in_left_partial, R.anim.slide_out_right).
                    add(R.id.content, UserNameTagFragment.newInstance(msg), UserNameTagFragment.class.getName()).
                    addToBackStack(null).
                    commit();
        }
    }
}
