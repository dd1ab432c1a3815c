/*
 * An indicator is itself the pager's page-change listener; once bound through setViewPager, it is
 * told of every scroll and selection.
 */
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * A view that shows which page of a ViewPager is current and follows its page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    /**
     * Binds the pager, then selects initialPosition.
     */
    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    /** The listener the indicator passes the pager's page changes on to. */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /** Rebuilds the indicator after the pager's adapter changed. */
    void notifyDataSetChanged();
}
