/*
 * Copies the four child views of an ExtendedReadingSuggestionView into its fields by id, and
 * unbind clears them again. The findRequired helpers throw when an id is missing or has the wrong
 * type, so the inflated layout must contain all four views. unbind may run only once, because a
 * second call finds target already null and throws IllegalStateException.
 */
package soldelia.forum.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import soldelia.forum.app.R;

public class ExtendedReadingSuggestionView_ViewBinding implements Unbinder {
  public ExtendedReadingSuggestionView target;

  @UiThread
  public ExtendedReadingSuggestionView_ViewBinding(ExtendedReadingSuggestionView target) {
    // The view itself serves as the search root for its own children.
    this(target, target);
  }

  @UiThread
  public ExtendedReadingSuggestionView_ViewBinding(ExtendedReadingSuggestionView target,
      View source) {
    this.target = target;

    target.loContainer = Utils.findRequiredViewAsType(source, R.id.loContainer, "field 'loContainer'", ViewGroup.class);
    target.btnMore = Utils.findRequiredView(source, R.id.btnMore, "field 'btnMore'");
    target.tvSubject = Utils.findRequiredViewAsType(source, R.id.tvSubject, "field 'tvSubject'", TextView.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtendedReadingSuggestionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loContainer = null;
    target.btnMore = null;
    target.tvSubject = null;
    target.imgIcon = null;
  }
}
