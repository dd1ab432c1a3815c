/*
 * Groups SharedPreferences key names as interface fields, which Java makes implicitly public
 * static final, so any class can reference them without creating an object. The string value, not
 * the field name, is what gets stored.
 */
package soldelia.forum.util;

/**
 * For storing all the Sharedpreference related constants
 *
 */

public interface PrefConstant {

    // Post List Preference
    String PREF_TEXT_SIZE_POST_LIST_CONTENT                     = "TEXT_SIZE_POST_LIST_CONTENT";
    /**
     * The values are the key names written to disk. Editing a value makes settings saved under the
     * old string unreachable.
     */
    String PREF_TEXT_SIZE_POST_LIST_SUBJECT                     = "TEXT_SIZE_POST_LIST_SUBJECT";
    String PREF_TEXT_SIZE_THREAD_LIST_SUBJECT                   = "TEXT_SIZE_THREAD_LIST_SUBJECT";
    String PREF_TEXT_SIZE_THREAD_LIST_CONTENT                   = "TEXT_SIZE_THREAD_LIST_CONTENT";
    /**
     * This value keeps the PREF_ prefix while the three above drop it, so match the strings
     * exactly.
     */
    String PREF_TEXT_SIZE_LEVEL_POST_LIST_CONTENT               = "PREF_TEXT_SIZE_LEVEL_POST_LIST_CONTENT";
    /**
     * The stored string leaves out THREAD, unlike the field name. Code that reads raw keys must
     * use the value.
     */
    String PREF_TEXT_SIZE_LEVEL_THREAD_LIST_SUBJECT             = "PREF_TEXT_SIZE_LEVEL_LIST_SUBJECT";

    /**
     * From here to the end, each value equals its field name.
     */
    String KEY_LOW_DATA_MODE                                    = "KEY_LOW_DATA_MODE";
    String KEY_POWER_SAVE_MODE                                  = "KEY_POWER_SAVE_MODE";
    String KEY_AUTO_LOAD_IMAGE_MODE                             = "KEY_AUTO_LOAD_IMAGE_MODE";
    String KEY_SWIPE_POST_LIST                                  = "KEY_SWIPE_POST_LIST";
    String KEY_WATERMARK                                        = "KEY_WATERMARK";
    String KEY_NOTIFICATION_SOUND                               = "KEY_NOTIFICATION_SOUND";
    String KEY_NOTIFICATION_VIBRATION                           = "KEY_NOTIFICATION_VIBRATION";
    String KEY_NOTIFICATION_DND                                 = "KEY_NOTIFICATION_DND";
    String KEY_NOTIFICATION_DND_START_TIME                      = "KEY_NOTIFICATION_DND_START_TIME";
    String KEY_NOTIFICATION_DND_END_TIME                        = "KEY_NOTIFICATION_DND_END_TIME";
    String KEY_FAKE_BUG_OPEN_ALL_NOTIFICATION_SETTING           = "KEY_FAKE_BUG_OPEN_ALL_NOTIFICATION_SETTING";
    String KEY_NIGHT_MODE                                       = "KEY_NIGHT_MODE";
    String KEY_DARK_MODE                                        = "KEY_DARK_MODE";
    String KEY_VIDEO_TUTOR                                      = "KEY_VIDEO_TUTOR";
    String KEY_EXTENDED_READING_POPUP                           = "KEY_EXTENDED_READING_POPUP";
    String PREF_EMO_FREQ_USED                                   = "PREF_EMO_FREQ_USED";
    String PREF_POST_PAGE_CONTROL_OPEN                          = "PREF_POST_PAGE_CONTROL_OPEN";
    String PREF_THREAD_LIST_VIEW_MODE                           = "PREF_THREAD_LIST_VIEW_MODE";
    String KEY_COOKIE_CONSENT_MESSAGE_CONFIRMED                 = "KEY_COOKIE_CONSENT_MESSAGE_CONFIRMED";
    String KEY_POST_LIST_ERS_LAST_SHOWN_TIME                        = "KEY_POST_LIST_ERS_LAST_SHOWN_TIME";

    /*
        Temporary preference
     */
    String PREF_DEVICE_DENSITY_FIXED_BEFORE                     = "PREF_DEVICE_DENSITY_FIXED_BEFORE";
    String PREF_KEY_INSTALLED_APP                               = "PREF_KEY_INSTALLED_APP";

    String PREF_KEY_THREADEXPOSURE                              = "PREF_KEY_THREADEXPOSURE";

}
