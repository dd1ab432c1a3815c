/*
 * Runs a human check before a caller proceeds and reports the result through the Callback
 * interface. Devices that NWUuidManager reports as Huawei use HMS Safety Detect user detection,
 * and all others use Google SafetyNet reCAPTCHA. verifyWithRecaptcha is the entry point and routes
 * by device, and verifyForHMS falls back to verifyForGMS by itself, so either verify method can
 * also be called directly. On Huawei devices, startUserDetect and stopUserDetect wrap the verify
 * call on the same Activity, as the step numbers in their Javadoc show. Each check logs a start
 * event and, on a non-empty token, a success event through generalLog_GenericTrack, tagged with
 * the caller's 'from' string.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.huawei.hms.support.api.entity.safetydetect.UserDetectResponse;
import com.huawei.hms.support.api.safetydetect.SafetyDetect;
import com.huawei.hms.support.api.safetydetect.SafetyDetectStatusCodes;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.app.BaseApplication;

import unnamed.ForumHelper;

public class ReCaptchaUtil
{
    /**
     * Sends a generic tracking event to ABTestManager, with the description and data as bundle
     * parameters. The event is dropped silently when there is no application context or when
     * either string fails AppUtil.isValidStr, so a check started with a null 'from' tag logs no
     * start or success event.
     */
    public static void generalLog_GenericTrack(final String trackDes, final String trackData)
    {
        if (BaseApplication.getAppContext() != null &&
            AppUtil.isValidStr(trackDes) && AppUtil.isValidStr(trackData))
        {
            Bundle params = new Bundle();
            params.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(trackDes));
            params.putString("tr_data", TUtil.Null2Str(trackData));
            ABTestManager.getInstance(BaseApplication.getAppContext()).generalLog_GenericTracking(params);
        }
    }

    /**
     * <h1>Huawei Safety Detect Service: Initial Routine (Step 1)</h1>
     * <pre>
     * Initializes the user detection on Huawei devices.
     * </pre>
     * @param activity - The activity used to initialize the user detection.
     */
    public static void startUserDetect(Activity activity)
    {
        // Without an Activity there is no Safety Detect client to initialise, so the call is a
        // no-op.
        if (activity == null) return;

        // When isUwantsApp holds, detection is never started; verifyWithRecaptcha skips
        // verification under the same condition.
        if (AppUtil.isUwantsApp()) return;

        // Exceptions from the device check or from the client are only printed, so a failed
        // initialisation never reaches the caller.
        try
        {
            // Only Huawei devices are initialised, because verifyForHMS sends every other device
            // to SafetyNet, which needs no init step.
            if (NWUuidManager.isHuaweiDevice(activity))
            {
                SafetyDetect.getClient(activity).initUserDetect();
            }
        }
        catch (Exception e)
        {
            TUtil.printException(e);
        }
    }

    /**
     * <h1>Huawei Safety Detect Service: Terminate Routine (Step 3)</h1>
     * <pre>
     * Shuts down the user detection on Huawei devices.
     * </pre>
     * @param activity - The activity used to shut down the user detection.
     */
    public static void stopUserDetect(Activity activity)
    {
        // The guards here match startUserDetect, so shutdown is attempted under the same
        // conditions in which initialisation was attempted.
        if (activity == null) return;

        if (AppUtil.isUwantsApp()) return;

        try
        {
            if (NWUuidManager.isHuaweiDevice(activity))
            {
                SafetyDetect.getClient(activity).shutdownUserDetect();
            }
        }
        catch (Exception e)
        {
            TUtil.printException(e);
        }
    }

    /**
     * Google SafetyNet Service
     */
    public static void verifyForGMS(final Activity activity, final String from, final Callback callback)
    {
        // Both an Activity and a Callback are required. If either is missing, the method logs and
        // returns without calling anything, so the caller never hears back.
        if (activity == null || callback == null)
        {
            Log.e(ReCaptchaUtil.class.getSimpleName(), "verifyForGMS() invalid input param");
            return;
        }

        // The start event is logged before the request is sent. The success event is logged only
        // once a non-empty token arrives, and failures log no tracking event.
        generalLog_GenericTrack("captcha_start", from);
        // Both listeners are registered with the Activity, so the Tasks API removes them when that
        // Activity stops and neither callback method runs after that.
        SafetyNet.getClient(activity).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                .addOnSuccessListener(activity,
                                new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                                        @Override
                                        public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response)
                                        {
                                            // Indicates communication with reCAPTCHA service was successful.
                                            String tokenResponse = response.getTokenResult();
                                            // An empty token calls neither OnSuccess nor
                                            // OnFailure, so in that case the caller receives no
                                            // callback.
                                            if (!tokenResponse.isEmpty())
                                            {
                                                TUtil.log(ReCaptchaUtil.class.getSimpleName(), String.format("verifyForGMS() [from: %s] TokenResponse: %s", from, tokenResponse));
                                                generalLog_GenericTrack("captcha_success", from);

                                                if (callback != null)
                                                {
                                                    callback.OnSuccess(tokenResponse);
                                                }
                                            }
                                        }
                                })
                .addOnFailureListener(activity,
                                new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e)
                                        {
                                            String errMsg;
                                            // An ApiException carries a status code, which
                                            // CommonStatusCodes turns into a name; for example,
                                            // status 7 gives 'GMS Api Error: NETWORK_ERROR'. Any
                                            // other exception is reported with its own message
                                            // instead.
                                            if (e instanceof ApiException)
                                            {
                                                // An error occurred when communicating with the
                                                // reCAPTCHA service. Refer to the status code to
                                                // handle the error appropriately.
                                                ApiException apiException = (ApiException) e;
                                                int statusCode = apiException.getStatusCode();
                                                errMsg = ForumHelper.newBuilderFromString("GMS Api Error: ")
                                                                    .append(CommonStatusCodes.getStatusCodeString(statusCode))
                                                                    .toString();
                                            }
                                            else
                                            {
                                                // A different, unknown type of error occurred.
                                                errMsg = ForumHelper.newBuilderFromString("GMS Unknown Error: ")
                                                                    .append(e.getMessage())
                                                                    .toString();
                                            }

                                            // The message is logged with the caller's tag and
                                            // passed to OnFailure along with the original
                                            // exception, so the callback can still inspect the
                                            // exception's type.
                                            TUtil.logError(ReCaptchaUtil.class.getSimpleName(), String.format("verifyForGMS() [from: %s] OnFailure: %s", from, errMsg));

                                            if (callback != null)
                                            {
                                                callback.OnFailure(errMsg, e);
                                            }
                                        }
                                });
    }

    /**
     * <h1>Huawei Safety Detect Service: Verify Routine (Step 2)</h1>
     * <pre>
     * Runs the user detection on Huawei devices; other devices are forwarded to verifyForGMS().
     * </pre>
     * @param activity - The activity used to run the user detection.
     */
    public static void verifyForHMS(final Activity activity, final String from, final Callback callback)
    {
        // This uses the same required-argument guard as verifyForGMS: with a null Activity or
        // Callback, nothing is reported back.
        if (activity == null || callback == null)
        {
            Log.e(ReCaptchaUtil.class.getSimpleName(), "verifyForHMS() invalid input param");
            return;
        }

        // Non-Huawei devices are forwarded to SafetyNet, so this method gives a result on any
        // device. The start event is then logged by verifyForGMS, not twice.
        if (NWUuidManager.isHuaweiDevice(activity) == false)
        {
            // Devices that are not Huawei devices are forwarded to the Google GMS service.
            TUtil.log(ReCaptchaUtil.class.getSimpleName(), "verifyForHMS() it is not a HMS device. Forward to verifyForGMS()");
            verifyForGMS(activity, from, callback);
            return;
        }

        generalLog_GenericTrack("captcha_start", from);
        // Unlike verifyForGMS, these listeners are not bound to an Activity, so they can still run
        // after the Activity has stopped.
        SafetyDetect.getClient(activity).userDetection("YOUR_HMS_APP_ID")
                    .addOnSuccessListener(new com.huawei.hmf.tasks.OnSuccessListener<UserDetectResponse>() {
                                            @Override
                                            public void onSuccess(UserDetectResponse userDetectResponse)
                                            {
                                                // Called after successfully communicating with the Safety Detect service.
                                                // Use the result of getResponseToken() to get the result of the user detect.
                                                String userResponseToken = userDetectResponse.getResponseToken();
                                                // As on the SafetyNet path, an empty token produces
                                                // no callback at all.
                                                if (!userResponseToken.isEmpty())
                                                {
                                                    TUtil.log(ReCaptchaUtil.class.getSimpleName(), String.format("verifyForHMS() [from: %s] TokenResponse: %s", from, userResponseToken));
                                                    generalLog_GenericTrack("captcha_success", from);

                                                    if (callback != null)
                                                    {
                                                        callback.OnSuccess(userResponseToken);
                                                    }
                                                }
                                            }
                    })
                    .addOnFailureListener(new com.huawei.hmf.tasks.OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e)
                                            {
                                                // Error codes are described by SafetyDetectStatusCodes.
                                                String errMsg;
                                                // An HMS ApiException message combines the status
                                                // name with the exception message, giving text of
                                                // the form 'HMS Api Error: <status name>:
                                                // <message>'.
                                                if (e instanceof com.huawei.hms.common.ApiException)
                                                {
                                                    // An error occurred during communication with the
                                                    // HMS Core Safety Detect service.
                                                    com.huawei.hms.common.ApiException apiException = (com.huawei.hms.common.ApiException) e;
                                                    errMsg = ForumHelper.newBuilderFromString("HMS Api Error: ")
                                                                        .append(SafetyDetectStatusCodes.getStatusCodeString(apiException.getStatusCode()))
                                                                        .append(": ")
                                                                        .append(apiException.getMessage())
                                                                        .toString();
                                                }
                                                else
                                                {
                                                    // An unknown type of error has occurred.
                                                    errMsg = ForumHelper.newBuilderFromString("HMS Unknown Error: ")
                                                                        .append(e.getMessage())
                                                                        .toString();
                                                }

                                                TUtil.logError(ReCaptchaUtil.class.getSimpleName(), String.format("verifyForHMS() [from: %s] OnFailure: %s", from, errMsg));

                                                if (callback != null)
                                                {
                                                    callback.OnFailure(errMsg, e);
                                                }
                                            }
                    });
    }

    /**
     * Entry point that picks the verification backend. Its result always arrives through the
     * callback, possibly asynchronously, never as a return value.
     */
    public static void verifyWithRecaptcha(final Activity activity, final String from, final Callback callback)
    {
        if (activity == null || callback == null)
        {
            Log.e(ReCaptchaUtil.class.getSimpleName(), "verifyWithRecaptcha() invalid input param");
            return;
        }

        // When isUwantsApp holds, no check runs and OnSuccess is called at once with a null token,
        // so success handlers must accept null.
        if (AppUtil.isUwantsApp())
        {
            if (callback != null) callback.OnSuccess(null);
            return;
        }

        // Only exceptions thrown while starting a check are caught here. Service errors arrive
        // later through the failure listeners inside verifyForGMS and verifyForHMS.
        try
        {
            // verifyForHMS checks the device type again itself, so both branches end up with the
            // same backend choice.
            if (NWUuidManager.isHuaweiDevice(activity))
            {
                // Use HMS service。
                verifyForHMS(activity, from, callback);
            }
            else
            {
                // Use GMS service
                verifyForGMS(activity, from, callback);
            }
        }
        catch (Exception e)
        {
            TUtil.printException(e);

            if (callback != null)
            {
                // Synchronous failures are reported as 'Error: <exception message>' together with
                // the exception itself.
                callback.OnFailure(String.format("Error: %s", e.getMessage()), e);
            }
        }
    }

    /**
     * Receives the outcome of a check: OnSuccess gets the service token (null when checking is
     * skipped), and OnFailure gets a readable message and the exception that caused it.
     */
    public interface Callback
    {
        void OnSuccess(String msg);
        void OnFailure(String errMsg, Exception e);
    }
}
