/*
 * Assigns StylePostArticleView's bound fields by looking up each id in a source view, and clears
 * them again on unbind.
 */
package soldelia.forum.app.stylepage.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import soldelia.forum.app.R;
import soldelia.forum.ui.ThreadHashTagsView;
import soldelia.forum.ui.simple_webview.SimpleWebView;

public class StylePostArticleView_ViewBinding implements Unbinder {
    public StylePostArticleView target;

    @UiThread
    public StylePostArticleView_ViewBinding(StylePostArticleView target) {
        // The view itself is used as the source to search for its children.
        this(target, target);
    }

    @UiThread
    public StylePostArticleView_ViewBinding(StylePostArticleView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has another type; the
        // error message names the field.
        target.tvSubject = Utils.findRequiredViewAsType(source, R.id.tvSection, "field 'tvSubject'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", SimpleWebView.class);
        target.tvDateTime = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field 'tvDateTime'", TextView.class);
        target.tvViews = Utils.findRequiredViewAsType(source, R.id.tvViews, "field 'tvViews'", TextView.class);
        target.lyViews = Utils.findRequiredView(source, R.id.lyViews, "field 'lyViews'");
        target.threadHashTags = Utils.findRequiredViewAsType(source, R.id.threadHashTags, "field 'threadHashTags'", ThreadHashTagsView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StylePostArticleView target = this.target;
        // A second unbind throws; target is cleared before the fields so a repeat call fails at
        // this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSubject = null;
        target.tvContent = null;
        target.tvDateTime = null;
        target.tvViews = null;
        target.lyViews = null;
        target.threadHashTags = null;
    }
}
