/*
 * Receives the result of Branch session initialisation for ContentActivity. On error it only logs
 * the message. On success, when a BranchUniversalObject with a canonical URL arrives, it resets
 * the Branch user session and schedules a DeepLinkReferralRunnable on the activity's mHandler,
 * built from this listener and that URL. The activity is held in a public field, and this listener
 * is what the runnable receives.
 */
package soldelia.forum.app;

import android.util.Log;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import unnamed.DeepLinkReferralRunnable;

/**
 * ContentActivity's Branch referral listener: a link the app was opened with is handed to
 * NaviManager through DeepLinkReferralRunnable.
 */
public class ContentBranchReferralInitListener implements Branch.BranchUniversalReferralInitListener {
	public final ContentActivity activity;

	public ContentBranchReferralInitListener(ContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
		// An error ends handling here: nothing is scheduled, and the message is logged under the
		// BranchReferralInit tag.
		if (error != null) {
			Log.e("BranchReferralInit", error.getMessage());
		} else {
			//Avoid null linkProperties and branchUniversalObject
			if (linkProperties != null) {
				String linkPropertiesMeta = String.format("linkProperties Campaign[%s], Channel[%s], Feature[%s], ControlParams[%s]",
						linkProperties.getCampaign(),
						linkProperties.getChannel(),
						linkProperties.getFeature(),
						linkProperties.getControlParams());
			}

			// Stays null unless the universal object carries a canonical URL; when set, it is the
			// exact string given to the runnable.
			String resultStr = null;
			if (branchUniversalObject != null) {
				String branchUniversalObjectMeta = String.format(
						"branchUniversalObject CanonicalIdentifier[%s], title[%s], description[%s], thumbUrl[%s], CanonicalUrl[%s], MetaData[%s]",
						branchUniversalObject.getCanonicalIdentifier(),
						branchUniversalObject.getTitle(),
						branchUniversalObject.getDescription(),
						branchUniversalObject.getImageUrl(),
						branchUniversalObject.getCanonicalUrl(),
						(branchUniversalObject.getContentMetadata() != null) ? branchUniversalObject.getContentMetadata().convertToJson() : null);

				// The user session is reset before the canonical URL is used.
				Branch.getInstance().resetUserSession();

				// The canonical URL is handed on 500 ms later, and only when a handler exists.
				if (branchUniversalObject.getCanonicalUrl() != null && (resultStr = branchUniversalObject.getCanonicalUrl()) != null) {
					// The runnable is built before mHandler is checked, so it is discarded when
					// there is no handler.
					DeepLinkReferralRunnable deepLinkReferralRunner = new DeepLinkReferralRunnable(this, resultStr);
					if (activity.mHandler != null) {
						activity.mHandler.postDelayed(deepLinkReferralRunner, 500);
					}
				}
			}
		}
	}
}
