/*
 * Inflates the style page refresh layout as its own child, through whichever of the three
 * constructors creates it; the class has no state or behaviour beyond that layout.
 */
package soldelia.forum.app.stylepage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import soldelia.forum.app.R;

/**
 * The refresh view of the style page
 */
public class StyleRefreshView extends RelativeLayout {
    public StyleRefreshView(Context context) {
        super(context);
        init();
    }

    public StyleRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StyleRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Passing this view as root with attachToRoot true adds the inflated views under this
     * RelativeLayout.
     */
    public final void init() {
        // init view layout
        LayoutInflater.from(getContext()).inflate(R.layout.view_stylepage_refresh, this, true);
    }
}
