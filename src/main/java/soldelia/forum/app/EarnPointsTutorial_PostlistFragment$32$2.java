package soldelia.forum.app;

import com.google.android.material.snackbar.Snackbar;

public class EarnPointsTutorial_PostlistFragment$32$2
        implements Runnable
{
    public final EarnPointsTutorial_PostlistFragment$32 this$1;
    public final Snackbar val$snackBar;

    public EarnPointsTutorial_PostlistFragment$32$2(EarnPointsTutorial_PostlistFragment$32 param32, Snackbar paramSnackbar)
    {
        this.this$1 = param32;
        this.val$snackBar = paramSnackbar;
    }

    @Override
    public void run()
    {
        // This task runs 3000 ms after the snackbar is shown, so the fragment may have lost its
        // view by then; in that case it is skipped.
        if ((this.this$1.this$0.getView() != null) && (this.val$snackBar != null)) {
            this.val$snackBar.dismiss();
        }
    }
}
