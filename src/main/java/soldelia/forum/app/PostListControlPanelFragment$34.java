package soldelia.forum.app;

public class PostListControlPanelFragment$34 implements Runnable {
    public final PostListControlPanelFragment this$0;

    public PostListControlPanelFragment$34(PostListControlPanelFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void run() {
        if (this$0.getLifecycleActivity() != null) {
            if (this$0.getView() != null) {
                if (this$0.mSearchAutoCompleteTextView != null && this$0.mSearchHistoryAutoCompleteAdapter != null) {
                    this$0.mSearchAutoCompleteTextView.showDropDown();
                    this$0.mSearchAutoCompleteTextView.requestFocus();
                }
            }
        }
    }
}
