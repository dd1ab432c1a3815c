/*
 * Container view whose content comes entirely from the view_stylepage_logo layout, inflated when
 * the view is constructed.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import soldelia.forum.app.R;

public class StyleLogoView extends LinearLayout {

    public StyleLogoView(Context context) {
        super(context);
        init();
    }

    public StyleLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // Passing true attaches the inflated layout under this view, so each instance holds its
        // content from creation.
        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_logo, this, true);
    }
}
