/*
 * Binder for StylePostReplyView. ButterKnife.bind(this, this) in that view's init reaches it, its
 * constructor finds each child view by id in the source view and stores it in the matching public
 * field, and unbind sets those fields back to null.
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
import soldelia.forum.ui.PostImageGridListView;
import soldelia.forum.ui.simple_webview.SimpleWebView;

public class StylePostReplyView_ViewBinding implements Unbinder {
  public StylePostReplyView target;

  @UiThread
  public StylePostReplyView_ViewBinding(StylePostReplyView target) {
    // The view acts as its own source, matching the bind(this, this) call.
    this(target, target);
  }

  @UiThread
  public StylePostReplyView_ViewBinding(StylePostReplyView target, View source) {
    this.target = target;

    // The findRequired calls throw IllegalStateException, naming the field, when an id is missing
    // from the source or, in the typed calls, the view has the wrong type.
    target.cellPostReply = Utils.findRequiredView(source, R.id.cellPostReply, "field 'cellPostReply'");
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'tvUsername'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.imgAvatar, "field 'imgAvatar'", ImageView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", SimpleWebView.class);
    target.tvQuotedReply = Utils.findRequiredViewAsType(source, R.id.tvQuotedReply, "field 'tvQuotedReply'", TextView.class);
    target.imgList = Utils.findRequiredViewAsType(source, R.id.imgList, "field 'imgList'", PostImageGridListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StylePostReplyView target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cellPostReply = null;
    target.tvUsername = null;
    target.tvTime = null;
    target.imgAvatar = null;
    target.tvContent = null;
    target.tvQuotedReply = null;
    target.imgList = null;
  }
}
