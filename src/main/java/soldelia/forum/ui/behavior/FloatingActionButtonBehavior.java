/*
 * Extends the Material FAB behavior so the button also follows a BottomSheetLayout. Dependencies
 * the parent class knows are handled by it first; only when it reports no change and the
 * dependency is a sheet does this apply min(0, sheet translation − sheet height). For a
 * NewPostFloatingActionButton, that button's initial translation is added.
 */
package soldelia.forum.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import soldelia.forum.ui.BottomSheetLayout;
import soldelia.forum.ui.NewPostFloatingActionButton;

public class FloatingActionButtonBehavior extends FloatingActionButton.Behavior{

    public FloatingActionButtonBehavior(Context context, AttributeSet atts) {
        // Context and attributes are accepted for XML inflation but not passed on.
        super();
    }


    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        boolean isDependBottomSheet = super.layoutDependsOn(parent, child, dependency);
        if (!isDependBottomSheet && dependency instanceof BottomSheetLayout) {
            isDependBottomSheet = true;
        }
        return isDependBottomSheet;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        boolean result = false;
        //FAB is not visible
        if(child.getVisibility() != View.VISIBLE) {
            return result;
        }

        result = super.onDependentViewChanged(parent, child, dependency);
        if (!result && dependency instanceof BottomSheetLayout) {
            float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());

            if (child instanceof NewPostFloatingActionButton) {
                // For example, a sheet offset of −200 and an initial translation of −50 give −250.
                float newTranY = translationY + ((NewPostFloatingActionButton) child).getInitTranslationY();
                child.setTranslationY(newTranY);
            } else {
                child.setTranslationY(translationY);
            }

            result = true;
        }
        return result;
    }

}
