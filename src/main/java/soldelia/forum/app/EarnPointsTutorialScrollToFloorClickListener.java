/*
 * Yes action of the post-success snackbar. It copies the snackbar task's floor into the fragment's
 * selected floor and asks the fragment to scroll there; for example, floor 12 is stored as 12.
 */
package soldelia.forum.app;

import android.view.View;

public class EarnPointsTutorialScrollToFloorClickListener
        implements View.OnClickListener
{
    public final EarnPointsTutorialPostSuccessSnackbarRunnable snackbarRunnable;

    public EarnPointsTutorialScrollToFloorClickListener(EarnPointsTutorialPostSuccessSnackbarRunnable snackbarRunnable)
    {
        this.snackbarRunnable = snackbarRunnable;
    }

    @Override
    public void onClick(View view)
    {
        this.snackbarRunnable.fragment.mSelectedFloor = this.snackbarRunnable.floor;
        // A floor of zero or below is stored as -1 before checkIfScrollToSelectedFloor runs, so
        // only positive floors keep their number.
        if (this.snackbarRunnable.fragment.mSelectedFloor <= 0) {
            this.snackbarRunnable.fragment.mSelectedFloor = -1;
        }
        this.snackbarRunnable.fragment.checkIfScrollToSelectedFloor();
    }
}
