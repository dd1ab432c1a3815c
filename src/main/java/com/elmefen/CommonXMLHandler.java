/*
 * Requests an ad for a space tag and parses the server's XML reply into AdRoot, whose nested
 * Banner, Tracker and ExpendedContent classes mirror the response elements. The two-argument
 * update builds the request in getFeedURL from display, device, network, location, frequency-cap
 * and advertising-id details. It passes that URL to the superclass's updateByURL and then checks
 * the parsed banner id. getADID chooses between the platform advertising id and a random id stored
 * on the device, and sets the isLimitAdTrackingEnabled flag that getFeedURL reads right after
 * calling it.
 */
package com.elmefen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import unnamed.ForumHelper;

/**
 * Typed over AdRoot so the superclass's parse result is an AdRoot; callers must use the
 * two-argument update, because the no-argument override always throws.
 */
public final class CommonXMLHandler extends SimpleBasedHandler<CommonXMLHandler.AdRoot> {
    /**
     * strict = false lets Simple XML skip response elements that have no matching field here, so
     * extra server elements do not break parsing.
     */
    @Root(name = "ad", strict = false)
    public static final class AdRoot implements Serializable {
        @Element(required = false)
        public Banner banner = null;

        public static final class Banner implements Serializable {
            public enum ContentType {
                bannerad, splashad, crazyad, audioad, videoad, overlayad, nativevideoad, UNKNOWN;

            }

            @Element(required = false)
            public int bannerid;

            @Element(required = false)
            public String banner_content_zip;

            @Element(required = false)
            public String banner_content_url;

            @Element(required = false)
            public String order_category;

            @Element(required = false)
            public String transition_style;

            @Element(required = false)
            public String close_button;

            @Element(required = false)
            public String adalignment;

            @Element(required = false)
            public String banner_type;


            /**
             * Looks up banner_type by exact, case-sensitive enum name. A null field makes valueOf
             * throw NullPointerException and an unknown name throws IllegalArgumentException; both
             * are logged and turned into UNKNOWN. For example, "splashad" gives splashad, while
             * "SplashAd" or "image" gives UNKNOWN.
             */
            public ContentType getBannerType() {
                ContentType t = null;
                try {
                    t = ContentType.valueOf(banner_type);
                } catch (Exception e) {
                    Config.LogDebug(Banner.class.getName(), e.getMessage());
                }
                if (t == null) t = ContentType.UNKNOWN;
                return t;
            }

            @Element(required = false)
            public String banner_name;

            @Element(required = false)
            public String advertiser_name;

            @Element(required = false)
            public String order_subcategory;

            @Element(required = false)
            public String app_name;

            /**
             * Height and width are read as short; an absent element leaves 0.
             */
            @Element(required = false)
            public short banner_height;

            @Element(required = false)
            public String campaign_name;

            @Element(required = false)
            public String order_name;

            @Element(required = false)
            public short banner_width;

            @Element(required = false)
            public String user_interaction;

            @Element(required = false)
            public String space_tag;

            @Element(required = false)
            public int autodismiss;

            @Element(required = false)
            public String banner_content_type;

            @Element(required = false)
            public String channel;

            @Element(required = false)
            public int fc_dura;

            @Element(required = false)
            public int mraid;

            @Element(required = false)
            public boolean isCached = false;
        }

        /**
         * Unlike every other element here, this one is required, so a response without a tracker
         * element fails to parse.
         */
        @Element
        public Tracker tracker;

        public static final class Tracker implements Serializable {

            @Element(required = false)
            public String comscore_url;

            @Element(required = false)
            public String view_tracker_url;

            @Element(required = false)
            public String click_tracker_url;

            @Element(required = false)
            public String thirdparty_url;

            @Element(required = false)
            public String activity_tracker_url;

            @Element(required = false)
            public String viewability_tracker_url;


        }

        @Element(required = false)
        public ExpendedContent expended_content = null;

        public static final class ExpendedContent implements Serializable {
            public enum ContentType {
                internal, external, phonelink, media, video, internal_splash, UNKNOWN;
            }

            /**
             * Before the enum lookup, server aliases are rewritten in the field itself:
             * internal_crazy becomes internal, weblink becomes external and audio becomes media,
             * so later reads of expended_content_type see the new value. For example, "weblink"
             * yields external, while a null field throws at the first equals and, like any unknown
             * name, yields UNKNOWN.
             */
            public ContentType getExpendedContentType() {
                ContentType t = null;
                try {
                    if (expended_content_type.equals("internal_crazy"))
                        expended_content_type = "internal";

                    if (expended_content_type.equals("weblink"))
                        expended_content_type = "external";

                    if (expended_content_type.equals("audio"))
                        expended_content_type = "media";

                    t = ContentType.valueOf(expended_content_type);
                } catch (Exception e) {
                    Config.LogDebug(ExpendedContent.class.getName(), e.getMessage());
                }
                if (t == null) t = ContentType.UNKNOWN;
                return t;
            }

