/*
 * Collects analytics and A/B-test data for the forum app and sends it either as Firebase-style
 * events through FAHelper or as GET requests queued in SendLogManager. A shared singleton keeps
 * the application context and a GMS flag, both refreshed on every getInstance call, and these
 * decide where each generalLog_ method sends its data. The HTTP path builds a base Bundle with
 * makeBaseParams, merges the caller's Bundle, and turns it into a query string. It then prefixes
 * the tracking URL that matches the Bundle's is_prod flag and queues the result, with a
 * WorkManager send scheduled only in the Uwants app. Experiment lookups read the feature A/B-test
 * list on each call, so they always reflect the latest fetched config.
 */
package soldelia.forum.ab_test;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import soldelia.forum.ads.TAdParam;
import soldelia.forum.ads.workers.SendLogManager;
import soldelia.forum.ads.workers.SendLogWorker;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TAudienceTr;
import soldelia.forum.dto.TFeatureABTest;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TTrackingUrl;
import soldelia.forum.dto.TTrackingUrlItem;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigCheckManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FAHelper;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.HAHelper;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.LotameUtil;
import soldelia.forum.util.NWUuidManager;
import soldelia.forum.util.StringCodec;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class ABTestManager {
	public static final String TAG = "FA";
	public static final String EXPERIMENT_DELIMITER = "-";

	public static final String TAG_GENERAL_LOG = "general";
	/**
	 * Start records for screen-time logging, keyed by location; filled by generalLog_ReadStart and
	 * consumed by generalLog_ReadStop. The map is not synchronized, so calls are expected on one
	 * thread.
	 */
	public HashMap<String, TLogParam> hmLogParam = new HashMap<>();
	/**
	 * Static and overwritten by every getInstance call; static methods such as getTrackingUrl and
	 * logAudienceTrackImpression read it, so they see null until getInstance has run once.
	 */
	public static Context mContext;
	/**
	 * Recomputed on each getInstance call; until the first call it stays true, so early callers
	 * take the GMS event path.
	 */
	public static boolean isGMS = true;

	public static ABTestManager ourInstance;

	public static synchronized ABTestManager getInstance(@NonNull Context c){
		if( c == null )
			mContext = BaseApplication.getAppContext();
		else
			mContext = c.getApplicationContext();

		isGMS = NWUuidManager.isGmsDevice(mContext);

		if( ourInstance == null ){
			ourInstance = new ABTestManager();
		}
		return ourInstance;
	}

	/**
	 * Keys named "is_prod" and invalid keys are left out of the query. The first appended key
	 * starts with "?" and the rest with "&". Every value must be a String or null, since
	 * it is cast before encoding. Key order follows the Bundle and is not fixed.
	 */
	public static String genQueryString(Bundle bundle){
		// The counter, not the builder length, decides the delimiter. For example, a Bundle
		// holding type="g", tr_act="err" and is_prod="1" gives "?type=g&tr_act=err" in the
		// Bundle's order, and a Bundle holding only is_prod gives "", which makes addLogRequest
		// skip the request.
		StringBuilder queryStr = new StringBuilder();
		int counter = 0;
		for( String key : bundle.keySet() ){
			if( AppUtil.isValidStr(key) ){

				if( !"is_prod".equals(key) ){
					String delimiter = "&";
					if( counter == 0 )
						delimiter = "?";
					queryStr.append(delimiter).append(key).append("=")
							.append( StringCodec.urlencode( TUtil.Null2Str(TUtil.Null2Str((String)bundle.get(key))) ) );
					counter++;
				}
			}
		}
		return queryStr.toString();
	}

	/**
	 * The Bundle's is_prod value picks between the prod and dev URL of the configured general-log
	 * item. Only the exact string "1" counts as production, so a missing key, "0" or any other
	 * value selects dev.
	 */
	public static String getTrackingUrl(Bundle bundle){
		String trackingUrl = null;
		boolean isProductionEnv = false;

		if( bundle.containsKey("is_prod") ){
			isProductionEnv = "1".equals(bundle.getString("is_prod"));
		}
		// The API config is only consulted after getInstance has set mContext; before that, the
		// built-in defaults below are always used.
		if( mContext != null ){
			TTrackingUrl setTrackingUrl = ConfigCheckManager.getTrackingUrl(mContext);
			if( setTrackingUrl != null &&
					setTrackingUrl.getGeneralLog() != null ){
				TTrackingUrlItem item = setTrackingUrl.getGeneralLog();
				if( isProductionEnv )
					trackingUrl = item.getProd();
				else
					trackingUrl = item.getDev();
			}
		}

		// A missing config, a missing general-log item or an empty prod/dev entry all fall back to
		// the hard-coded URL for the same environment, so the method never returns null.
		if( !AppUtil.isValidStr(trackingUrl) ){
			trackingUrl = isProductionEnv
					? "http://tr.forum.example/icon.gif"
					: "http://nwdev.forum.example/icon.gif";
			TUtil.logError(TAG, String.format("getTrackingUrl() by default, tracking url:>%s", trackingUrl));

		} else {
			TUtil.log(TAG, String.format("getTrackingUrl() by API config, tracking url:>%s", trackingUrl));
		}

		return trackingUrl;
	}

	/**
	 * Synchronized on the class, so concurrent callers add to the send queue one at a time. A
	 * request is queued only when the query string has at least one parameter other than is_prod.
	 */
	public static synchronized void addLogRequest(Bundle bundle){
		String queryString = genQueryString(bundle);
		if( queryString!=null && !queryString.isEmpty() ){
			// The query string already begins with "?", so it is appended directly to the tracking
			// URL with no separator.
			String reqUrl = String.format("%s%s", getTrackingUrl(bundle), queryString);
			// initializeInstance is called before each getInstance use here, as in the other
			// queueing methods, so the queue is set up even if nothing else has done so yet.
			SendLogManager.initializeInstance(BaseApplication.getAppContext());
			SendLogManager.getInstance().add(reqUrl);
			TUtil.log(TAG, String.format("addLogRequest DONE, pending (%s), [length: %s] reqUrl:>[%s]"
					, SendLogManager.getInstance().size()
					, reqUrl.length()
					, reqUrl));

			//Check is "uwants" project
			if( AppUtil.isUwantsApp() ){
				//Schedule a send request
				scheduleSendLogWorkRequest();
			}
		}
	}

	/**
	 * Runs SendLogWorker once, only while the battery is not low and a network is connected.
	 */
	public static void scheduleSendLogWorkRequest(){
		Constraints constraints = new Constraints.Builder()
				.setRequiresBatteryNotLow(true)
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();
		WorkRequest wrSend = (new OneTimeWorkRequest.Builder(SendLogWorker.class))
				.setConstraints(constraints)
				.addTag(SendLogWorker.TAG)
				.build();
		// Unique work under SendLogWorker.TAG with REPLACE means a still-pending send is cancelled
		// and replaced. Many log calls in a row therefore lead to one pending work request rather
		// than one per call.
		WorkManager.getInstance(BaseApplication.getAppContext())
				.beginUniqueWork
						( SendLogWorker.TAG
								, ExistingWorkPolicy.REPLACE
								, (OneTimeWorkRequest)wrSend
						)
				.enqueue();
		TUtil.log(TAG, String.format("scheduleSendLogWorkRequest DONE, tag [%s]", SendLogWorker.TAG));
	}

	/**
	 * Adds two string parameters describing the connection; nothing is written when either
	 * argument is null.
	 */
	public static void addNetworkInfoIntoParams(Context c, Bundle params){
		if( c == null || params == null )
			return;
		String network = AppUtil.getNetworkClass(c);
		String networkSpeed = "";
		String networkConnected = "";

		// Mapping examples: "Disconnected" gives connected="0", speed=""; "WIFI" gives "1", "";
		// "4G" gives "2", "4". Any other class, or null, leaves both values empty. replaceAll
		// removes every "G", not only the trailing one.
		if( network != null ){
			if( "Disconnected".equals(network) ){
				networkConnected = "0";
			} else if( "WIFI".equals(network) ){
				networkConnected = "1";
			} else if( network.endsWith("G") ){
				networkConnected = "2";
				networkSpeed = network.replaceAll("G", "");
			}
		}
		params.putString(AB_GeneralLog.PARAM_TR_NETWORK, TUtil.Null2Str(networkConnected));
		params.putString(AB_GeneralLog.PARAM_TR_NETWORK_SPEED, TUtil.Null2Str(networkSpeed));
	}

	/**
	 * Splits a pattern such as "exp12-B" into experiment "exp12". A pattern with no delimiter, or
	 * with more than one delimiter such as "a-b-c", gives null. So does "exp12-", because
	 * String.split drops trailing empty parts and leaves one element.
	 */
	public static String getExperiment(@NonNull String pattern) {
		if( pattern != null && pattern.contains(EXPERIMENT_DELIMITER) ){
			String[] parts = pattern.split(EXPERIMENT_DELIMITER);
			if( parts != null && parts.length == 2 ){
				return parts[0];
			}
		}
		return null;
	}

	/**
	 * Uses the same split as getExperiment and returns the part after the delimiter, for example
	 * "B" from "exp12-B"; the same malformed patterns give null.
	 */
	public static String getVariant(@NonNull String pattern) {
		if( pattern != null && pattern.contains(EXPERIMENT_DELIMITER) ){
			String[] parts = pattern.split(EXPERIMENT_DELIMITER);
			if( parts != null && parts.length == 2 ){
				return parts[1];
			}
		}
		return null;
	}

	/**
	 * Builds the fallback pattern from the experiment id and "-A", so variant A is what callers
	 * get when no variation is known. An empty id gives null, and the get*Pattern methods pass
	 * that on.
	 */
	public final String defaultPattern(String experiment_id) {
		if( !TUtil.isEmpty(experiment_id) ){
			return ForumHelper.concatStrings(experiment_id, EXPERIMENT_DELIMITER + "A");
		}
		return null;
	}

	/**
	 * Only the first list entry with a matching exp_id is checked, and it counts as active only
	 * when its track value is exactly "1". Later duplicates of the same id are ignored, and an
	 * unknown id gives false.
	 */
	public boolean isExptActive(String experiment_id) {
		if( !TUtil.isEmpty(experiment_id) ){
			ArrayList<TFeatureABTest> list = FeatureManager.getFeatureABTest(mContext);
			if( list!=null && list.size()!=0 ){
				for( TFeatureABTest item : list ){
					if( item!=null && experiment_id.equals(item.getExp_id()) ){
						return "1".equals(item.getTrack());
					}
				}
			}
		}
		return false;
	}

	/**
	 * Unlike isExptActive, this ignores the track flag: any entry with the id is enough to return
	 * true.
	 */
	public boolean isExptExisting(String experiment_id) {
		if( !TUtil.isEmpty(experiment_id) ){
			ArrayList<TFeatureABTest> list = FeatureManager.getFeatureABTest(mContext);
			if( list!=null && list.size()!=0 ){
				for( TFeatureABTest item : list ){
					if( item!=null && experiment_id.equals(item.getExp_id()) ){
						TUtil.log(TAG, String.format("isExptExisting expt[%s] found", experiment_id));
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Priority for the matched experiment is forced variation first, then current variation, then
	 * the default "-A" pattern. For example, exp "x" with forced "C" and current "B" gives "x-C".
	 * Only the first entry with the id is used, and an id missing from the list also gives the
	 * default.
	 */
	public String getShowPattern(String experiment_id) {
		if( TUtil.isEmpty(experiment_id) ){
			return defaultPattern(experiment_id);
		}

		ArrayList<TFeatureABTest> list = FeatureManager.getFeatureABTest(mContext);
		if( list==null || list.size()==0 ){
			return defaultPattern(experiment_id);
		}

		for( TFeatureABTest item : list ){
			if( item!=null && experiment_id.equals(item.getExp_id()) ){
				if( !TUtil.isEmpty(item.getForceVariation()) ){
					return ForumHelper.newBuilderConcat(experiment_id, "-").append(item.getForceVariation()).toString();
				} else {
					if( !TUtil.isEmpty(item.getCurrentVariation()) ){
						return ForumHelper.newBuilderConcat(experiment_id, "-").append(item.getCurrentVariation()).toString();
					} else {
						return defaultPattern(experiment_id);
					}
				}
			}
		}
		return defaultPattern(experiment_id);

	}

	/**
	 * Same lookup as getShowPattern but the forced variation is never used, so exp "x" with forced
	 * "C" and current "B" gives "x-B". This keeps the assigned variant apart from the one shown.
	 */
	public String getAssignPattern(String experiment_id) {
		if( TUtil.isEmpty(experiment_id) ){
			return defaultPattern(experiment_id);
		}

		ArrayList<TFeatureABTest> list = FeatureManager.getFeatureABTest(mContext);
		if( list==null || list.size()==0 ){
			return defaultPattern(experiment_id);
		}

		for( TFeatureABTest item : list ){
			if( item!=null && experiment_id.equals(item.getExp_id()) ){
				if( !TUtil.isEmpty(item.getCurrentVariation()) ){
					return ForumHelper.newBuilderConcat(experiment_id, EXPERIMENT_DELIMITER).append(item.getCurrentVariation()).toString();
				} else {
					return defaultPattern(experiment_id);
				}
			}
		}
		return defaultPattern(experiment_id);
	}

	/**
	 * Posts a reload message naming this class as the sender. EventBus subscribers for
	 * ConfigHomepageTabsReloadActionMsg react to it once the config has been fetched.
	 */
	public void notifyAppEventsAfterFetched() {
		TUtil.log(TAG, "notifyAppEventsAfterFetched");
		EventBus.getDefault().post(new EventBusMsg.ConfigHomepageTabsReloadActionMsg(ABTestManager.class.getSimpleName()));
	}

	public void reloadDueToUserChange() {
		FAHelper.updateUserInfo(mContext);
		HAHelper.updateUserInfo(mContext);
	}

	/**
	 * Sends the event to the logger of the current app flavour; if the app is neither Discuss nor
	 * Uwants, the event is dropped.
	 */
	public void log(String eventName, Bundle bundle) {
		if( AppUtil.isDiscussApp() ){
			LogAB_Discuss.log(mContext, eventName, bundle);
		} else
		if( AppUtil.isUwantsApp() ){
			LogAB_Uwants.log(mContext, eventName, bundle);
		}
	}

	/**
	 * Hashes the device UUID joined to the current time in milliseconds, so each call gives a
	 * different code. Callers must store the value if the same session code is needed again.
	 */
	public static String genSessionCode(@NonNull Context context){
		if( context == null )
			return null;

		String plain = String.format("%s_%s", NWUuidManager.getUUID(context), System.currentTimeMillis());
		String hashValue = null;
		if (plain != null)
			hashValue = StringCodec.md5sum(plain);

		TUtil.log(TAG, String.format("genSessionCode plain:[%s] hash:[%s]", plain, hashValue));
		return hashValue;
	}

	/**
	 * Does nothing unless the thread carries audience-tracking entries and one of them has the
	 * action "impression"; all of that entry's track URLs are then queued and sent.
	 */
	public static void logAudienceTrackImpression(Context context, TThread thread){
		if( context==null || thread==null || !AppUtil.isValidList(thread.getAudienceTr()) ){
			return;
		}
		TAudienceTr trItem = thread.getAudienceTrByAction("impression");
		if( trItem != null ){
			TUtil.log(TAG, String.format("logAudienceTrackImpression --> tid[%s]", thread.getTid()));
			addRequestForAudienceTrackByUrl(mContext, trItem.getTrackUrls());
		}
	}

	/**
	 * Same as the impression variant but for the "viewthread" action, using the context passed in.
	 */
	public static void logAudienceTrackViewthread(Context context, TThread thread){
		if( context==null || thread==null || !AppUtil.isValidList(thread.getAudienceTr()) ){
			return;
		}
		TAudienceTr trItem = thread.getAudienceTrByAction("viewthread");
		if( trItem != null ){
			TUtil.log(TAG, String.format("logAudienceTrackViewthread --> tid[%s]", thread.getTid()));
			addRequestForAudienceTrackByUrl(context, trItem.getTrackUrls());
		}
	}

	/**
	 * The landing entry fires only when the opened URL starts with one of its match URLs. The loop
	 * stops at the first match, so the track URLs are sent once even if several prefixes match.
	 */
	public static void logAudienceTrackLanding(Context context, TThread thread, String url){
		if( context==null
				|| !AppUtil.isValidStr(url)
				|| thread==null
				|| !AppUtil.isValidList(thread.getAudienceTr()) ){
			return;
		}
		TAudienceTr trItem = thread.getAudienceTrByAction("landing");
		if( trItem != null && AppUtil.isValidList(trItem.getMatchUrls()) ){
			for( int i=0; i<trItem.getMatchUrls().size(); i++ ){
				String matchUrl = trItem.getMatchUrls().get(i);
				if( AppUtil.isValidStr(matchUrl) && url.startsWith(matchUrl) ){
					TUtil.log(TAG, String.format("logAudienceTrackLanding --> tid[%s], url:[%s], match_url:[%s]",
							thread.getTid(), url, matchUrl));
					addRequestForAudienceTrackByUrl(context, trItem.getTrackUrls());
					break;
				}
			}
		}
	}

	/**
	 * Each non-empty URL is queued in SendLogManager and handed at once to SendLogWorker.sendNow
	 * with the value add returns. Unlike addLogRequest, this does not wait for a scheduled worker.
	 */
	public static void addRequestForAudienceTrackByUrl(Context context, List<String> audienceTrUrls) {
		if( context!=null && AppUtil.isValidList(audienceTrUrls) ){
			for( String url : audienceTrUrls ){
				if( !TextUtils.isEmpty(url) ){
					TUtil.log(TAG, String.format("\t>>> addRequestForAudienceTrackByUrl url:>%s", url));
					if( !TextUtils.isEmpty(url) ){
						SendLogManager.initializeInstance(BaseApplication.getAppContext());
						SendLogWorker.sendNow(context, SendLogManager.getInstance().add(url));
					}
				}
			}
		}
	}

	/**
	 * The Bundle must carry screenNameString and dmp_isfirstapicall; the remaining dmp_ keys and
	 * is_prod are read only to build the Lotame URLs and may be missing.
	 */
	public static void addRequestForLotameTrack(Context context, Bundle bundle){
		if( context!=null && bundle!=null ){
			String screenName = bundle.getString("screenNameString");
			String reportIsFirstApiCall = bundle.getString("dmp_isfirstapicall");
			if( screenName!=null &&
					//Send only for thread view for it's first api call
					screenName.startsWith("section=viewthread") &&
					reportIsFirstApiCall!=null &&
					"1".equals(reportIsFirstApiCall) ){

				String dmp_gid 		= bundle.getString("dmp_gid_name");
				String dmp_forum_id = bundle.getString("dmp_fid_name");
				String dmp_subforum_id = bundle.getString("dmp_subfid_name");
				String dmp_types	= bundle.getString("dmp_types");
				String dmp_uid		= bundle.getString("dmp_uid");
				String is_prod		= bundle.getString("is_prod");
				/**
				 * TRACK VIEW
				 */
				String reqUrl = LotameUtil.getViewTrackUrl(context, is_prod, dmp_gid, dmp_forum_id
						, dmp_subforum_id, dmp_types);

				if( !TextUtils.isEmpty(reqUrl) ){
					SendLogManager.initializeInstance(BaseApplication.getAppContext());
					SendLogManager.getInstance().add(reqUrl);
					/**
					 * TRACK ID_SYNC
					 */
					String idSyncUrl = LotameUtil.getIdSyncTrackUrl(context, is_prod, dmp_uid);
					// The id-sync request is queued only after a non-empty view-track URL, so it
					// never goes out on its own.
					if( !TextUtils.isEmpty(idSyncUrl) ){
						SendLogManager.getInstance().add(idSyncUrl);
					}
				}
				//Check is "uwants" project
				if( AppUtil.isUwantsApp() ){
					//Schedule a send request
					scheduleSendLogWorkRequest();
				}
			}
		}
	}

	/**
	 * Uses the same landing match as logAudienceTrackLanding, but returns a rewritten URL instead
	 * of sending anything. For example, "…/page?x=1" with tid 123 becomes
	 * "…/page?x=1&ref=d_dnc&ref_extra=a_tid123", and without a "?" the first separator is "?". If
	 * nothing matches, the clicked URL comes back unchanged.
	 */
	public static String getExternalUrlWithDncTrackingIfApplicable(Context c, TThread thread, String clickedUrl){
		if( c!=null && AppUtil.isValidStr(clickedUrl) && thread!=null && AppUtil.isValidList(thread.getAudienceTr()) ){
			TAudienceTr trItem = thread.getAudienceTrByAction("landing");
			if( trItem != null && AppUtil.isValidList(trItem.getMatchUrls()) ){
				for( int i=0; i<trItem.getMatchUrls().size(); i++ ){
					String matchUrl = trItem.getMatchUrls().get(i);
					if( AppUtil.isValidStr(matchUrl) && clickedUrl.startsWith(matchUrl) ){
						String newUrl = String.format("%s%sref=d_dnc&ref_extra=a_tid%s"
									, clickedUrl, clickedUrl.contains("?") ? "&" : "?", thread.getTid());
						TUtil.log(TAG, String.format("getExternalUrlWithDncTrackingIfApplicable --> tid[%s], new_url:[%s]",
								thread.getTid(), newUrl));
						return newUrl;
					}
				}
			}
		}
		return clickedUrl;
	}

	/**
	 * Always uses the HTTP queue, even on GMS devices, and only when the feature flag is on and a
	 * Bundle is given.
	 */
	public void generalLog_HomeThreadsViewInfo(Bundle param){
		if( FeatureManager.shouldFeatureOn(mContext, "ab_general_home_threads_view_info")
				&& param != null ){
			Bundle params = makeBaseParams();
			String action = "jtvw";

			params.putString("type", "g");
			params.putString("tr_act", action);
			long ts = System.currentTimeMillis()/1000L;
			params.putString("gtmcb", ""+ts);
			// putAll runs last, so any key in the caller's Bundle, including is_prod, type or
			// tr_act, overrides the base values set above.
			params.putAll(param);

			addLogRequest(params);

			TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [HomeThreadsViewInfo] >>> " + params.toString());

		}
	}

	public void generalLog_DisplayThreadList(Bundle param){
		if( FeatureManager.shouldFeatureOn(mContext, "ab_general_thread_trace")
				&& param != null ){
			Bundle params = makeBaseParams();

			long ts = System.currentTimeMillis()/1000L;
			// Start time is recorded in whole seconds since the epoch, not milliseconds.
			params.putString(AB_GeneralLog.PARAM_TR_START_TIME, "" + ts);
			params.putAll(param);

			// GMS devices log a named FAHelper event and the Bundle carries no tr_act. Other
			// devices tag the action "fdth" and use the HTTP queue, where
			// scheduleNewGeneralLogRequest adds type and gtmcb.
			if( isGMS ){
				FAHelper.getInstance(mContext).logEvent(AB_GeneralLog.EVENT_GENERAL_DISPLAY_THREADLIST, params);
			} else {
				String action = "fdth";
				params.putString("tr_act", action);
				scheduleNewGeneralLogRequest(params);
			}
			TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [Display ThreadList] >>> " + params.toString());
		}
	}

	public void generalLog_ViewThread(Bundle param){
		if( FeatureManager.shouldFeatureOn(mContext, "ab_general_thread_trace")
				&& param != null ){
			Bundle params = makeBaseParams();

			long ts = System.currentTimeMillis()/1000L;
			params.putString(AB_GeneralLog.PARAM_TR_START_TIME, "" + ts);
			params.putAll(param);

			// Same split as generalLog_DisplayThreadList, with action "vt" on the HTTP path.
			if( isGMS ){
				FAHelper.getInstance(mContext).logEvent(AB_GeneralLog.EVENT_GENERAL_VIEWTHREAD, params);
			} else {
				String action = "vt";
				params.putString("tr_act", action);
				scheduleNewGeneralLogRequest(params);
			}
			TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [ViewThread] >>> " + params.toString());
		}
	}

	/**
	 * Records the start time in milliseconds for a location. Calling it again for the same
	 * location before ReadStop overwrites the earlier start, so only the latest interval is
	 * measured.
	 */
	public void generalLog_ReadStart(final String location, Bundle currentParam){
		TLogParam param = new TLogParam(location, System.currentTimeMillis(), currentParam);
		hmLogParam.put(location, param);
		TUtil.log(TAG_GENERAL_LOG, String.format("generalLog_ReadStart [ %1$s ] ", location));
	}

	/**
	 * Needs an earlier ReadStart for the same location; without one nothing is logged or removed.
	 * An entry whose start time is not positive also returns here and stays in the map.
	 */
	public void generalLog_ReadStop(final String location, Bundle currentParam){
		if( TextUtils.isEmpty(location) )
			return;

		final long ts = System.currentTimeMillis();
		TLogParam param = hmLogParam.get(location);
		if( param == null )
			return;

		if( param.timeStart <= 0 )
			return;

		TUtil.log(TAG_GENERAL_LOG, ForumHelper.newBuilderFromString("generalLog_ReadStop(String location) >>> ")
					.append(location).toString());

		// The Bundle passed to stop replaces the one saved at start, so gid, fid and tid below
		// come from the stop call.
		param.param = currentParam;
		param.loc = location;
		if( FeatureManager.shouldFeatureOn(mContext, "ab_general_screen_time")
				&& param.timeStart > 0 && param.param != null && !TextUtils.isEmpty(param.loc) ){

			Bundle params = makeBaseParams();

			// Only the post-list location gets the post-list action; every other location,
			// including the thread list, is reported as forum display.
			if( param.loc.equals(AB_GeneralLog.LOC_POSTLIST) )
				params.putString(AB_GeneralLog.PARAM_TR_ACTION, AB_GeneralLog.VALUE_TR_ACTION_POSTLIST);
			else
				params.putString(AB_GeneralLog.PARAM_TR_ACTION, AB_GeneralLog.VALUE_TR_ACTION_FORUMDISPLAY);

			// Duration is rounded to the nearest second: a start at 10,000 ms and a stop at 12,600
			// ms give 2.6, which rounds to 3, while 12,400 ms gives 2. The start time is cut down
			// to whole seconds, 10.
			long duration = Math.round(((float)(ts - param.timeStart))/1000);
			long startTime = param.timeStart / 1000L;

			params.putString(AB_GeneralLog.PARAM_TR_START_TIME, "" + startTime);
			params.putString(AB_GeneralLog.PARAM_TR_DURATION, "" + duration);

			String gid = param.param.getString(AB_GeneralLog.GID, "");
			params.putString(AB_GeneralLog.PARAM_TR_GID, gid);

			String fid = param.param.getString(AB_GeneralLog.FID, "");
			params.putString(AB_GeneralLog.PARAM_TR_FID, fid);

			String tid = param.param.getString(AB_GeneralLog.TID, "");
			params.putString(AB_GeneralLog.PARAM_TR_TID, tid);

			if( isGMS ){
				FAHelper.getInstance(mContext).logEvent(AB_GeneralLog.EVENT_GENERAL_SCREENTIME, params);
			} else {
				scheduleNewGeneralLogRequest(params);
			}

			TUtil.log(TAG_GENERAL_LOG, ForumHelper.newBuilderFromString("   ### GTM Bundle [ScreenTime] >>> ")
						.append(params.toString()).toString());
		}
		// The entry is removed whether or not the feature flag let the event go out, so each start
		// is measured at most once.
		hmLogParam.remove(location);
	}

	public void generalLog_WaterPostTotal(Bundle param){
		if( FeatureManager.shouldFeatureOn(mContext, "ab_general_thread_trace")
				&& param != null ){
			Bundle params = makeBaseParams();

			long ts = System.currentTimeMillis()/1000L;
			params.putString(AB_GeneralLog.PARAM_TR_START_TIME, "" + ts);
			params.putAll(param);

			if( isGMS ){
				FAHelper.getInstance(mContext).logEvent(AB_GeneralLog.EVENT_GENERAL_WATER_POST_TOTAL, params);
			} else {
				String action = "wp";
				params.putString("tr_act", action);
				scheduleNewGeneralLogRequest(params);
			}
			TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [WaterPostTotal] >>> " + params.toString());
		}
	}

	/**
	 * Logs with the thread-trace flag like the other thread events; the event goes to FAHelper on
	 * GMS devices and to the HTTP queue elsewhere.
	 */
	public void generalLog_WaterPostButtonClick(Bundle param){
		if( FeatureManager.shouldFeatureOn(mContext, "ab_general_thread_trace")
				&& param != null ){
			Bundle params = makeBaseParams();

			long ts = System.currentTimeMillis()/1000L;
			params.putString(AB_GeneralLog.PARAM_TR_START_TIME, "" + ts);
			params.putAll(param);

			if( isGMS ){
				FAHelper.getInstance(mContext).logEvent(AB_GeneralLog.EVENT_GENERAL_WATER_POST_BUTTON_CLICK, params);
			} else {
				scheduleNewGeneralLogRequest(params);
			}
			TUtil.log(TAG_GENERAL_LOG, ForumHelper.newBuilderFromString("   ### GTM Bundle [WaterPostButtonClick] >>> ")
						.append(params.toString()).toString());
		}
	}

	/**
	 * Adds no start time, unlike the other thread-trace events; the action on the HTTP path is
	 * "extl".
	 */
	public void generalLog_ExtendedThreadList(Bundle param){
		if( FeatureManager.shouldFeatureOn(mContext, "ab_general_thread_trace")
				&& param != null ){
			Bundle params = makeBaseParams();

			params.putAll(param);

			if( isGMS ){
				FAHelper.getInstance(mContext).logEvent(AB_GeneralLog.EVENT_GENERAL_EXTENDED_THREADLIST, params);
			} else {
				String action = "extl";
				params.putString("tr_act", action);
				scheduleNewGeneralLogRequest(params);
			}
			TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [Extended ThreadList] >>> " + params.toString());
		}
	}

	/**
	 * Not gated by any feature flag, so it logs on every call.
	 */
	public void generalLog_PostListSwipeFeatureSettingOnOff(Bundle param){
		Bundle params = makeBaseParams();

		params.putAll(param);

		if( isGMS ){
			FAHelper.getInstance(mContext).logEvent(AB_GeneralLog.EVENT_GENERAL_POST_LIST_SWIPE_FEATURE_ON_OFF, params);
		} else {
			String action = "swoo";
			params.putString("tr_act", action);
			scheduleNewGeneralLogRequest(params);
		}
		TUtil.log(TAG_GENERAL_LOG, ForumHelper.newBuilderFromString("   ### GTM Bundle [PostListSwipeFeatureSettingOnOff] >>> ")
					.append(params.toString()).toString());
	}

	/**
	 * Drops every pending screen-time start except post list and thread list, so home-tab timings
	 * that were never stopped are discarded. Removing through the iterator avoids a
	 * ConcurrentModificationException while looping over the map.
	 */
	public void delAllHomepageTabsLog() {
		if( hmLogParam==null )
			return;
		Iterator<Map.Entry<String, TLogParam>> iter = hmLogParam.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, TLogParam> entry = iter.next();
			if( !entry.getKey().equals(AB_GeneralLog.LOC_POSTLIST) &&
					!entry.getKey().equals(AB_GeneralLog.LOC_THREADLIST)){
				iter.remove();
			}
		}
	}

	/**
	 * Also ungated; on the HTTP path the action is "app_st".
	 */
	public void generalLog_AppStart(Bundle param){
		Bundle params = makeBaseParams();

		params.putAll(param);

		if( isGMS ){
			FAHelper.getInstance(mContext).logEvent(AB_GeneralLog.EVENT_GENERAL_APPSTART, params);
		} else {
			String action = "app_st";
			params.putString("tr_act", action);
			scheduleNewGeneralLogRequest(params);
		}
		TUtil.log(TAG_GENERAL_LOG, ForumHelper.newBuilderFromString("   ### GTM Bundle [AppStart] >>> ")
					.append(params.toString()).toString());
	}


	/**
	 * Base parameters for every general log. These are three cookies, platform "a", the app
	 * version and build, is_prod and device form factor ("t" for tablet, "p" for phone). is_prod
	 * is "0" only while debugging; getTrackingUrl uses it to choose the endpoint and
	 * genQueryString leaves it out of the query.
	 */
	public static Bundle makeBaseParams() {
		String nwtc = CookieManager.getInstance().getCookie("nwtc");

		String nwu = TUtil.Null2Str(CookieManager.getInstance().getCookie("nwu"));

		String ab_cookie = TUtil.Null2Str(CookieManager.getInstance().getCookie("AB_full"));

		Bundle params = ForumHelper.bundleWithTwoStrings("nwtc", nwtc, "nwu", nwu);
		params.putString("AB_full", ab_cookie);
		params.putString("tr_so", "a");
		params.putString("tr_ver", IConstant.APP_VERSION);
		params.putString("tr_build", String.valueOf(IConstant.APP_BUILD_CODE));

		boolean isProductionEnv = true;

		if (TUtil.isDebugging()) {
			isProductionEnv = false;
		}
		params.putString("is_prod", isProductionEnv ? "1" : "0");
		params.putString("tr_so2", DeviceUtil.isTablet(BaseApplication.getAppContext()) ? "t" : "p");
		return params;
	}

	/**
	 * Writes each key and value to the log in debug builds only; other builds do nothing.
	 */
	public static void printBundle(Bundle bundle) {
		if( TUtil.isDebugging() ){
			TUtil.log(TAG_GENERAL_LOG, "--- START ---");
			for (String key : bundle.keySet()) {
				TUtil.log(TAG_GENERAL_LOG, String.format("%s: %s", key, bundle.get(key)));
			}
			TUtil.log(TAG_GENERAL_LOG, "--- END ---");
		}
	}

	/**
	 * Changes the caller's Bundle in place and overwrites any type or gtmcb already in it. gtmcb
	 * is the current time in seconds, so requests built in different seconds have different URLs.
	 */
	public static void scheduleNewGeneralLogRequest(Bundle currentBundle){
		currentBundle.putString("type", "g");
		long ts = System.currentTimeMillis()/1000L;
		currentBundle.putString("gtmcb", ""+ts);
		addLogRequest(currentBundle);
	}

	public void generalLog_GenericError(Bundle param){
		Bundle params = makeBaseParams();

		params.putString("type", "g");
		String action = "err";
		params.putString("tr_act", action);
		long ts = System.currentTimeMillis()/1000L;
		params.putString("gtmcb", ""+ts);
		// Network info is added before the caller's Bundle is merged, so a caller can override the
		// network fields.
		addNetworkInfoIntoParams(mContext, params);
		params.putAll(param);

		addLogRequest(params);

		TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [GenericError] >>> " + params.toString());

	}

	/**
	 * Always goes through FAHelper, whatever the isGMS flag says.
	 */
	public void generalLog_CoverPhoto(Bundle param){
		Bundle params = makeBaseParams();

		params.putString("type", "g");

		params.putAll(param);

		FAHelper.getInstance(mContext).logEvent(AB_GeneralLog.EVENT_GENERAL_AB_COVER_PHOTO, params);

		TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [AB_Cover_photo] >>> " + params.toString());
	}

	/**
	 * The FAHelper-only half of the warning log; addGeneralLog_NewThreadOrPostWarning calls it on
	 * GMS devices.
	 */
	public void generalLog_NewThreadOrPostWarning(Bundle param){
		Bundle params = makeBaseParams();

		params.putAll(param);

		FAHelper.getInstance(mContext).logEvent(AB_GeneralLog.EVENT_GENERAL_NEW_THREAD_POST_WARNING, params);

		TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [NewThreadOrPostWarning] >>> " + params.toString());
	}

	public static void addGeneralLog_NewThreadOrPostWarning
					(Context c, String type, String reason, String fid, String tid){
		if( c==null || c.getApplicationContext()==null ){
			return;
		}
		Bundle param = new Bundle();
		param.putString(AB_GeneralLog.PARAM_TR_FID, TUtil.Null2Str(fid));
		param.putString(AB_GeneralLog.PARAM_TR_TID, TUtil.Null2Str(tid));
		// The description is the formatted type followed by "|" and then the formatted reason. If
		// the type part is empty, no "|" is added and only the reason part remains.
		String des = String.format(AB_GeneralLog.VALUE_TR_DES_TYPE, type);
		StringBuilder sbuilder = ForumHelper.newBuilderFromString(
				des.length() >0 ? ForumHelper.concatStrings(des, "|") : des
		);
		String fullDes = ForumHelper.appendFormatted(AB_GeneralLog.VALUE_TR_DES_REASON, new Object[]{reason}, sbuilder);
		param.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(fullDes) );

		// This reads the static flag set by the last getInstance call, which is true if none has
		// run yet. The getInstance(c) call on the GMS path refreshes it only after this choice is
		// made.
		if( isGMS ){
			ABTestManager.getInstance(c).generalLog_NewThreadOrPostWarning(param);

		} else {
			String action = "wrwn";
			param.putString("tr_act", action);
			scheduleNewGeneralLogRequest(param);
		}
	}

	/**
	 * Always uses the HTTP queue. The ad network reported is the last entry in the ad source
	 * history, and no tr_ad_network is sent when the history is empty or null.
	 */
	public void generalLog_SplashScreenAdDisplayedTracking(TAdParam param) {
		Bundle params = makeBaseParams();
		params.putString("type", "g");
		params.putString("tr_act", "splashad");
		if( param.getAdSourceHistory() != null
								&&
								param.getAdSourceHistory().size()>0
				){
			params.putString("tr_ad_network",
					param.getAdSourceHistory().get(
							param.getAdSourceHistory().size()-1
					)
			);
		}

		long ts = System.currentTimeMillis()/ 1000L;
		params.putString("gtmcb", ts + "");

		// Page classes map to reason codes: POST_LIST gives 1, SPLASH gives 3, THREAD_LIST gives
		// 4, REWARDED_VIDEO gives 6, AFTER_VIDEO gives 7 and APP_OPEN gives 8. Only the first
		// three also send the gid, and any other page name sends no tr_reason.
		switch (param.getPageClassName()) {
			case "POST_LIST":{
				params.putString("tr_gid", param.getGid());
				params.putString("tr_reason", "1");
				break;
			}
			case "THREAD_LIST":{
				params.putString("tr_gid", param.getGid());
				params.putString("tr_reason", "4");
				break;
			}
			case "SPLASH":{
				params.putString("tr_gid", param.getGid());
				params.putString("tr_reason", "3");
				break;
			}
			case "APP_OPEN":{
				params.putString("tr_reason", "8");
				break;
			}
			case "REWARDED_VIDEO":{
				params.putString("tr_reason", "6");
				break;
			}
			case "AFTER_VIDEO":{
				params.putString("tr_reason", "7");
				break;
			}
			default:{
				break;
			}
		}
		addLogRequest(params);
		TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [SplashScreenAdDisplayedTracking] >>> " + params.toString());
	}

	/**
	 * Uses the HTTP queue with action "exrd". The caller's Bundle is merged last and can override
	 * any of these values.
	 */
	public void generalLog_ExtendedReadingSuggestionSettingOnOff(Bundle param) {
		Bundle params = makeBaseParams();
		params.putString("type", "g");
		String action = "exrd";
		params.putString("tr_act", action);

		long ts = System.currentTimeMillis()/ 1000L;
		params.putString("gtmcb", ts + "");

		params.putAll(param);

		addLogRequest(params);
		TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [ExtendedReadingSuggestionSettingOnOff] >>> " + params.toString());
	}

	/**
	 * Uses the HTTP queue with action "generic"; callers supply the real details in their Bundle,
	 * which is merged last.
	 */
	public void generalLog_GenericTracking(Bundle param) {
		Bundle params = makeBaseParams();
		params.putString("type", "g");
		String action = "generic";
		params.putString("tr_act", action);

		long ts = System.currentTimeMillis()/ 1000L;
		params.putString("gtmcb", ts + "");

		params.putAll(param);

		addLogRequest(params);
		TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [GenericTracking] >>> " + params.toString());
	}

	/**
	 * Uses the HTTP queue with action "notint"; a null Bundle is allowed and sends only the base
	 * fields.
	 */
	public void generalLog_HomeLivePersonalizeUserOptionTracking(Bundle param) {
		Bundle params = makeBaseParams();
		params.putString("type", "g");
		String action = "notint";
		params.putString("tr_act", action);

		long ts = System.currentTimeMillis()/ 1000L;
		params.putString("gtmcb", ts + "");

		if( param != null )
			params.putAll(param);

		addLogRequest(params);
		TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [HomeLivePersonalizeUserOptionTracking] >>> " + params.toString());
	}

	/**
	 * Same as the option tracking above, but with action "cancelnotint".
	 */
	public void generalLog_HomeLivePersonalizeUserOptionCancelTracking(Bundle param) {
		Bundle params = makeBaseParams();
		params.putString("type", "g");
		String action = "cancelnotint";
		params.putString("tr_act", action);

		long ts = System.currentTimeMillis()/ 1000L;
		params.putString("gtmcb", ts + "");

		if( param != null )
			params.putAll(param);

		addLogRequest(params);
		TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [generalLog_HomeLivePersonalizeUserOptionCancelTracking] >>> " + params.toString());
	}

	/**
	 * Also sends the device UUID as tr_mid, which the other general logs do not include.
	 */
	public void generalLog_InformedConsentTracking(Bundle param) {
		Bundle params = makeBaseParams();
		params.putString("type", "g");
		String action = "consent";
		params.putString("tr_act", action);
		params.putString("tr_mid", NWUuidManager.getUUID(mContext));

		long ts = System.currentTimeMillis()/ 1000L;
		params.putString("gtmcb", ts + "");

		if( param != null )
			params.putAll(param);

		addLogRequest(params);
		TUtil.log(TAG_GENERAL_LOG, "   ### GTM Bundle [InformedConsentTracking] >>> " + params.toString());
	}

	/**
	 * An inner class, not static, so each record holds a reference to this manager. A timeStart of
	 * -1 marks a start time that was never set, and ReadStop refuses to log it.
	 */
	public class TLogParam {
		public long timeStart = -1L;
		public String loc;
		public Bundle param;

		public TLogParam(String loc, long timeStart, Bundle param) {
			this.loc = loc;
			this.timeStart = timeStart;
			this.param = param;
		}
	}
}
