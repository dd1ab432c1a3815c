package soldelia.forum.app;

import soldelia.forum.ui.RecyclerItemClickListener;

/**
 * The list item listener of MyPmSentboxFragment. The body stays in the anonymous subclass in MyPmSentboxFragment; this class holds the outer object
 * for the dialog listeners of its long-press menu.
 */
public abstract class MyPmSentboxFragment$3 extends RecyclerItemClickListener.OnItemClickListener {
    public final MyPmSentboxFragment fragment;

    public MyPmSentboxFragment$3(MyPmSentboxFragment outer) {
        fragment = outer;
    }
}