            @Element(required = false)
            public String expended_content_url;

            @Element(required = false)
            public String expended_content_type;

            @Element(required = false)
            public String expended_content_zip;

            @Element(required = false)
            public boolean isCached = false;
        }
    }

    @Override
    public AdRoot update() throws Exception {
        // A request needs a Context and a space tag, so this form always fails; use
        // update(Context, String).
        throw new ParameterNeededException();
    }

    /**
     * Returns the id stored under "uuid" in the private "pixelsuuid" preferences when it is
     * non-empty; otherwise it builds a new id and stores it, so later calls reuse the same value.
     */
    private String generateUUID(Context c) {
        SharedPreferences pref = c.getSharedPreferences("pixelsuuid", Context.MODE_PRIVATE);
        String uuid = pref.getString("uuid", "");
        if (!uuid.equals("")) return uuid;
        StringBuilder sb = new StringBuilder();
        String seed = "abcdef1234567890";

        Random r = new Random();

        for (int i = 0; i < 8; i++) {
            // nextFloat is in [0, 1), so multiplying by 16 and truncating gives an index from 0 to
            // 15 into the 16-character seed; for example, 0.99 gives 15, the character '0'.
            sb.append(seed.charAt((int) (r.nextFloat() * 16)));
        }
        // Groups of 8, 4, 4, 4 and 12 characters joined by hyphens give a 36-character string in
        // the layout of a textual UUID.
        sb.append("-");
        for (int j = 0; j < 4; j++) {
            sb.append(seed.charAt((int) (r.nextFloat() * 16)));
        }
        sb.append("-");
        for (int k = 0; k < 4; k++) {
            sb.append(seed.charAt((int) (r.nextFloat() * 16)));
        }
        sb.append("-");
        for (int l = 0; l < 4; l++) {
            sb.append(seed.charAt((int) (r.nextFloat() * 16)));
        }
        sb.append("-");
        for (int m = 0; m < 12; m++) {
            sb.append(seed.charAt((int) (r.nextFloat() * 16)));
        }
        // apply writes in the background; the returned value comes from the builder, not from
        // reading the preference back.
        pref.edit().putString("uuid", sb.toString()).apply();
        uuid = sb.toString();
        return uuid;
    }

    /**
     * Builds the ad request as query parameters on a fixed endpoint; every value is appended as
     * text, so booleans and numbers appear as strings such as "true".
     */
    private Uri getFeedURL(Context c, String spaceTag) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        // Fills dm with the default display's pixel size for the screensize parameter; for
        // example, 1080 wide and 1920 high give "1080x1920".
        wm.getDefaultDisplay().getMetrics(dm);
        Uri.Builder builder = Uri.parse("https://adserver.example/adjxml.php").buildUpon();
        builder.appendQueryParameter("sid", spaceTag);
        builder.appendQueryParameter("banner_sdk", Config.VERSION());
        builder.appendQueryParameter("platform", "Android");
        builder.appendQueryParameter("osversion", Build.VERSION.RELEASE);
        builder.appendQueryParameter("deviceModel", String.format("%s(%s) %s", Build.BRAND, Build.MANUFACTURER, Build.MODEL));
        builder.appendQueryParameter("screensize", String.format("%dx%d", dm.widthPixels, dm.heightPixels));
        builder.appendQueryParameter("camera", Commons.cameraAccessInManifest + "");
        builder.appendQueryParameter("microphone", Commons.recordAudioInManifest + "");
        builder.appendQueryParameter("wifi", Commons.checkConnectedToWifi(c) + "");
        // Coordinates from the SDK's own location take priority and are sent as
        // "latitude,longitude"; otherwise the Commons.gpsLocation string is sent as it is.
        if (Commons.SDK_GPSLocation != null)
            builder.appendQueryParameter("gps", Commons.SDK_GPSLocation.getLatitude() + "," + Commons.SDK_GPSLocation.getLongitude());
        else
            builder.appendQueryParameter("gps", Commons.gpsLocation);
        // Fourteen digits, from the year down to seconds, in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentTime = simpleDateFormat.format(new Date());
        builder.appendQueryParameter("ts", currentTime);
        // Frequency-cap state for this space tag, as loaded by FrequencyCapHandler.
        String fc = FrequencyCapHandler.loadAll(c,spaceTag);
        builder.appendQueryParameter("fc",fc);
        TelephonyManager manager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();

