/*
 * Handles a touched link in the reply view by closing the keyboard and opening the URL through the
 * navigation manager.
 */
package unnamed;

import soldelia.forum.app.PostReactBaseFragment;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;
import soldelia.forum.util.TUtil;

public final class ReactLinkTouchListener implements CustomLinkMovementMethod.OnLinkTouchedListener {
	public final PostReactBaseFragment fragment;
	
	public ReactLinkTouchListener(PostReactBaseFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final boolean onLinkTouched(String url, String name) {
		final PostReactBaseFragment fragment = this.fragment;
		// When the activity or content field is missing, false is returned and the link is
		// reported as not handled here.
		if (fragment.mActivity != null && fragment.mEtContent != null) {
			TUtil.closeKeyboard(fragment.mActivity, fragment.mEtContent);
			NaviManager.handleUrl(fragment.mActivity, url, null, false);
			return true;
		}
		return false;
	}
}
