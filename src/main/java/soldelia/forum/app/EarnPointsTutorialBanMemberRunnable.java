/*
 * Opens the admin ban-reason screen for a post's author from the tutorial post list. When run, it
 * builds an intent for AdminBanMemberReasonActivity and starts it from the fragment. The intent
 * carries the author's username, the current member's admin flag and a source label.
 */
package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.MemberManager;

public class EarnPointsTutorialBanMemberRunnable
        implements Runnable
{
    /**
     * Supplies the context for the intent, the source label string and startActivity.
     */
    public final EarnPointsTutorial_PostlistFragment fragment;
    public final TPost post;

    public EarnPointsTutorialBanMemberRunnable(EarnPointsTutorial_PostlistFragment fragment, TPost post)
    {
        this.fragment = fragment;
        this.post = post;
    }

    @Override
    public void run()
    {
        // Does nothing if the fragment has no activity, or if the post or its author is missing,
        // because the intent needs all three.
        if ((this.fragment.getLifecycleActivity() != null) && (this.post != null) && (this.post.getAuthor() != null))
        {
            // Passes the author's username, whether the current member is admin, and the postList
            // string as the ARGS_FROM source.
            Intent intent = new Intent(this.fragment.getLifecycleActivity(), AdminBanMemberReasonActivity.class);
            intent.putExtra("ARGS_USERNAME", this.post.getAuthor().getUsername());
            // MemberManager is looked up each time the task runs, so the flag reflects the
            // signed-in member at launch time.
            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.fragment.getLifecycleActivity()).isAdmin());
            intent.putExtra("ARGS_FROM", this.fragment.getString(R.string.xd_ga_postList));
            this.fragment.startActivity(intent);
        }
    }
}
