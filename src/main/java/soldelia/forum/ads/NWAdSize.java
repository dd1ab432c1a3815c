/*
 * Gives short keys for supported ad sizes and converts width-by-height strings to them, alongside
 * AdMob size keys and fixed native layout dimensions.
 */
package soldelia.forum.ads;

public class NWAdSize {
    /**
     * Not final, so unlike the NWAdSource constants these can be reassigned and cannot serve as
     * switch case labels.
     */
    public static String BANNER = "banner";
    public static String M_RECT = "m_rect";
    public static String L_RECT = "l_rect";

    /**
     * Trims and compares case-insensitively, so " 300X250 " gives M_RECT; any other string gives
     * null, and a null argument throws NullPointerException at trim.
     */
    public static String parseAdSizeName(String adSizeStr) {
        String adsize = null;

        if ("320x50".equalsIgnoreCase(adSizeStr.trim())) {
            adsize = BANNER;
        } else if ("300x250".equalsIgnoreCase(adSizeStr.trim())) {
            adsize = M_RECT;
        } else if ("336x280".equalsIgnoreCase(adSizeStr.trim())) {
            adsize = L_RECT;
        }

        return adsize;
    }

    public static class Admob {
        public static final String BANNER = "admob_banner";
        public static final String MEDIUM_RECT = "admob_medium_rectangle";
    }

    /**
     * Fields are per-instance and non-final, so they are read through an object.
     */
    @Deprecated
    public static class AdmobNative {
        //width positioning
        public int WIDTH = 1080;
        //heights for different inflated layouts
        public int HEIGHT_POST_LIST = 300;
        public int HEIGHT_THREAD_LIST_TEXT = 270;
        public int HEIGHT_THREAD_LIST_GALLERY = 780;
        public int HEIGHT_RANK_TOPIC = 286;
    }
}
