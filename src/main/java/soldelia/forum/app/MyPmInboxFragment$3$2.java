package soldelia.forum.app;

import android.content.DialogInterface;

/**
 * The "reply" button listener of the long-press menu in MyPmInboxFragment. The body stays in the anonymous subclass; this class holds the
 * item listener for the runnable that it hands to the IM activation check.
 */
public abstract class MyPmInboxFragment$3$2 implements DialogInterface.OnClickListener {
    public final MyPmInboxFragment$3 wrapper;

    public MyPmInboxFragment$3$2(MyPmInboxFragment$3 outer) {
        wrapper = outer;
    }
}
