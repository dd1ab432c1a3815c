/*
 * Defines the string keys that name each ad network and its placement variants, such as splash,
 * native and post-list forms.
 */
package soldelia.forum.ads;

public class NWAdSource {
    /**
     * All are compile-time constants, which lets NWAdPoolManager use them as switch case labels;
     * its pool handles only AdBroker, Dfp, AdMob, Pixel and Pixel_Native, and other keys,
     * including other splash or native variants, match no case there.
     */
    public static final String Lorvera = "lorvera",
            Lorvera_Splash = "lorvera_splash",
            AdMob = "admob",
            AdMob_Splash = "admob_splash",
            Admob_Native = "admob_native",
            Admob_Native_PostList = "admob_native_postlist",
            Adx = "adx",
            Dfp = "dfp",
            AdBroker = "adbroker",
            Afs_Native_Search = "afs_native",
            AdSense_Search = "adsense_search",
            Dfp_Splash = "dfp_splash",
            Adx_Splash = "adx_splash",
            Dfp_Native = "dfp_native",
            Innity = "innity",
            Innity_Splash = "innity_splash",
            Flurry = "nwflurry",
            Flurry_Splash = "nwflurry_splash",
            Flurry_PostList = "nwflurry_postlist",
            Facebook = "nwfb",
            Facebook_Splash = "nwfb_splash",
            Facebook_PostList = "nwfb_postlist",
            WebAd = "webad",
            Vpon = "vpon",
            Vpon_Splash = "vpon_splash",
            Vpon_Native = "vpon_native",
            Vpon_Static_Splash = "vpon_static_splash",
            Pixel = "pixel",
            Pixel_Native = "pixel_native",
            Pixel_Splash = "pixel_splash",
            Google_App_Open = "google_app_open",
            Huawei = "huawei",
            Huawei_Splash = "huawei_splash",
            Huawei_Native = "huawei_native"
                    ;
}
