/*
 * Connects the three public view fields of StyleThreadGalleryView to views found by id and clears
 * them on unbind. The one-argument constructor uses the view itself as the search root. Each
 * lookup requires the id to be present with the expected type, and the quoted field name labels
 * any failure.
 */
package soldelia.forum.app.stylepage.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import soldelia.forum.app.R;

public class StyleThreadGalleryView_ViewBinding implements Unbinder {
  public StyleThreadGalleryView target;

  @UiThread
  public StyleThreadGalleryView_ViewBinding(StyleThreadGalleryView target) {
    this(target, target);
  }

  @UiThread
  public StyleThreadGalleryView_ViewBinding(StyleThreadGalleryView target, View source) {
    this.target = target;

    target.tvSubject = Utils.findRequiredViewAsType(source, R.id.tvSubject, "field 'tvSubject'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.image, "field 'imgCover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StyleThreadGalleryView target = this.target;
    // Unbinding works only once: the target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSubject = null;
    target.tvDescription = null;
    target.imgCover = null;
  }
}
