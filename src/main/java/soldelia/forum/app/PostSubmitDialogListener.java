package soldelia.forum.app;

/**
 * The pre-submit warning's view of the post being submitted: its buttons (such as
 * ViewUserRightClickListener) act on this action.
 */
public class PostSubmitDialogListener {
    public final PostSubmitAction action;

    public PostSubmitDialogListener(PostSubmitAction action) {
        this.action = action;
    }
}
