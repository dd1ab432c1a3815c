/*
 * Inflates the guest reply box layout as its own child, through whichever of the three
 * constructors creates it; the class holds no fields and no click handling.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import soldelia.forum.app.R;

public class StyleReplyBoxGuestView extends RelativeLayout {
    public StyleReplyBoxGuestView(Context context) {
        super(context);
        init();
    }

    public StyleReplyBoxGuestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleReplyBoxGuestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * With attachToRoot true, the inflated views become children of this layout.
     */
    public final void init() {
        // Inflate the layout
        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_reply_box_guest, this, true);
    }
}
