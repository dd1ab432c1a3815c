package soldelia.forum.app.stylepage.ui;

import android.view.View;

/**
 * Implemented by views stepping between page sections.
 */
public interface NaviSectionView {
	public void initNaviSectionView(View rootView);
	public void scrollToPreviousSection();
	public void scrollToNextSection();
}
