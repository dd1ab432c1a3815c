/*
 * Collects the ids of threads shown to the user into a pending list and starts
 * ThreadExposureJobService to report them. This happens only when the exposure feature flag is on
 * and the configured report interval is positive. The instance, the list and the context are
 * static and shared; the context is the one from the latest getInstance call that passed a
 * non-null context. init empties the list and merges in ids saved earlier by
 * savePendingListToPref, which writes the list and then clears it in memory.
 */
package soldelia.forum.util;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class ThreadExposureHelper {
	public static ThreadExposureHelper mThreadExposureHelper;
	public static Context ctx;
	public static ArrayList<String> mLocalTidList = new ArrayList<>();	
	public static final int MaxTidsPerLog = 15;
	public static String intervalStr = null;
	
	public boolean serviceStopped = true;
	
	public static ThreadExposureHelper getInstance(Context context) {
		if (null != context)
			ctx = context;
		if (null == mThreadExposureHelper)
			mThreadExposureHelper = new ThreadExposureHelper();
		return mThreadExposureHelper;
	}
	
	public static int getTimeInterval() {
		if (null == intervalStr) {
			intervalStr = ConfigSettingManager.getValueByKey(ctx, "exposure_report_interval");
		}
		// The config string is cached after its first non-null read and multiplied by 1000, so
		// "30" gives 30000.
		return NumberUtil.parseInt(intervalStr, 0) * 1000;
	}
	
	public synchronized void addTidToPendingList(String tid) {
		boolean shouldAdd = true;
		if (!AppUtil.isValidStr(tid)) {
			return;
		} else if (mLocalTidList != null && !mLocalTidList.isEmpty()) {
			//Check if the tid is redundant within MaxTidsPerLog
			int maxSize = MaxTidsPerLog;
			// Only the newest 14 entries are checked for duplicates: with 20 entries the scan
			// starts at index 6, while lists shorter than 15 are scanned in full.
			int startCheckPos = (mLocalTidList.size()>=maxSize)?(mLocalTidList.size()-maxSize+1):0;
			for (int i=startCheckPos; i<mLocalTidList.size(); i++) {
				if (tid.equals(mLocalTidList.get(i))) {
					shouldAdd = false;
					break;
				}
			}
		}
		
		if (shouldAdd) {
			mLocalTidList.add(tid);

			// Duplicates never start the service; a new id starts it only while serviceStopped is
			// true, which is its initial value.
			if (serviceStopped)
				startLog();
		}

	}
	
	public synchronized  ArrayList<String> getLocalTidList(){
		return mLocalTidList;
	}
	
	public synchronized void getTidListFromPref() {
		if (null == ctx)
			return;

		if (!shouldFeatureOn())
			return;

		ArrayList<String> savedTidList = (ArrayList<String>) PrefUtil.getClass(ctx, "PREF_KEY_THREADEXPOSURE", ArrayList.class);
		if (null != savedTidList && !savedTidList.isEmpty()) {
			// Saved ids come first, followed by any collected in memory before this call.
			if (AppUtil.isValidList(getLocalTidList()))
				savedTidList.addAll(getLocalTidList());
			
			setLocalTidList(savedTidList);
		}
		startLog();
	}
	
	public ThreadExposureHelper init() {

		setLocalTidList(new ArrayList<String>());
		getTidListFromPref();
		return mThreadExposureHelper;
	}
	
	public void removeTidWithIndexFromPendingList(int index) {
		mLocalTidList.remove(index);
	}
	
	public synchronized void savePendingListToPref() {
		if (null == ctx)
			return;

		if (!shouldFeatureOn())
			return;

		PrefUtil.setClass(ctx, "PREF_KEY_THREADEXPOSURE", getLocalTidList());
		if(getLocalTidList() != null)
			getLocalTidList().clear();
	}
	
	public synchronized void setLocalTidList(ArrayList<String> list) {
		mLocalTidList = list;
	}
	
	public void setServiceStopped(boolean stop) {
		serviceStopped = stop;
	}

	public final boolean shouldFeatureOn() {
		return FeatureManager.shouldFeatureOn(ctx, "exposure") && (getTimeInterval() > 0);
	}

	public void startLog() {
		if (!shouldFeatureOn())
			return;

		Intent service = new Intent(ctx, ThreadExposureJobService.class);
		ctx.startService(service);
	}
	
	public void testLog() {
		ArrayList<String> tids = new ArrayList<>();
		for (int i = 0 ; i < 70 ; i ++){
			tids.add("" + i);
		}
		setLocalTidList(tids);
	}
	
}
