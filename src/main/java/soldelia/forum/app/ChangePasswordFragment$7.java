package soldelia.forum.app;

/**
 * The password check's callback that PasswordCheckRunnable3 hands to NWPasswordChecker: the
 * fragment's own ApiPasswordCheckCallback.
 */
public class ChangePasswordFragment$7 extends ChangePasswordFragment.ApiPasswordCheckCallback {
    public ChangePasswordFragment$7(ChangePasswordFragment fragment) {
        super(fragment);
    }
}
