/*
 * Closes the post-success snackbar from a delayed task. It reaches the fragment through the
 * snackbar runnable that created the bar.
 */
package soldelia.forum.app;

import com.google.android.material.snackbar.Snackbar;

public class EarnPointsTutorialSnackbarDismissRunnable
        implements Runnable
{
    public final EarnPointsTutorialPostSuccessSnackbarRunnable snackbarRunnable;
    /**
     * The specific bar to close, captured when it was shown.
     */
    public final Snackbar snackBar;

    public EarnPointsTutorialSnackbarDismissRunnable(EarnPointsTutorialPostSuccessSnackbarRunnable snackbarRunnable, Snackbar snackBar)
    {
        this.snackbarRunnable = snackbarRunnable;
        this.snackBar = snackBar;
    }

    @Override
    public void run()
    {
        // This task runs 3000 ms after the snackbar is shown, so the fragment may have lost its
        // view by then; in that case it is skipped.
        if ((this.snackbarRunnable.fragment.getView() != null) && (this.snackBar != null)) {
            this.snackBar.dismiss();
        }
    }
}
