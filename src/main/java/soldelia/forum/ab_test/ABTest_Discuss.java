/*
 * Defines shared string constants for A/B experiments: experiment ids and event names, variant
 * labels, tracking parameter keys, not-interested reasons, splash reason codes and error codes,
 * plus one fixed click-mode lookup. Variant labels are built from the experiment id, so "18"
 * yields "18-A" through "18-D" and "29" yields "29-A" and "29-B".
 */
package soldelia.forum.ab_test;

import android.content.Context;

import soldelia.forum.ui.NWRecyclerClickSupport;

public class ABTest_Discuss {

    public static String EVENT_EXPT18 = "expt18";
    public static String EVENT_EXPT29 = "expt29";

    /**
     * EXPT18 and EXPT29 must stay declared above the variant labels, because static fields
     * initialize in textual order and a forward read by simple name would not compile; the labels
     * are fixed when the class loads, so reassigning these non-final fields later leaves AB_18_A
     * and the others unchanged.
     */
    public static String EXPT18 = "18";
    public static String EXPT29 = "29";


    public static String AB_18_A = EXPT18 + "-A";
    public static String AB_18_B = EXPT18 + "-B";
    public static String AB_18_C = EXPT18 + "-C";
    public static String AB_18_D = EXPT18 + "-D";

    public static String AB_29_A = EXPT29 + "-A";
    public static String AB_29_B = EXPT29 + "-B";

    public static final String PARAM_AB_full = "AB_full";
    public static final String PARAM_EXPT_PATTERN = "AB";
    public static final String PARAM_TR_INFO = "tr_info";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_GTMCB = "gtmcb";
    public static final String PARAM_IS_PROD = "is_prod";
    public static final String PARAM_LOG_SEND_DELAY = "log_send_delay";
    public static final String PARAM_NWTC = "nwtc";
    public static final String PARAM_NWU = "nwu";
    public static final String PARAM_TR_ACT = "tr_act";
    public static final String PARAM_TR_AD_NETWORK = "tr_ad_network";
    public static final String PARAM_TR_BUILD = "tr_build";
    public static final String PARAM_TR_DES = "tr_des";
    public static final String PARAM_TR_DES2 = "tr_des2";
    public static final String PARAM_TR_FID = "tr_fid";
    public static final String PARAM_TR_GID = "tr_gid";
    public static final String PARAM_TR_H = "tr_h";
    public static final String PARAM_TR_MID = "tr_mid";
    public static final String PARAM_TR_REF = "tr_ref";
    public static final String PARAM_TR_RESON = "tr_reason";
    public static final String PARAM_TR_SO = "tr_so";
    public static final String PARAM_TR_SO2 = "tr_so2";
    public static final String PARAM_TR_TID = "tr_tid";
    public static final String PARAM_TR_TIMEBEFORE = "tr_timebefore";
    public static final String PARAM_TR_VER = "tr_ver";

    /**
     * The result does not depend on the context passed in; every call returns the normal click
     * mode from NWRecyclerClickSupport.
     */
    public static int expt11_getClickMode(Context contex) {
        return NWRecyclerClickSupport.CLICK_MODE_NORMAL;
    }


    /**
     * Not-interested reason codes; all seven values are distinct, so any one of them maps back to
     * a single action.
     */
    public static final String REASON_NOTINT_HIDE_TID = "hide_tid";
    public static final String REASON_NOTINT_UNBOOKMARK_TID = "unbk_tid";
    public static final String REASON_NOTINT_BOOKMARK_TID = "bk_tid";
    public static final String REASON_NOTINT_FOLLOW_USER = "follow_user";
    public static final String REASON_NOTINT_UNFOLLOW_USER = "unfollow_user";
    public static final String REASON_NOTINT_HIDE_USER = "hide_user";
    public static final String REASON_NOTINT_HIDE_FID = "hide_fid";

    /**
     * Splash reason codes are the numeric strings "1" to "8", so they are compared with equals
     * rather than as ints, and each value is distinct.
     */
    public static final String REASON_VIEWTHREAD_EXIT_SPLASH = "1";
    public static final String REASON_BROWSER_EXIT_SPLASH = "2";
    public static final String REASON_APPSTART_SPLASH = "3";
    public static final String REASON_GIDSWITCH_SPLASH = "4";
    public static final String REASON_LOGOUT_SPLASH = "5";
    public static final String REASON_REWARDEDAD_SPLASH = "6";
    public static final String REASON_AFTERVIDEO_SPLASH = "7";
    public static final String REASON_APP_OPEN_AD = "8";

    /**
     * Error codes are lowercase snake_case strings; ERR_API_HTTP_RESPONSE_400 carries its status
     * code inside the text.
     */
    public static final String ERR_VIDEO_NO_SOURCE = "video_no_source";
    public static final String ERR_VIDEO_NO_INTERNET = "video_no_internet";
    public static final String ERR_VIDEO_READ_TIMEOUT = "video_read_timeout";
    public static final String ERR_VIDEO_UNEXPECTED = "video_unexpected_error";
    public static final String ERR_VIDEO_DECODE_ERROR = "video_decode_error";

    public static final String ERR_API_HTTP_RESPONSE_400 = "api_http_response_400";

}
