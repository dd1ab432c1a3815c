package soldelia.forum.app;

import com.google.android.material.snackbar.Snackbar;

public class EarnPointsTutorial_PostlistFragment$32
        implements Runnable
{
    public final EarnPointsTutorial_PostlistFragment this$0;
    public final int val$floor;

    public EarnPointsTutorial_PostlistFragment$32(EarnPointsTutorial_PostlistFragment paramPostListFragment, int paramInt)
    {
        this.this$0 = paramPostListFragment;
        this.val$floor = paramInt;
    }

    @Override
    public void run()
    {
        if (this.this$0.getView() != null)
        {
            // -2 is Snackbar.LENGTH_INDEFINITE, so the bar stays up until its action is tapped or
            // the delayed task dismisses it.
            Snackbar localSnackbar = Snackbar.make(this.this$0.lvPost, this.this$0.getString(R.string.xd_createPost_postSuccessLandToReply), -2);
            // A colour of -1 is 0xFFFFFFFF, opaque white.
            localSnackbar.setAction(R.string.xd_general_yes, new EarnPointsTutorial_PostlistFragment$32$1(this)).setActionTextColor(-1);
            localSnackbar.show();
            this.this$0.getView().postDelayed(new EarnPointsTutorial_PostlistFragment$32$2(this, localSnackbar), 3000L);
        }
    }
}
