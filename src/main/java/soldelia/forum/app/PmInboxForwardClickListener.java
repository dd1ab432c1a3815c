/*
 * An abstract dialog listener that implements no callback itself. It only keeps the item listener
 * it is built with, so a subclass can reach that listener and, through it, the inbox fragment.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

/**
 * The "forward" button listener of the long-press menu in MyPmInboxFragment. The body stays in the anonymous subclass; this class holds the
 * item listener for the runnables that it hands to the IM activation check.
 */
public abstract class PmInboxForwardClickListener implements DialogInterface.OnClickListener {
    public final PmInboxItemClickListener itemClickListener;

    public PmInboxForwardClickListener(PmInboxItemClickListener outer) {
        itemClickListener = outer;
    }
}
