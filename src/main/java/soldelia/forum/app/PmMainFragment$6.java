package soldelia.forum.app;

import androidx.appcompat.widget.Toolbar;

/**
 * The toolbar menu listener of PmMainFragment. The body stays in the anonymous subclass in PmMainFragment; this class holds the outer object
 * for the runnables that the listener posts.
 */
public abstract class PmMainFragment$6 implements Toolbar.OnMenuItemClickListener {
    public final PmMainFragment pmMainFragment;

    public PmMainFragment$6(PmMainFragment outer) {
        pmMainFragment = outer;
    }
}
