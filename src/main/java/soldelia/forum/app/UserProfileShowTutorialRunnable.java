/*
 * Holds the fragment reference and calls its showTutorial() only when run() is invoked, so the
 * call can be deferred by whoever posts it.
 */
package soldelia.forum.app;

/**
 * Calls showTutorial on whatever thread this Runnable is posted to.
 */
public class UserProfileShowTutorialRunnable implements Runnable {

    public final UserProfileFragment fragment;

    public UserProfileShowTutorialRunnable(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.showTutorial();
    }
}
