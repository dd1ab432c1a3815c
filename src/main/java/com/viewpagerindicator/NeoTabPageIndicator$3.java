package com.viewpagerindicator;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class NeoTabPageIndicator$3 implements ViewTreeObserver.OnGlobalLayoutListener {

	public final NeoTabPageIndicator indicator;
    public final NeoTabPageIndicator.TabView tabView;
    public final ViewGroup wrapperIndicator;

    public NeoTabPageIndicator$3(final NeoTabPageIndicator indicator, final NeoTabPageIndicator.TabView tabView, final ViewGroup wrapperIndicator) {
		super();
        this.indicator = indicator;
		this.tabView = tabView;
		this.wrapperIndicator = wrapperIndicator;
	}
	
	public void onGlobalLayout() {
		// Removes itself first so it runs only once per tab.
		tabView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// The shared indicatorHeight makes later rebuilds skip measuring and use this label's
		// height.
		indicator.indicatorHeight = tabView.getMeasuredHeight();
		ViewGroup.LayoutParams params = wrapperIndicator.getLayoutParams();
		// The indicator wrapper becomes as tall as the label it is aligned to.
		params.height = indicator.indicatorHeight;
		wrapperIndicator.setLayoutParams(params);
	}
}
