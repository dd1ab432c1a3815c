/*
 * Dialog button handler that opens the URL carried by a global message through the navigation
 * manager.
 */
package unnamed;

import android.content.DialogInterface;

import soldelia.forum.app.BaseFragmentActivity;
import soldelia.forum.dto.TGlobalMessage;
import soldelia.forum.navigation.NaviManager;

public final class GlobalMessageClickListener implements DialogInterface.OnClickListener {
	public final BaseFragmentActivity activity;
	public final TGlobalMessage message;
	
	public GlobalMessageClickListener(BaseFragmentActivity activity, TGlobalMessage message) {
		this.activity = activity;
		this.message = message;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		BaseFragmentActivity activity = this.activity;
		TGlobalMessage message = this.message;
		// A null message makes the click a no-op. The URL itself is passed on unchecked, with null
		// and false as fixed extra arguments.
		if (message != null) {
			NaviManager.handleUrl(activity, message.getUrl(), null, false);
		}
	}
}
