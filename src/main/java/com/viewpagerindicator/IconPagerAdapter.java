/*
 * Lets an icon tab indicator ask for each page's icon and for the page count.
 */
package com.viewpagerindicator;

/**
 * A pager adapter that also gives an icon for each page's tab.
 */
public interface IconPagerAdapter {
    /** The drawable resource of the page's icon, or 0 for none. */
    int getIconResId(int index);

    int getCount();
}
