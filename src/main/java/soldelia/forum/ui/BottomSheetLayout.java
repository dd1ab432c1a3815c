/*
 * A vertical LinearLayout container that holds the bottom sheet's content.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomSheetLayout extends LinearLayout {

    public View mContentView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getContentView() {
        return mContentView;
    }


    /**
     * Forces full width and wrap-content height, then appends the view. Earlier children are not
     * removed, so calling this twice leaves both in the layout.
     */
    public void setContentView(View contentView) {
        mContentView = contentView;
        final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mContentView.setLayoutParams(lp);
        addView(mContentView);
    }
}
