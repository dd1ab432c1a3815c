package soldelia.forum.app.stylepage.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import soldelia.forum.app.R;

/**
 * Adds the navigation view only after the container's first layout, so the parent size is known
 * for the start position.
 */
public class NaviSectionView$2 implements MagnetContainer.OnAttachedListener {
	public final NaviSectionView this$0;
	public final View varrootView;
	public final MagnetContainer varmagnetContainer;
	public final View varnaviSectionView;
	
		
    public NaviSectionView$2(final NaviSectionView this$0, final View varrootView, final MagnetContainer varmagnetContainer, final View varnaviSectionView) {
		this.this$0 = this$0;
		this.varrootView = varrootView;
		this.varmagnetContainer = varmagnetContainer;
		this.varnaviSectionView = varnaviSectionView;
	}
		
		@Override
		public void onAttached() {
			// 300 ms after attach the view is added; the show-up animation then starts 500 ms
			// later.
			this.varrootView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Animation
					varmagnetContainer.addView(varnaviSectionView);
					Animation overscale_showup = AnimationUtils.loadAnimation(varrootView.getContext(), R.anim.overscale_showup);
					overscale_showup.setStartOffset(500);
					varnaviSectionView.startAnimation(overscale_showup);
				}
				
			}, 300);
		}
}
