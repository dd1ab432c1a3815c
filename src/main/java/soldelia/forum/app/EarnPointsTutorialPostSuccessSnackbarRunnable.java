/*
 * After a post is created, shows a snackbar on the tutorial post list that asks whether to jump to
 * the new reply. Its yes action is a scroll click listener that reads this task's floor. A dismiss
 * task posted on the fragment's view closes the bar after 3000 ms.
 */
package soldelia.forum.app;

import android.graphics.Color;

import com.google.android.material.snackbar.Snackbar;

public class EarnPointsTutorialPostSuccessSnackbarRunnable
        implements Runnable
{
    public final EarnPointsTutorial_PostlistFragment fragment;
    /**
     * Floor of the new post; the click listener reads it when yes is tapped.
     */
    public final int floor;

    public EarnPointsTutorialPostSuccessSnackbarRunnable(EarnPointsTutorial_PostlistFragment fragment, int floor)
    {
        this.fragment = fragment;
        this.floor = floor;
    }

    @Override
    public void run()
    {
        // Skipped when the fragment has no view, since the bar needs lvPost and the dismiss task
        // needs a view to be posted on.
        if (this.fragment.getView() != null)
        {
            // -2 is Snackbar.LENGTH_INDEFINITE, so the bar stays up until its action is tapped or
            // the delayed task dismisses it.
            Snackbar snackBar = Snackbar.make(this.fragment.lvPost, this.fragment.getString(R.string.xd_createPost_postSuccessLandToReply), Snackbar.LENGTH_INDEFINITE);
            // A colour of -1 is 0xFFFFFFFF, opaque white.
            snackBar.setAction(R.string.xd_general_yes, new EarnPointsTutorialScrollToFloorClickListener(this)).setActionTextColor(Color.WHITE);
            snackBar.show();
            this.fragment.getView().postDelayed(new EarnPointsTutorialSnackbarDismissRunnable(this, snackBar), 3000L);
        }
    }
}
