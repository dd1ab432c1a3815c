/*
 * Pushes a footer down by as much as the AppBarLayout has scrolled off the top, so an app bar
 * whose top is at −120 gives the footer translationY 120.
 */
package soldelia.forum.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FooterBehaviorDependsOnAppBar extends CoordinatorLayout.Behavior<View>{

    public FooterBehaviorDependsOnAppBar(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        float y = Math.abs(dependency.getTop());
        child.setTranslationY(y);
        return true;
    }
}
