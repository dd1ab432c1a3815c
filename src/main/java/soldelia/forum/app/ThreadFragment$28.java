package soldelia.forum.app;

public class ThreadFragment$28 implements Runnable {
    public final ThreadFragment this$0;

    public ThreadFragment$28(ThreadFragment threadFragment) {
        this.this$0 = threadFragment;
    }

    @Override
    public void run() {
        // 5 is BottomSheetBehavior.STATE_HIDDEN, so this dismisses the bookmark suggestion.
        this.this$0.mBottomSheetBehaviorBookmarkSuggestion.setState(5);
    }
}