        // getADID must run before the flag check below, because getADID is the call that sets
        // isLimitAdTrackingEnabled.
        String uuid = getADID(c);
        if (isLimitAdTrackingEnabled) {
            builder.appendQueryParameter("limit_ad_tracking", "1");
        } else {
            builder.appendQueryParameter("limit_ad_tracking", "0");
        }
        builder.appendQueryParameter("uuid", uuid);
        builder.appendQueryParameter("carrierName", carrierName);

        //dpheight & dpwidth
        HashMap<String, Integer> hashMap = Commons.getDpHeightWidth(c);
        // If the map lacks a key, get returns null and the parameter carries the text "null".
        builder.appendQueryParameter("dpwidth", hashMap.get("width") + "");
        builder.appendQueryParameter("dpheight", hashMap.get("height") + "");
        //isTabletDevice
        builder.appendQueryParameter("tablet", Commons.isTabletDevice(c) + "");
        // isTabletDevice is evaluated a second time here, only for logging.
        Config.LogDebug("isTabletDevice", "is tablet? = " + Commons.isTabletDevice(c));
        Config.LogDebug("isTabletDevice", "dpwidth = " + hashMap.get("width"));
        Config.LogDebug("isTabletDevice", "dpheight = " + hashMap.get("height"));

        Config.LogDebug("CommonXMLHandler", "XML Data URL: " + builder.toString());

        return builder.build();
    }

    /**
     * Set to true by getADID whenever it falls back to the generated id; getFeedURL reads it to
     * fill limit_ad_tracking.
     */
    public boolean isLimitAdTrackingEnabled = false;

    /**
     * Asks Google Play services for the advertising id and returns it when ad tracking is not
     * limited. If the lookup throws (for example, when called on the main thread) or the user has
     * limited tracking, it returns the id from generateUUID and sets the flag instead.
     */
    public String getADID(Context c) {
        AdvertisingIdClient.Info adInfo = null;
        String uuid = "";
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(c.getApplicationContext());
        } catch (Exception e) {
            Log.e("uuid", "Error with adInfo: " + e);
        }
        if (null != adInfo) {
            if (!adInfo.isLimitAdTrackingEnabled()) {
                uuid = adInfo.getId();
            } else {
                isLimitAdTrackingEnabled = true;
                uuid = generateUUID(c);
            }
        } else {
            isLimitAdTrackingEnabled = true;
            uuid = generateUUID(c);
        }
        return uuid;
    }

    @SuppressLint("NewApi")
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String mac = "";
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] macBytes = intf.getHardwareAddress();
                // An interface with no hardware address ends the search at once with an empty
                // string.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (int i = 0; i < macBytes.length; i++) {
                    // %02X renders a negative byte as its unsigned value, so each byte is exactly
                    // two digits; bytes 0x02 and 0xAB give "02:AB:".
                    res1.append(String.format("%02X:", macBytes[i]));
                }

                if (res1.length() > 0) {
                    // Drops the trailing colon, so "02:AB:" becomes "02:AB", and then "02:ab"
                    // after lowercasing.
                    res1.deleteCharAt(res1.length() - 1);
                }
                mac = res1.toString().toLowerCase();

            }
            return mac;
        } catch (Exception ex) {
            // Any exception, such as no interfaces being listed, yields this marker string instead
            // of an address.
            return "getMACAddressError";
        }
    }

    /**
     * Requests READ_PHONE_STATE with request code 1, only on API 23 and above; the result goes to
     * the activity's onRequestPermissionsResult. A context that is not an Activity throws
     * ClassCastException, which is caught and logged.
     */
    private void requestPhoneStatePermission(Context context) {
        try {
            Activity activity = ((Activity) context);
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        } catch (Exception e) {
            ForumHelper.logDebugException("problem requesting permission: ", e, "permission");
        }
    }

    public AdRootAndAdjxml<AdRoot> update(Context context, String spaceTag) throws Exception {
        Config.LogDebug("CommonXMLHandler", "XML Data Feed Start");
        // The feed URL is built fresh on each call, so its timestamp, frequency cap and id reflect
        // the moment of the request.
        AdRootAndAdjxml<AdRoot> adJKLL = super.updateByURL(AdRoot.class, context, getFeedURL(context, spaceTag).toString());
        AdRoot root = adJKLL.getAdrootValue();
        Config.LogDebug("CommonXMLHandler", ForumHelper.newBuilderFromString("XML Stream Completed Banner ID: ").append(root.banner.bannerid).toString());
        // An absent bannerid element leaves the int at 0, so a response without a usable banner id
        // raises an exception instead of being returned.
        if (root.banner.bannerid == 0) throw new Exception("Zero Banner ID");
        return adJKLL;
    }
}
