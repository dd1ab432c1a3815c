/*
 * A screen with section navigation implements this interface, supplying previous-section and
 * next-section scrolling, while initNaviSectionView passes setup to NaviSectionInitializer. The
 * nested click listener connects MagnetContainer clicks to those scroll methods. The nested
 * attached listener adds the navigation view to the container once the container has laid out,
 * then plays a show-up animation.
 */
package soldelia.forum.app.stylepage.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import soldelia.forum.app.R;

import unnamed.NaviSectionInitializer;

public interface NaviSectionView {
	/**
	 * Puts the up and down buttons into the root view's magnet container.
	 */
	public default void initNaviSectionView(View rootView) {
		NaviSectionInitializer.initNaviSectionView(this, rootView);
	}
	public void scrollToPreviousSection();
	public void scrollToNextSection();

	public static class NaviSectionItemClickListener implements MagnetContainer.OnItemClickListener {
		public final NaviSectionView naviSectionView;
		
	    public NaviSectionItemClickListener(final NaviSectionView naviSectionView) {
			this.naviSectionView = naviSectionView;
		}
	
		
		// *****************************************
		// Override / Overload Public Methods
		// *****************************************
		@Override
		public void onItemClick(View view, int viewId) {
			// Ids other than btnUp and btnDown are ignored.
			if (viewId == R.id.btnUp) {
				this.naviSectionView.scrollToPreviousSection();	
			} else if (viewId == R.id.btnDown) {
				this.naviSectionView.scrollToNextSection();	
			}
		}
	}

	public static class NaviSectionAttachedListener implements MagnetContainer.OnAttachedListener {
		public final NaviSectionView naviSectionView;
		public final View rootView;
		public final MagnetContainer magnetContainer;
		public final View naviContainer;
	
		
	    public NaviSectionAttachedListener(final NaviSectionView naviSectionView, final View rootView, final MagnetContainer magnetContainer, final View naviContainer) {
			this.naviSectionView = naviSectionView;
			this.rootView = rootView;
			this.magnetContainer = magnetContainer;
			this.naviContainer = naviContainer;
		}
		
			@Override
			public void onAttached() {
				// The container's addView measures it and applies the saved or initial position;
				// here it runs 300 ms after the attach callback.
				this.rootView.postDelayed(new Runnable() {
				
					@Override
					public void run() {
						// Animation
						magnetContainer.addView(naviContainer);
						Animation overscale_showup = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.overscale_showup);
						// The start offset delays the visible animation by a further 500 ms, about
						// 800 ms after onAttached.
						overscale_showup.setStartOffset(500);
						naviContainer.startAnimation(overscale_showup);
					}
				
				}, 300);
			}
	}
}
