/*
 * Binder for StyleSectionTitleView. Its constructor looks up tvSection in the source view by id
 * and stores it in the field, and unbind sets that field back to null.
 */
package soldelia.forum.app.stylepage.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import soldelia.forum.app.R;

public class StyleSectionTitleView_ViewBinding implements Unbinder {
  public StyleSectionTitleView target;

  @UiThread
  public StyleSectionTitleView_ViewBinding(StyleSectionTitleView target) {
    this(target, target);
  }

  @UiThread
  public StyleSectionTitleView_ViewBinding(StyleSectionTitleView target, View source) {
    this.target = target;

    target.tvSection = Utils.findRequiredViewAsType(source, R.id.tvSection, "field 'tvSection'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StyleSectionTitleView target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSection = null;
  }
}
