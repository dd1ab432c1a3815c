/*
 * Shows suggestions without filtering them by the typed text, unless filtering has been turned on
 * with setFilterEnabled.
 */
package soldelia.forum.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class NoFilterAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * False by default, so the suggestion list is not filtered by typed text.
     */
    public boolean mIsFilterEnabled = false;

    public NoFilterAutoCompleteTextView(Context context) {
        super(context);
    }

    public NoFilterAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoFilterAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isFilterEnabled() {
        return mIsFilterEnabled;
    }

    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        // The empty string is passed to the superclass when filtering is disabled, so the typed
        // text plays no part in the filter query.
        String filterText = "";
        if (mIsFilterEnabled) {
            filterText = text.toString();
        }
        super.performFiltering(filterText, keyCode);
    }

    public void setFilterEnabled(boolean mIsFilterEnabled) {
        this.mIsFilterEnabled = mIsFilterEnabled;
    }
}
