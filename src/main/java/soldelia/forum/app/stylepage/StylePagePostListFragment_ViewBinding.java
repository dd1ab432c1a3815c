/*
 * Binds a StylePagePostListFragment's view fields to children of its root view, found by id, and
 * later clears them. Create it once the fragment's view exists, and call unbind at most once,
 * because a second call throws.
 */
package soldelia.forum.app.stylepage;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import soldelia.forum.app.R;
import soldelia.forum.app.stylepage.ui.StyleShareBarView;

public class StylePagePostListFragment_ViewBinding implements Unbinder {
  public StylePagePostListFragment target;

  @UiThread
  public StylePagePostListFragment_ViewBinding(StylePagePostListFragment target, View source) {
    this.target = target;

    // Each findRequired call throws if no view has that id, and the AsType variants also throw if
    // the view has the wrong class. The quoted string names the field in that error. imgCover is
    // bound to R.id.image, not to an id named after the field.
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.image, "field 'imgCover'", ImageView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvList'", RecyclerView.class);
    target.progressView = Utils.findRequiredView(source, R.id.progressView, "field 'progressView'");
    target.shareBarView = Utils.findRequiredViewAsType(source, R.id.shareBarView, "field 'shareBarView'", StyleShareBarView.class);
    target.overlayShadow = Utils.findRequiredView(source, R.id.overlayShadow, "field 'overlayShadow'");
    target.previewSectionTitle = Utils.findRequiredView(source, R.id.previewSectionTitle, "field 'previewSectionTitle'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StylePagePostListFragment target = this.target;
    // The null target is the marker for a finished unbind, so a second call fails loudly instead
    // of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the fragment's references to the old view tree.
    target.imgCover = null;
    target.rvList = null;
    target.progressView = null;
    target.shareBarView = null;
    target.overlayShadow = null;
    target.previewSectionTitle = null;
  }
}
