package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.MemberManager;

public class EarnPointsTutorial_PostlistFragment$25
        implements Runnable
{
    public final EarnPointsTutorial_PostlistFragment this$0;
    public final TPost val$post;

    public EarnPointsTutorial_PostlistFragment$25(EarnPointsTutorial_PostlistFragment paramPostListFragment, TPost paramTPost)
    {
        this.this$0 = paramPostListFragment;
        this.val$post = paramTPost;
    }

    @Override
    public void run()
    {
        // Does nothing if the fragment has no activity, or if the post or its author is missing,
        // because the intent needs all three.
        if ((this.this$0.getLifecycleActivity() != null) && (this.val$post != null) && (this.val$post.getAuthor() != null))
        {
            // Passes the author's username, whether the current member is admin, and the postList
            // string as the ARGS_FROM source.
            Intent localIntent = new Intent(this.this$0.getLifecycleActivity(), AdminBanMemberReasonActivity.class);
            localIntent.putExtra("ARGS_USERNAME", this.val$post.getAuthor().getUsername());
            localIntent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.this$0.getLifecycleActivity()).isAdmin());
            localIntent.putExtra("ARGS_FROM", this.this$0.getString(R.string.xd_ga_postList));
            this.this$0.startActivity(localIntent);
        }
    }
}
