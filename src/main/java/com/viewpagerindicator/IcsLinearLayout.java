/*
 * Creates the layout with no attribute set and the theme attribute as its default style, so its
 * look comes only from the theme.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The tab strip of the indicators: a LinearLayout styled by the given style attribute, whose
 * divider, showDividers and dividerPadding draw the lines between the tabs.
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, int themeAttr) {
        super(context, null, themeAttr);
    }
}
