package soldelia.forum.app;

import android.content.DialogInterface;

/**
 * The "forward" button listener of the long-press menu in MyPmSentboxFragment. The body stays in the anonymous subclass; this class holds the
 * item listener for the runnables that it hands to the IM activation check.
 */
public abstract class MyPmSentboxFragment$3$1 implements DialogInterface.OnClickListener {
    public final MyPmSentboxFragment$3 wrapper;

    public MyPmSentboxFragment$3$1(MyPmSentboxFragment$3 outer) {
        wrapper = outer;
    }
}
