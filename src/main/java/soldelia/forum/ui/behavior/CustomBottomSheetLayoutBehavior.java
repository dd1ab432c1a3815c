/*
 * Keeps a view tied to a BottomSheetLayout in a CoordinatorLayout by shifting it up as the sheet
 * rises.
 */
package soldelia.forum.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import soldelia.forum.ui.BottomSheetLayout;

public class CustomBottomSheetLayoutBehavior extends CoordinatorLayout.Behavior<View> {

    public CustomBottomSheetLayoutBehavior(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof BottomSheetLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Offset is min(0, sheet translation − sheet height). For example, a 300 px sheet at
        // translation 100 gives −200, and at 400 it gives 0.
        child.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }
}
