/*
 * Static wrapper that turns on Firebase analytics and Crashlytics collection, then adds
 * breadcrumbs, custom keys and user identity to crash reports. init must run before any other
 * method, because each of them calls into the static _Crashlytics instance that init assigns.
 */
package soldelia.forum.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.dto.TMember;

public class CrashlyticsHelper {
    /**
     * Assigned only by init and null until then.
     */
    public static FirebaseCrashlytics _Crashlytics;

    public CrashlyticsHelper() { }

    public static void init(@NonNull final Context appContext) {
        FirebaseApp.initializeApp(appContext);

        FirebaseAnalytics.getInstance(appContext).setAnalyticsCollectionEnabled(true);

        _Crashlytics = FirebaseCrashlytics.getInstance();
        _Crashlytics.setCrashlyticsCollectionEnabled(true);
    }

    /**
     * URLs that TUtil.isEmpty rejects are not logged.
     */
    public static void logApi(String url) {
        if (!TUtil.isEmpty(url)) {
            _Crashlytics.log("[API] " + url);
        }
    }

    public static void logApiFail(String url, String method, int responseCode, String errorMsg) {
        if(!TUtil.isEmpty(url)) {
            // For example, method "GET", code 500, message "timeout" and url u give
            // "[API_FAIL][method: GET][responseCode: 500][errorMsg: timeout], URL:>u".
            _Crashlytics.log(String.format("[API_FAIL][method: %s][responseCode: %s][errorMsg: %s], URL:>%s", method, responseCode, errorMsg, url));
        }
    }

    public static void logAppStart(String uuid) {
        _Crashlytics.setCustomKey("uuid", TUtil.Null2Str(uuid));
    }

    public static void logException(Throwable throwable) {
        _Crashlytics.recordException(throwable);
    }

    /**
     * Each key is overwritten only when its new value is non-empty. An empty action or screen
     * therefore leaves the previous value in place.
     */
    public static void logGA(String gaAction, String gaScreen) {
        if (!TUtil.isEmpty(gaAction)) {
            _Crashlytics.setCustomKey("lastGAAction", TUtil.Null2Str(gaAction));
        }
        if (!TUtil.isEmpty(gaScreen)) {
            _Crashlytics.setCustomKey("lastGAScreen", TUtil.Null2Str(gaScreen));
        }
    }

    /**
     * A null member is treated as a guest: the user id is "[G]" plus the device UUID. A logged-in
     * member sets the uid, email and username, each passed through Null2Str.
     */
    public static void logUser(TMember loginMember) {
        if (loginMember == null) {
            // guests are identified by their device uuid
            _Crashlytics.setUserId("[G]" + NWUuidManager.getUUID(BaseApplication.getAppContext()));
            // Setting the keys to null clears any email and name left over from a previously
            // logged-in member.
            _Crashlytics.setCustomKey("UserEmail", null);
            _Crashlytics.setCustomKey("UserName", null);
        }
        else {
            _Crashlytics.setUserId(TUtil.Null2Str(loginMember.getUid()));
            _Crashlytics.setCustomKey("UserEmail", TUtil.Null2Str(loginMember.getEmail()));
            _Crashlytics.setCustomKey("UserName", TUtil.Null2Str(loginMember.getUsername()));
        }
    }
}
