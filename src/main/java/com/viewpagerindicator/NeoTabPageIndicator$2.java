package com.viewpagerindicator;

import android.view.View;

public class NeoTabPageIndicator$2 implements Runnable {

    public final NeoTabPageIndicator indicator;
	public final View tabView;
	
	public NeoTabPageIndicator$2(final NeoTabPageIndicator indicator, final View tabView) {
		super();
        this.indicator = indicator;
		this.tabView = tabView;
	}
	

	public void run() {
		// Aligns the tab's center with the strip's center: left 300, tab width 200 and strip width
		// 600 give 300 - 200 = 100.
		final int scrollPos = tabView.getLeft() - (indicator.getWidth() - tabView.getWidth()) / 2;
		indicator.smoothScrollTo(scrollPos, 0);
		// Cleared so onAttachedToWindow does not post a scroll that has already run.
		indicator.mTabSelector = null;
	}
}
