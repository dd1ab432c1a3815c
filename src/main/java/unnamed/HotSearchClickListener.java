/*
 * Click handler for one hot-search keyword: hands the keyword to the view's callbacks and logs the
 * suggestion click for analytics.
 */
package unnamed;

import android.view.View;

import soldelia.forum.ui.HotSearchHistoryView;
import soldelia.forum.util.GAHelper;

public final class HotSearchClickListener implements View.OnClickListener {
	public final HotSearchHistoryView view;
	public final String keyword;
	
	public HotSearchClickListener(HotSearchHistoryView view, String keyword) {
		this.view = view;
		this.keyword = keyword;
	}
	
	@Override
	public final void onClick(View v) {
		final HotSearchHistoryView view = this.view;
		final String keyword = this.keyword;
		if (view.getContext() != null) {
			// Logging happens only inside this check, so a click made while no callbacks are set
			// records nothing.
			if (view.mCallbacks != null) {
				view.mCallbacks.onHotSearchItemClick(keyword);
				GAHelper.log_click_on_search_suggest_keyword(view.getContext(), keyword);
			}
		}
	}
}
