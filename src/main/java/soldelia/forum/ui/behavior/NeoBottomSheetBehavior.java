package soldelia.forum.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The app's bottom-sheet behaviour: the material one, with from() giving it back under this type
 * so the lockable sheet can be reached from its view.
 */
public class NeoBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public NeoBottomSheetBehavior() {
        super();
    }

    public NeoBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> NeoBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof NeoBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with NeoBottomSheetBehavior");
        }
        return (NeoBottomSheetBehavior<V>) behavior;
    }
}
