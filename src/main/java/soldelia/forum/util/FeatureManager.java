/*
 * Keeps one process-wide copy of the feature configuration (feature switches, rating entries, A/B
 * tests and reminder schedules) and answers lookups against it. The first getter that needs data
 * calls getWrapper. That loads the copy from SharedPreferences through PrefUtil or, when nothing
 * is stored, parses the bundled feature.json asset and saves it. sync fetches a fresh copy through
 * TPhoneService and saves it, which replaces the cached sWrapper, then reports through Callbacks.
 * Name and id lookups are linear scans that stop at the first matching entry and fall back to a
 * fixed default when nothing matches.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.dto.TFeature;
import soldelia.forum.dto.TFeatureABTest;
import soldelia.forum.dto.TFeatureRating;
import soldelia.forum.dto.TFeatureWrapper;
import soldelia.forum.dto.TReminderItem;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;

public class FeatureManager {

    /**
     * Preference file and key under which PrefUtil stores the whole wrapper as one object; load,
     * save and remove all use this same pair.
     */
    public static final String PREF_KEY_FEATURE = "feature";
    public static final String PREF_FILENAME = "file_feature";

    public static final String ASSET_FILE_NAME = "feature.json";

    /**
     * Process-wide cache read by every getter. It stays null until getWrapper first loads it and
     * is then replaced only through save or setWrapper; remove does not clear it.
     */
    public static TFeatureWrapper sWrapper;

    public static ArrayList<TFeatureABTest> getFeatureABTest(Context context) {
        ArrayList<TFeatureABTest> featureABTestList = new ArrayList<>();

        TFeatureWrapper wrapper = getWrapper(context);
        if (wrapper != null) {
            featureABTestList = wrapper.getFeatureABTest();
        }

        return featureABTestList;
    }

    /**
     * Returns the first matching rating entry's first gate as an int. It returns -1 when the
     * context or name is null, no entry matches, or the value does not parse; for example, gate
     * "3" gives 3 and "x" gives -1.
     */
    public static int getFeatureFirstGate(Context context, String featureName) {
        int firstGate = -1;

        if (context == null) {
            return firstGate;
        }

        ArrayList<TFeatureRating> featureRatingList = getFeatureRatingList(context);

        if (featureName != null && featureRatingList != null) {
            for (int i = 0; i < featureRatingList.size(); i++) {
                if (featureName.equals(featureRatingList.get(i).getName())) {
                    firstGate = NumberUtil.parseInt(featureRatingList.get(i).getFirstGate(), -1);
                    break;
                }
            }
        }

        return firstGate;
    }

    public static int getFeatureId(Context context, String featureName) {
        int id = -1;

        if (context == null) {
            return id;
        }

        ArrayList<TFeatureRating> featureRatingList = getFeatureRatingList(context);

        if (featureName != null && featureRatingList != null) {
            for (int i = 0; i < featureRatingList.size(); i++) {
                if (featureName.equals(featureRatingList.get(i).getName())) {
                    // Uses the single-argument parseInt, so a matched but unparsable id yields
                    // that helper's own fallback rather than the -1 set above.
                    id = NumberUtil.parseInt(featureRatingList.get(i).getFeatureId());
                    break;
                }
            }
        }

        return id;
    }

    public static boolean getFeatureIsActive(Context context, String featureName) {
        if (context == null) {
            return false;
        }

        ArrayList<TFeatureRating> featureRatingList = getFeatureRatingList(context);

        boolean is_active = false;

        if (featureName != null && featureRatingList != null) {
            for (int i = 0; i < featureRatingList.size(); i++) {
                if (featureName.equals(featureRatingList.get(i).getName())) {
                    // Only the exact string "1" counts as active; "true", "01" or null all give
                    // false, as does a missing entry.
                    is_active = "1".equals(featureRatingList.get(i).getIsActive());
                    break;
                }
            }
        }

        return is_active;
    }

    public static boolean getFeatureIsRated(Context context, String featureName) {
        // Without context or a matching feature, treat it as rated
        if (context == null) {
            return true;
        }

        ArrayList<TFeatureRating> featureRatingList = getFeatureRatingList(context);

        boolean is_rated = true;

        if (featureName != null && featureRatingList != null) {
            for (int i = 0; i < featureRatingList.size(); i++) {
                if (featureName.equals(featureRatingList.get(i).getName())) {
                    // A matching entry counts as rated only when its flag is exactly "1"; any
                    // other value, including null, returns false. So only a found entry can
                    // produce false.
                    is_rated = "1".equals(featureRatingList.get(i).getIsRated());
                    break;
                }
            }
        }

        return is_rated;
    }

    public static String getFeatureMessageById(Context context, int featureId) {
        if (context == null) {
            return null;
        }

        ArrayList<TFeatureRating> featureRatingList = getFeatureRatingList(context);
        String message = null;

        if (featureId >= 0 && featureRatingList != null) {
            for (int i = 0; i < featureRatingList.size(); i++) {
                // Ids are stored as strings, so the int is turned back into text before comparing.
                // Negative ids skip the search and return null.
                if (ForumHelper.concatIntString(featureId, "").equals(featureRatingList.get(i).getFeatureId())) {
                    message = featureRatingList.get(i).getMessage();
                    break;
                }
            }
        }

        return message;
    }

    public static String getFeatureNameById(Context context, int featureId) {
        if (context == null) {
            return null;
        }

        ArrayList<TFeatureRating> featureRatingList = getFeatureRatingList(context);
        String name = null;
        if (featureId >= 0 && featureRatingList != null) {
            for (int i = 0; i < featureRatingList.size(); i++) {
                // String.format with %s renders the id in plain decimal: 12 becomes "12", so a
                // stored "012" would not match.
                if (String.format("%s", featureId).equals(featureRatingList.get(i).getFeatureId())) {
                    name = featureRatingList.get(i).getName();
                    break;
                }
            }
        }

        return name;
    }

    /**
     * Falls back to an empty list only when no wrapper exists. Otherwise the wrapper's getter
     * result is returned directly, which is why callers still test for null.
     */
    public static ArrayList<TFeatureRating> getFeatureRatingList(Context context) {
        ArrayList<TFeatureRating> featureRatingList = new ArrayList<>();

        TFeatureWrapper wrapper = getWrapper(context);
        if (wrapper != null) {
            featureRatingList = wrapper.getFeatureRatingList();
        }

        return featureRatingList;
    }

    public static int getFeatureSecondGate(Context context, String featureName) {
        int secondGate = -1;

        if (context == null) {
            return secondGate;
        }

        ArrayList<TFeatureRating> featureRatingList = getFeatureRatingList(context);

        if (featureName != null && featureRatingList != null) {
            for (int i = 0; i < featureRatingList.size(); i++) {
                if (featureName.equals(featureRatingList.get(i).getName())) {
                    secondGate = NumberUtil.parseInt(featureRatingList.get(i).getSecondGate(), -1);
                    break;
                }
            }
        }

        return secondGate;
    }


    /*
        MARK: Features
     */
    public static ArrayList<TFeature> getFeaturesList(Context context) {
        ArrayList<TFeature> featureList = new ArrayList<>();

        TFeatureWrapper wrapper = getWrapper(context);
        if (wrapper != null) {
            featureList = wrapper.getFeatureList();
        }

        return featureList;
    }

    /**
     * Gives the delay in milliseconds before the next reminder. A negative index means none has
     * fired yet, so the delay is the first reminder's span; otherwise it is the gap between this
     * reminder's span and the next one's in the sorted list. With spans of 1, 3 and 7 days, index
     * -1 gives 86400000, index 0 gives (3-1)*86400000 = 172800000, and index 2 has no next item so
     * it returns -1.
     */
    public static int getNextReminderScheduleTimeMillisByIndex(@NonNull Context context, int index) {
        int currentDayTime = -1;
        int nextDayTime = -1;
        int timeMillis = -1;

        if (index < 0) {
            TReminderItem firstItem = getReminderItem(context, 0);
            if (firstItem != null) {
                // 86400000 is one day in milliseconds. The product uses int arithmetic, which
                // stays within range only for spans of up to 24 days.
                timeMillis = 86400000 * NumberUtil.parseInt(firstItem.getTimespanInDays());
            }
        } else {
            TReminderItem currentItem = getReminderItem(context, index);
            TReminderItem nextItem = getReminderItem(context, index + 1);

            if (currentItem != null && nextItem != null) {
                currentDayTime = 86400000 * NumberUtil.parseInt(currentItem.getTimespanInDays());
                nextDayTime = 86400000 * NumberUtil.parseInt(nextItem.getTimespanInDays());
                timeMillis = nextDayTime - currentDayTime;
            }
        }

        TUtil.log("FeatureManager",
                String.format("getNextReminderScheduleTimeMillisByIndex(%s) " +
                        "currentDayTime: %s, " +
                        "nextDayTime: %s, " +
                        "delayTime: %s", index, currentDayTime, nextDayTime, timeMillis));

        return timeMillis;
    }

    /**
     * The index refers to the list sorted by ascending span, which is rebuilt and re-sorted on
     * every call. Out-of-range or negative indexes return null.
     */
    public static TReminderItem getReminderItem(@NonNull Context context, int index) {
        ArrayList<TReminderItem> reminderList = getReminderList(context);
        TReminderItem reminderItem = null;
        if (AppUtil.isValidList(reminderList) && index >= 0 && index < reminderList.size()) {
            reminderItem = reminderList.get(index);
        }
        return reminderItem;
    }

    public static ArrayList<TReminderItem> getReminderList(Context context) {
        // Copies the wrapper's reminders into a fresh list, so sorting never reorders the stored
        // wrapper.
        ArrayList<TReminderItem> reminderList = new ArrayList<>();

        TFeatureWrapper wrapper = getWrapper(context);
        if (wrapper != null && wrapper.getReminderList() != null) {
            reminderList.addAll(wrapper.getReminderList());
        }

        if (AppUtil.isValidList(reminderList)) {
            // The comparator subtracts parsed day counts, putting the shortest span first.
            // Collections.sort is stable, so reminders with equal spans keep their stored order.
            Collections.sort(reminderList, new Comparator<TReminderItem>() {
                @Override
                public int compare(TReminderItem t1, TReminderItem t2) {
                    return NumberUtil.parseInt(t1.getTimespanInDays()) -
                            NumberUtil.parseInt(t2.getTimespanInDays());
                }
            });
        }
        return reminderList;
    }

    public static String getReminderRandomMessageByIndex(@NonNull Context context, int index) {
        TReminderItem reminderItem = getReminderItem(context, index);

        /*
            從 list 中隨機選出要顯示的 message
         */
        String ret = null;
        if (reminderItem != null && reminderItem.getMessageList() != null
                && !reminderItem.getMessageList().isEmpty()) {
            int size = reminderItem.getMessageList().size();
            // Picks an index from the current time in milliseconds modulo the list size; for
            // example, size 3 and time value 1001 give index 2. Calls within the same millisecond
            // pick the same message.
            int random = (int)(System.currentTimeMillis() % size);
            ret = reminderItem.getMessageList().get(random);
        }

        TUtil.log("FeatureManager",
                String.format("getReminderRandomMessageByIndex(%s) " +
                        "Message: %s", index, ret));

        return ret;
    }

    public static int getReminderTimespanInDaysByIndex(@NonNull Context context, int index) {
        int timespanInDays = -1;
        TReminderItem reminderItem = getReminderItem(context, index);
        if (reminderItem != null && reminderItem.getTimespanInDays() != null) {
            // Returns -1 when the item is missing or its span fails to parse, and the null check
            // above also leaves -1, so callers can treat -1 as no reminder at this index.
            timespanInDays = NumberUtil.parseInt(reminderItem.getTimespanInDays(), -1);
        }

        TUtil.log("FeatureManager",
                String.format("getReminderTimespanInDaysByIndex(%s) " +
                        "TimespanInDays: %s", index, timespanInDays));

        return timespanInDays;
    }

    public static TFeatureWrapper getWrapper(Context context) {
        // Loads lazily with the application context rather than the argument, so the argument is
        // ignored and a null context still loads.
        if (sWrapper == null) {
            sWrapper = load(BaseApplication.getAppContext());
        }
        return sWrapper;
    }

    /**
     * Reports whether any feature entry has this name, whatever its value; shouldFeatureOn is what
     * tells whether it is switched on.
     */
    public static boolean isFeatureExist(Context context, String featureName) {
        boolean isExist = false;

        if (context == null || featureName == null) {
            return isExist;
        }

        ArrayList<TFeature> featureList = getFeaturesList(context);

        if (featureList != null) {
            for (int i = 0; i < featureList.size(); i++) {
                if (featureName.equals(featureList.get(i).getName())) {
                    isExist = true;
                    break;
                }
            }
        }

        return isExist;
    }

    /*
        MARK: Wrapper
     */
    public static TFeatureWrapper load(Context context) {
        TFeatureWrapper wrapper = null;

        if (context != null) {
            // Stored data wins over the bundled asset: once a wrapper has been saved, feature.json
            // is not read again until remove clears the preference.
            wrapper = (TFeatureWrapper) PrefUtil.getClass(context, PREF_FILENAME, PREF_KEY_FEATURE, TFeatureWrapper.class);

            if (wrapper == null) {
                // 沒有 cache 時，從 asset 讀取預設資料
                wrapper = loadFromAssets(context);
                if (wrapper != null) {
                    TUtil.logError("FeatureManager", "Pre-load data list successfully");
                }
            }
        }

        return wrapper;
    }

    public static TFeatureWrapper loadFromAssets(Context context) {
        String json = FileUtil.getStringFromAssets(context, ASSET_FILE_NAME);
        TUtil.log("FeatureManager", "loadFromAsset(): " + json);
        TFeatureWrapper wrapper = null;
        if (AppUtil.isValidStr(json)) {
            // Parsed with the shared Gson instance. A blank or missing asset leaves wrapper null,
            // and nothing is saved.
            wrapper = GsonHelper.getGson().fromJson(json, TFeatureWrapper.class);
        }
        if (wrapper != null) {
            // Saving here makes the asset copy the stored one and, if the write succeeds, the
            // cached sWrapper too.
            save(context, wrapper);
        }
        return wrapper;
    }

    public static boolean remove(Context context) {
        boolean isSuccess = false;
        if (context != null) {
            // Only the stored preference is deleted. The in-memory sWrapper stays until setWrapper
            // replaces it, so getters keep returning the old data in this process.
            isSuccess = PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_FEATURE);
        }
        return isSuccess;
    }

    public static boolean save(Context context, TFeatureWrapper wrapper) {
        TUtil.log("FeatureManager", "save()");
        boolean isSuccess = false;
        if (context != null) {
            isSuccess = PrefUtil.setClass(context, PREF_FILENAME, PREF_KEY_FEATURE, wrapper);
            // The cache is replaced only after the write succeeds, so a failed save leaves
            // sWrapper on the previous wrapper.
            if (isSuccess) {
                setWrapper(wrapper);
            }
        }
        return isSuccess;
    }

    public static void setWrapper(TFeatureWrapper wrapper) {
        sWrapper = wrapper;
    }

    public static boolean shouldFeatureOn(Context context, String featureName) {
        boolean should_on = false;

        if (context == null || featureName == null) {
            return should_on;
        }

        ArrayList<TFeature> featureList = getFeaturesList(context);

        if (featureList != null) {
            for (int i = 0; i < featureList.size(); i++) {
                if (featureName.equals(featureList.get(i).getName())) {
                    // Like the rating flags, only the exact value "1" switches a feature on; a
                    // missing entry or an empty list gives false.
                    should_on = "1".equals(featureList.get(i).getValue());
                    break;
                }
            }
        } else {
            // Reached only when the list is null; an empty list skips the loop and returns false
            // without logging.
            TUtil.logError("featuremanager featureList is empty");
        }
        return should_on;
    }

    /**
     * Receives one result per sync. On success it gets the saved wrapper and a null error; on
     * failure it gets a VolleyError and either the rejected wrapper or null.
     */
    public interface Callbacks {
        void onFeatureManagerFinished(boolean isSuccess, @Nullable TFeatureWrapper wrapper,
                                      @Nullable VolleyError error);
    }

    /**
     * Starts a fetch and returns its request. When context is null it returns null without calling
     * callbacks, so callers must handle both a null return and the missing callback.
     */
    public static Request<?> sync(final Context context, final Callbacks callbacks) {
        TUtil.log("FeatureManager", "sync() w/ Callbacks");
        Request<?> request = null;

        // context 不存在，返回失敗
        if (context == null) {
            return request;
        }

        TPhoneService phoneService = TPhoneService.newInstance("FeatureManager");

        Response.Listener<TFeatureWrapper> listener = new Response.Listener<TFeatureWrapper>() {
            @Override
            public void onResponse(TFeatureWrapper wrapper) {
                // A response counts as valid only when it has both a feature list and a rating
                // list; reminder and A/B test data are not checked.
                if (wrapper != null && wrapper.getFeatureList() != null && wrapper.getFeatureRatingList() != null) {
                    TUtil.log("FeatureManager", "sync() response: " + GsonHelper.getGson().toJson(wrapper));
                    // Saved before the callback runs, so when the write succeeds, code inside
                    // onFeatureManagerFinished already sees the new data through the getters.
                    save(context, wrapper);
                    if (callbacks != null) {
                        callbacks.onFeatureManagerFinished(true, wrapper, null);
                    }
                } else {
                    TUtil.logError("FeatureManager", "sync(): Invalid response");
                    if (callbacks != null) {
                        VolleyError error =
                                new VolleyError(context.getString(R.string.xd_general_noData));
                        callbacks.onFeatureManagerFinished(false, wrapper, error);
                    }
                }
            }
        };

        // Network and service errors go through this listener, which reports them to the same
        // callbacks with a null wrapper.
        CustomErrorListener errorListener = new CustomErrorListener(context, callbacks);
        request = phoneService.get_feature_and_rating_list(listener, errorListener);

        return request;
    }

    /*
        MARK: Class - CustomErrorListener
     */
    public static class CustomErrorListener extends ToastErrorListener {

        public Callbacks callbacks;

        public CustomErrorListener(Context context, Callbacks callbacks) {
            super(context);
            this.callbacks = callbacks;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The parent ToastErrorListener handling runs first, before the logging and the
            // callback.
            super.onErrorResponse(error);

            // Service status errors carry an extra payload object, which is logged as JSON when
            // present.
            if (error instanceof NWServiceStatusError) {
                TUtil.logError("FeatureManager", VolleyErrorHelper.getMessage(error, getContext()));
                Object object = ((NWServiceStatusError) error).getObject();
                if (object != null) {
                    TUtil.logError("FeatureManager",
                            "onErrorResponse: " + GsonHelper.getGson().toJson(object));
                }
            }

            if (callbacks != null) {
                callbacks.onFeatureManagerFinished(false, null, error);
            }
        }
    }
}
