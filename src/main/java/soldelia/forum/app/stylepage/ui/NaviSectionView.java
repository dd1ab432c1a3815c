package soldelia.forum.app.stylepage.ui;

import android.view.View;

import unnamed.NaviSectionInitializer;

/**
 * Implemented by views stepping between page sections.
 */
public interface NaviSectionView {
	/**
	 * Puts the up and down buttons into the root view's magnet container.
	 */
	public default void initNaviSectionView(View rootView) {
		NaviSectionInitializer.initNaviSectionView(this, rootView);
	}
	public void scrollToPreviousSection();
	public void scrollToNextSection();
}
