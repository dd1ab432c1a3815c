/*
 * Binds the fragment's three annotated view fields for ButterKnife. The constructor finds each
 * view by id under source and assigns it to the target, using the required-view lookups, which
 * fail if the view is missing. unbind nulls those fields and drops the target, so a second unbind
 * throws IllegalStateException.
 */
package soldelia.forum.app;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeLivePersonalizeEditFragment_ViewBinding implements Unbinder {
    public HomeLivePersonalizeEditFragment target;

    @UiThread
    public HomeLivePersonalizeEditFragment_ViewBinding(HomeLivePersonalizeEditFragment target, View source) {
        this.target = target;

        target.rvList = (RecyclerView) Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
        target.mToolbar = (Toolbar) Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeLivePersonalizeEditFragment target = this.target;
        // The target is cleared before the fields are nulled, so unbinding twice is reported as an
        // error instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvList = null;
        target.mToolbar = null;
        target.mEmptyView = null;
    }
}
