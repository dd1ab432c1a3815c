package soldelia.forum.app;

public class ThreadFragment$13$1 implements NWDialog.OnButtonClicked {
    public final ThreadFragment$13 this$1;

    public ThreadFragment$13$1(ThreadFragment$13 threadFragment$13) {
        this.this$1 = threadFragment$13;
    }

    @Override
    public void onButtonClicked() {
        // Acts only while the fragment is attached and still has a view. It shows the pull-down
        // menu and hides the new-post button.
        if (this.this$1.threadFragment.getView() != null && this.this$1.threadFragment.isAdded()) {
            if (this.this$1.threadFragment.mPullDownMenu != null) {
                this.this$1.threadFragment.mPullDownMenu.show();
            }
            if (this.this$1.threadFragment.mFabNewPost != null) {
                this.this$1.threadFragment.hideFloatButton();
            }
        }
    }
}
