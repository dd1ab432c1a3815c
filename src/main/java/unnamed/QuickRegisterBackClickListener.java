package unnamed;

import android.view.View;

import soldelia.forum.app.LoReMainFragment;
import soldelia.forum.app.LoReQuickRegisterFragment;

/*
    Switches the parent LoReMainFragment back to mode 0.
 */
public final class QuickRegisterBackClickListener implements View.OnClickListener {
    public final LoReQuickRegisterFragment fragment;

    public QuickRegisterBackClickListener(LoReQuickRegisterFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Acts only on the parent fragment; this fragment's own state is untouched.
     */
    @Override
    public void onClick(View v) {
        // With no parent, or a parent that is not a LoReMainFragment, the click does nothing.
        if (null != fragment.getParentFragment()) {
            if (fragment.getParentFragment() instanceof LoReMainFragment) {
                LoReMainFragment parentFragment = (LoReMainFragment) fragment.getParentFragment();
                parentFragment.changeMode(0, false);
            }
        }
    }
}
