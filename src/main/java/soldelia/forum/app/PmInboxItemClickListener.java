/*
 * An abstract base that adds to the recycler item listener only a final reference to the inbox
 * fragment, set at construction. Click handling is left to subclasses.
 */
package soldelia.forum.app;

import soldelia.forum.ui.RecyclerItemClickListener;

/**
 * The list item listener of MyPmInboxFragment. The body stays in the anonymous subclass in MyPmInboxFragment; this class holds the outer object
 * for the dialog listeners of its long-press menu.
 */
public abstract class PmInboxItemClickListener extends RecyclerItemClickListener.OnItemClickListener {
    public final MyPmInboxFragment fragment;

    public PmInboxItemClickListener(MyPmInboxFragment outer) {
        fragment = outer;
    }
}
