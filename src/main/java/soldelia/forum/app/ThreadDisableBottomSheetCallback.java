/*
 * Undoes an admin long-press when its bottom sheet closes: the row loses its activated state, and
 * the item touch listener is taken off the thread RecyclerView.
 */
package soldelia.forum.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import soldelia.forum.ui.BottomSheet;

public class ThreadDisableBottomSheetCallback extends BottomSheet.Callback {
    public final ThreadFragment fragment;
    public final View view;
    public final RecyclerView.OnItemTouchListener disabler;

    public ThreadDisableBottomSheetCallback(ThreadFragment fragment, View view, RecyclerView.OnItemTouchListener disabler) {
        this.fragment = fragment;
        this.view = view;
        this.disabler = disabler;
    }

    @Override
    public void onDismissed(BottomSheet bottomSheet) {
        view.setActivated(false);
        // disabler must be the very instance that was added to mRvThread, because removal matches
        // by reference.
        fragment.mRvThread.removeOnItemTouchListener(disabler);
        super.onDismissed(bottomSheet);
    }
}
