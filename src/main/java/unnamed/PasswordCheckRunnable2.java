package unnamed;

import soldelia.forum.app.LoReRegisterFragment;
import soldelia.forum.util.NWPasswordChecker;

/*
     PasswordCheckRunnable2 class
     -> Checks the entered password, reporting back to the register fragment.
*/
public final class PasswordCheckRunnable2 implements Runnable {
    public final LoReRegisterFragment fragmentRef;
    public final String userPassword;

    public PasswordCheckRunnable2(LoReRegisterFragment fragmentRef, String userPassword) {
        this.fragmentRef = fragmentRef;
        this.userPassword = userPassword;
    }

    @Override
    public void run() {
        // Results go to a new LoReRegisterFragment.RegisterPasswordCheckCallback built around this fragment, so each run
        // creates a fresh callback.
        NWPasswordChecker.check(fragmentRef.getContext(), userPassword, new LoReRegisterFragment.RegisterPasswordCheckCallback(fragmentRef));
    }
}
