/*
 * Reports DFP audience segment IDs through DoubleClickAudienceReporter, sending one report per ID
 * under a fixed pixel path with the key "dc_seg". IDs come from a cookie holding a JSON array
 * (logAppUserSegments) or from NWAdManager for a scenario and page (the three-argument log). Both
 * paths feed the list-based log, which does the reporting.
 */
package soldelia.forum.ads;

import android.content.Context;

import com.google.ads.conversiontracking.DoubleClickAudienceReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soldelia.forum.comm.CookieManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ForumHelper;

public class DfpTrackingPixel {
    public static String loggedTid_postList = null;

    /**
     * A null or empty list reports nothing.
     */
    public final void log(final Context context, final List<String> segmentIDs) {
        if (segmentIDs == null) return;
        if (segmentIDs.size() == 0) return;

        // If any entry is empty, the whole list is replaced by one fixed test ID, and none of the
        // other IDs are reported.
        if (segmentIDs.contains("")) {
            String testSegmentID = "445316896";
            HashMap loggedTid = ForumHelper.newHashMapWithEntry("dc_seg", testSegmentID);
            DoubleClickAudienceReporter.reportActivity(context.getApplicationContext(), "/1001609/DFPAudiencePixel", loggedTid);
            TUtil.log("FA", "by SDK - segemnt ID (Test workflow) >>> " + testSegmentID);
        } else {
            for(String segmentID: segmentIDs) {
                HashMap loggedTid = ForumHelper.newHashMapWithEntry("dc_seg", segmentID);
                DoubleClickAudienceReporter.reportActivity(context.getApplicationContext(), "/1001609/DFPAudiencePixel", loggedTid);
                TUtil.log("FA", "by SDK - segemnt ID >>> " + segmentID);
            }
        }
    }

    public void logAppUserSegments(Context context, String scenarioName) {
        if (context == null) return;

        String cookie_dfp_seg_ids = CookieManager.getInstance().getCookie("dfp_seg_ids");
        TUtil.log("FA", String.format("logAppUserSegments(%s) cookie_dfp_seg_ids:  %s", scenarioName, cookie_dfp_seg_ids));

        List<String> segmentIDs = new ArrayList<>();
        // A missing or invalid cookie leaves the list empty, so the final log call reports
        // nothing.
        if (AppUtil.isValidStr(cookie_dfp_seg_ids)) {
            try {
                JSONArray jSegmentIDs = new JSONArray(cookie_dfp_seg_ids);
                // Each element is converted with toString. For example, the cookie ["12",34]
                // yields the IDs "12" and "34".
                for(int intx = 0, len = jSegmentIDs.length(); intx < len; intx++) {
                    segmentIDs.add(TUtil.Null2Str(jSegmentIDs.get(intx).toString()));
                }

            } catch (JSONException e) {
                TUtil.logError("FA", String.format("logAppUserSegments(%s) FAIL, JSONException => %s", scenarioName, e));
                TUtil.printException(e);
            }
        }

        this.log(context, segmentIDs);
    }

    /**
     * Logs the DFP audience segment IDs for the given scenario and page.
     */
    public void log(Context context, String scenarioName, String pageName) {
        // Reporting happens only in the discuss app and only with a non-null context.
        if (!AppUtil.isDiscussApp()) return;
        if (context == null) return;

        NWAdManager adManager = NWAdManager.getInstance(context.getApplicationContext());
        List<String> segmentIDs = adManager.getDfpSegmentIds(scenarioName, pageName);

        this.log(context, segmentIDs);
    }
}
