/*
 * An abstract dialog button listener whose only state is the item listener passed in. The
 * reference is final, so reply handling in a subclass can reach the item listener and its
 * fragment.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

/**
 * The "reply" button listener of the long-press menu in MyPmInboxFragment. The body stays in the anonymous subclass; this class holds the
 * item listener for the runnable that it hands to the IM activation check.
 */
public abstract class PmInboxReplyClickListener implements DialogInterface.OnClickListener {
    public final PmInboxItemClickListener itemClickListener;

    public PmInboxReplyClickListener(PmInboxItemClickListener outer) {
        itemClickListener = outer;
    }
}
