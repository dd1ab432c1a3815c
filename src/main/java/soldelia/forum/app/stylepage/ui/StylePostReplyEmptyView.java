/*
 * Container view showing the view_stylepage_post_reply_empty layout, inflated into itself by every
 * constructor through init(), with no further behavior.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import soldelia.forum.app.R;

public class StylePostReplyEmptyView extends RelativeLayout {

    public StylePostReplyEmptyView(Context context) {
        super(context);
        init();
    }

    public StylePostReplyEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StylePostReplyEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // With true, the inflated layout becomes part of this view's hierarchy immediately.
        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_post_reply_empty, this, true);
    }
}
