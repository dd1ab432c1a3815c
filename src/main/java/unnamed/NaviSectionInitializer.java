/*
 * Wires a navigation section's magnet container. The up and down buttons click through to the
 * section, and the container starts at a set margin from the bottom. A freshly inflated navi cell
 * is handed to the attach listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import soldelia.forum.app.R;
import soldelia.forum.app.stylepage.ui.MagnetContainer;
import soldelia.forum.app.stylepage.ui.NaviSectionView;
import soldelia.forum.util.DeviceUtil;

public final class NaviSectionInitializer {
	
	public static void initNaviSectionView(NaviSectionView naviSectionView, View naviSectionView_contentView) {
		// A null content view, or one without a magnetContainer, leaves the section unwired.
		if (naviSectionView_contentView == null) return;
		final NaviSectionView view = naviSectionView;
		final View contentView = naviSectionView_contentView;
		MagnetContainer magnetContainer = contentView.findViewById(R.id.magnetContainer);
		if (magnetContainer == null) return;
		magnetContainer.setClickableViewId(new int[]{R.id.btnUp, R.id.btnDown}, new NaviSectionView.NaviSectionItemClickListener(view));
		// Inflated with no parent, so the layout root's XML layout params are not applied here.
		View naviContainer = LayoutInflater.from(contentView.getContext()).inflate(R.layout.cell_navi_section, null);
		// The dimension resource is converted to pixels and rounded, so 47.6 px becomes 48.
		int bottomMargin = Math.round(DeviceUtil.getDimenResPx(contentView.getContext(), R.dimen.stylep_navi_btn_margin_bottom));
		magnetContainer.setInitialPositionFromBottom(bottomMargin, 5);
		magnetContainer.setOnAttachedListener(new NaviSectionView.NaviSectionAttachedListener(view, contentView, magnetContainer, naviContainer));
	}
}
