package soldelia.forum.app;

import android.content.DialogInterface;

/**
 * The "forward" button listener of the long-press menu in MyPmInboxFragment. The body stays in the anonymous subclass; this class holds the
 * item listener for the runnables that it hands to the IM activation check.
 */
public abstract class MyPmInboxFragment$3$1 implements DialogInterface.OnClickListener {
    public final MyPmInboxFragment$3 wrapper;

    public MyPmInboxFragment$3$1(MyPmInboxFragment$3 outer) {
        wrapper = outer;
    }
}
