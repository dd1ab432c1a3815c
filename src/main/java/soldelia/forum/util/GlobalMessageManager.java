/*
 * Decides whether the config check's global message may show, and shows it as an AlertDialog. The
 * daily count is kept in preferences under a key made of the message id and today's date, so each
 * day starts a fresh count without any cleanup. isUnderDailyFrequency compares that count with the
 * message's limit. The dialog's listeners are built with the message id, and
 * generalLog_GenericTrack sends tracking events through ABTestManager.
 */
package soldelia.forum.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.BaseFragmentActivity;
import soldelia.forum.app.R;
import soldelia.forum.dto.TGlobalMessage;

import unnamed.GlobalMessageCancelClickListener;
import unnamed.GlobalMessageCancelListener;
import unnamed.GlobalMessageConfirmClickListener;

/**
 * The config check's global message: a dialog shown at most daily_frequency times a day per
 * message id (no cap when it isn't a positive number), whose buttons and cancel are tracked under
 * the message id.
 */
public class GlobalMessageManager {

    public static final String TAG = "GlobalMessageManager";
    public static final String PREF_FILENAME = "globalMessage-v2";

    /** Sends a generic tracking event: tr_des is what happened, tr_data the message key. */
    public static void generalLog_GenericTrack(String messageKey, String trackDes) {
        // Nothing is sent before the application context exists or when trackDes is empty. A null
        // messageKey is still sent, after passing through Null2Str.
        if (BaseApplication.getAppContext() != null && AppUtil.isValidStr(trackDes)) {
            Bundle params = new Bundle();
            params.putString(AB_GeneralLog.PARAM_TR_DES, trackDes);
            params.putString("tr_data", TUtil.Null2Str(messageKey));
            ABTestManager.getInstance(BaseApplication.getAppContext()).generalLog_GenericTracking(params);
        }
    }

    /** The day's count key, as "id_yyyyMMdd". */
    static String getShownCountKey(String messageId, long nowMillis) {
        // The date is formatted in the device's default time zone, so the count rolls over at
        // local midnight. For example, id "7" gives "7_" followed by the day as yyyyMMdd.
        // Locale.US keeps the digits ASCII.
        return TUtil.Null2Str(messageId) + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(nowMillis));
    }

    /** Whether the message may show once more today, given how often it has shown. */
    static boolean isUnderDailyFrequency(TGlobalMessage message, int shownToday) {
        // A frequency that can't be read counts as 0. With "2", counts 0 and 1 pass, and count 2
        // stops the message.
        int frequency = NumberUtil.parseInt(message.getDailyFrequency(), 0);
        return frequency <= 0 || shownToday < frequency;
    }

    /**
     * Shows the message when it has a text and hasn't reached its daily frequency, and counts it.
     * Returns whether it was shown.
     */
    public static boolean shouldShowGlobalMessage(BaseFragmentActivity activity, TGlobalMessage message,
                                                  DialogInterface.OnClickListener confirmListener,
                                                  DialogInterface.OnClickListener cancelListener) {
        // A closing activity is refused, so no dialog is built on it. A message without text is
        // never shown or counted.
        if (activity == null || activity.isFinishing() || message == null || !AppUtil.isValidStr(message.getMessage()))
            return false;

        String countKey = getShownCountKey(message.getId(), System.currentTimeMillis());
        int shownToday = PrefUtil.getInt(activity, PREF_FILENAME, countKey, 0);
        if (!isUnderDailyFrequency(message, shownToday)) {
            TUtil.log(TAG, String.format("global message %s already shown %s times today", message.getId(), shownToday));
            return false;
        }

        // The id becomes the tracking key of every listener, so confirm, the cancel button and a
        // back-press cancel are all logged against the same message.
        String key = message.getId();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message.getMessage())
                .setPositiveButton(AppUtil.isValidStr(message.getConfirmButton()) ? message.getConfirmButton() : activity.getString(R.string.xd_general_confirm),
                        new GlobalMessageConfirmClickListener(confirmListener, key))
                .setOnCancelListener(new GlobalMessageCancelListener(key));
        // The title and the cancel button appear only when the message supplies them. The confirm
        // button always exists and falls back to the app's own confirm label.
        if (AppUtil.isValidStr(message.getTitle())) builder.setTitle(message.getTitle());
        if (AppUtil.isValidStr(message.getCancelButton())) {
            builder.setNegativeButton(message.getCancelButton(), new GlobalMessageCancelClickListener(cancelListener, key));
        }
        builder.show();
        // The count rises only after show(), so a refused message never counts. For example, with
        // frequency 2 the second showing writes 2, and the next call that day is refused.
        PrefUtil.setInt(activity, PREF_FILENAME, countKey, shownToday + 1);
        return true;
    }
}
