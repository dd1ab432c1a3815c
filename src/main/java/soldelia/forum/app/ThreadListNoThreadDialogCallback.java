/*
 * Handles the NWDialog button and reaches ThreadFragment through the
 * ThreadListPageResponseListener it holds, because that listener stores the fragment as a field.
 */
package soldelia.forum.app;

public class ThreadListNoThreadDialogCallback implements NWDialog.OnButtonClicked {
    public final ThreadListPageResponseListener responseListener;

    public ThreadListNoThreadDialogCallback(ThreadListPageResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void onButtonClicked() {
        // Acts only while the fragment is attached and still has a view. It shows the pull-down
        // menu and hides the new-post button.
        if (this.responseListener.threadFragment.getView() != null && this.responseListener.threadFragment.isAdded()) {
            if (this.responseListener.threadFragment.mPullDownMenu != null) {
                this.responseListener.threadFragment.mPullDownMenu.show();
            }
            // The check is on mFabNewPost, but hiding goes through hideFloatButton, which is
            // called only when that field is set.
            if (this.responseListener.threadFragment.mFabNewPost != null) {
                this.responseListener.threadFragment.hideFloatButton();
            }
        }
    }
}
