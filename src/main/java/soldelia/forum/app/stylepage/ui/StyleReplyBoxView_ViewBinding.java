/*
 * Binder for StyleReplyBoxView. Its constructor fills etContent and btnSend by looking up their
 * ids in the source view, and unbind sets both fields back to null.
 */
package soldelia.forum.app.stylepage.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import soldelia.forum.app.R;
import soldelia.forum.ui.NeoEditText_SimpleWebView;

public class StyleReplyBoxView_ViewBinding implements Unbinder {
  public StyleReplyBoxView target;

  @UiThread
  public StyleReplyBoxView_ViewBinding(StyleReplyBoxView target) {
    this(target, target);
  }

  @UiThread
  public StyleReplyBoxView_ViewBinding(StyleReplyBoxView target, View source) {
    this.target = target;

    target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", NeoEditText_SimpleWebView.class);
    target.btnSend = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StyleReplyBoxView target = this.target;
    // A repeated unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContent = null;
    target.btnSend = null;
  }
}
