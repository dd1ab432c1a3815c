package soldelia.forum.app;

import soldelia.forum.ui.BottomSheet;

/**
 * The focus view is marked activated only while the bottom sheet is on screen, so it shows whether
 * the sheet is open.
 */
public class ThreadFragment$15$1 extends BottomSheet.Callback {
    public final ThreadFragment$15 this$1;

    public ThreadFragment$15$1(ThreadFragment$15 threadFragment$15) {
        this.this$1 = threadFragment$15;
    }

    @Override
    public void onDismissed(BottomSheet bottomSheet) {
        super.onDismissed(bottomSheet);
        this.this$1.val$focusView.setActivated(false);
    }

    @Override
    public void onShown(BottomSheet bottomSheet) {
        super.onShown(bottomSheet);
        this.this$1.val$focusView.setActivated(true);
    }
}
