/*
 * Hosts the post-creation screen and slides in a user-tagging screen on request. A fresh launch
 * puts a PostCreateFragment for the "fid" extra into the content container, while a recreated
 * activity keeps the fragment that was restored. Stopping the activity clears the static selection
 * fields of ForumPickerFragment.
 */
package soldelia.forum.app;

import android.os.Bundle;

import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

public class PostCreateActivity extends PostReactBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager has already restored the fragment, so replacing it
        // again is skipped.
        if (savedInstanceState == null) {
            String fid = getIntent().getStringExtra("fid");
            getSupportFragmentManager().beginTransaction().replace(R.id.content, PostCreateFragment.newInstance(fid)).commit();
        }
    }

    /**
     * Adds the tag-user fragment on top of the post fragment and puts the transaction on the back
     * stack, so Back removes it. The four animations cover enter, exit, pop-enter and pop-exit.
     */
    public void onEventMainThread(final PostReactBaseFragment.GoToTagUserFragmentMsg msg) {
        TUtil.log("PostCreateActivity", new StringBuilder().append("onEventMainThread(GoToTagUserFragmentMsg msg : ").append(GsonHelper.getGson().toJson(msg)).toString());
        if (msg != null) {
            if (getSupportFragmentManager() != null) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_partial,
                        R.anim.slide_in_left_partial, R.anim.slide_out_right)
                        .add(R.id.content, UserNameTagFragment.newInstance(msg), UserNameTagFragment.class.getName()).addToBackStack(null).commit();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reset the forum picker's selection state
        ForumPickerFragment.mSelectedGid = null;
        ForumPickerFragment.mSelectedFid = null;
        ForumPickerFragment.mSelectedGidName = null;
        // These fields are static and outlive the activity. null means no selection, and -1 or -1L
        // means no remembered position or id.
        ForumPickerFragment.mLastGidPosition = -1;
        ForumPickerFragment.mLastGidId = -1L;
        ForumPickerFragment.mLastFidPosition = -1;
    }
}
