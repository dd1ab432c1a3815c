/*
 * Exposes the host's active fragment and a back-stack pop returning a boolean.
 */
package soldelia.forum.interfaces;

import androidx.fragment.app.Fragment;

public interface FragmentContainer {
    Fragment getActiveFragment();
    boolean onPopBackStack();
}
