package soldelia.forum.app;

import soldelia.forum.util.TUtil;

/**
 * Focuses the quick-reply input and opens the keyboard.
 */
public class PostListFragment$67$1 implements Runnable {
    public final PostListFragment$67 outer;

    public PostListFragment$67$1(PostListFragment$67 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (this.outer.partially.getLifecycleActivity() != null && ((PostListBaseFragment) this.outer.partially).mFooterQuickReply != null && ((PostListBaseFragment) this.outer.partially).mFooterQuickReply.getInput() != null) {
            // The length is read before focusing, so the cursor lands after any existing text.
            int length = ((PostListBaseFragment) this.outer.partially).mFooterQuickReply.getInput().getText().length();
            ((PostListBaseFragment) this.outer.partially).mFooterQuickReply.getInput().requestFocusFromTouch();
            ((PostListBaseFragment) this.outer.partially).mFooterQuickReply.getInput().setSelection(length);
            // The keyboard is shown only after focus moves to the input.
            TUtil.showKeyboard(this.outer.partially.getLifecycleActivity(), ((PostListBaseFragment) this.outer.partially).mFooterQuickReply.getInput());
        }
    }
}
