package soldelia.forum.app;

/**
 * Calls showTutorial on whatever thread this Runnable is posted to.
 */
public class UserProfileFragment$55 implements Runnable {

    public final UserProfileFragment this$0;

    public UserProfileFragment$55(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.showTutorial();
    }
}
