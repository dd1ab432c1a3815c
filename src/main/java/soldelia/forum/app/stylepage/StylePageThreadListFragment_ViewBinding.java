/*
 * Binds the fragment's rvList and clears it again. The constructor finds R.id.rvList in the
 * inflated root and casts it to RecyclerView, failing if the view is absent or of another type,
 * and unbind sets the field back to null.
 */
package soldelia.forum.app.stylepage;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import soldelia.forum.app.R;

public class StylePageThreadListFragment_ViewBinding implements Unbinder {
  public StylePageThreadListFragment target;

  @UiThread
  public StylePageThreadListFragment_ViewBinding(StylePageThreadListFragment target, View source) {
    this.target = target;

    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StylePageThreadListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the view is released, so a second unbind call hits the check
    // above and throws.
    this.target = null;

    target.rvList = null;
  }
}
