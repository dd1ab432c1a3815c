/*
 * Close button for the extended-reading suggestion bottom sheet. It logs which sheet mode was
 * closed, then schedules the suggestion views to be dismissed.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.util.TUtil;

public final class ExtendedReadingSuggestCloseListener implements View.OnClickListener {
	public final PostListFragment fragment;
	
	public ExtendedReadingSuggestCloseListener(PostListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View view) {
		final PostListFragment fragment = this.fragment;
		if (fragment.getContext() != null) {
			final String mode = fragment.mBottomSheetERSMode;
			// Tracking is skipped when there is no context or no mode, but the dismissal at the
			// end still runs.
			if (mode != null) {
				String des = "";
				// Only the full-middle mode maps to the full-close description, and any other
				// non-null mode is reported as a single close.
				if (AB_GeneralLog.VALUE_TR_DES_EX_MIDDLE_FULL.equals(mode)) {
					des = "extended_reading_suggest_full_close";
				} else {
					des = "extended_reading_suggest_single_close";
				}
				
				Bundle b = new Bundle();
				b.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
				b.putString(AB_GeneralLog.PARAM_TR_TID, TUtil.Null2Str(fragment.getTid()));
				// [GeneralLog][Tracking] Close bottom sheet layout.
				ABTestManager.getInstance(BaseApplication.getAppContext()).generalLog_GenericTracking(b);
			}
		}
		// Runs whether or not the tracking branch ran.
		fragment.scheduleToDismissExtendedReadingSuggestionViews(true);
	}
}
