/*
 * Holds the Criteo ad-unit group names and maps requested ad sizes onto them. init starts
 * CriteoInitTask on a new thread with an empty ad-unit list and returns at once.
 * getAllAdUnitGroupsAsDfp builds the four group units: one interstitial and three banners.
 * calTargetAdSize picks a width/height pair from a set of AdMob sizes, and
 * getAdUnitGroupNameForBannerAd turns such a pair into a group name. isInitDone is a plain static
 * flag changed only through setIsInitDone.
 */
package soldelia.forum.util;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.criteo.publisher.model.AdUnit;
import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.InterstitialAdUnit;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.ads.NWAd_AdMob;

import unnamed.CriteoInitTask;

public class CriteoHelper {
    public final static String ADUNIT_GROUP_320X480_INTERSTITIAL = "Discuss_Android_320x480_Interstitial_Group";
    public final static String ADUNIT_GROUP_300X250 = "Discuss_Android_300x250_Group";
    public final static String ADUNIT_GROUP_320X50 = "Discuss_Android_320x50_Group";
    public final static String ADUNIT_GROUP_336x280 = "Discuss_Android_336x280_Group";

    /**
     * Not set by init here; it changes only through setIsInitDone.
     */
    public static boolean isInitDone;

    public static void init(@NonNull Application app) {
        if (app == null) {
            return;
        }

        // The list is passed to CriteoInitTask empty.
        ArrayList<AdUnit> adUnits = new ArrayList<>();

        CriteoInitTask criteoInitTask = new CriteoInitTask(app, adUnits);
        // Runs on its own thread, so init returns before the task has finished.
        new Thread(criteoInitTask).start();
    }

    /**
     * Builds new unit objects on each call, in a fixed order: the interstitial, then banners of
     * 300x250, 320x50 and 336x280. In debug builds each unit is logged with its position.
     */
    public static List getAllAdUnitGroupsAsDfp() {
        List adUnits = new ArrayList();
        adUnits.add(new InterstitialAdUnit(ADUNIT_GROUP_320X480_INTERSTITIAL));
        adUnits.add(new BannerAdUnit(ADUNIT_GROUP_300X250, new com.criteo.publisher.model.AdSize(300, 250)));
        adUnits.add(new BannerAdUnit(ADUNIT_GROUP_320X50, new com.criteo.publisher.model.AdSize(320, 50)));
        adUnits.add(new BannerAdUnit(ADUNIT_GROUP_336x280, new com.criteo.publisher.model.AdSize(336, 280)));

        if (TUtil.isDebugging()) {
            TUtil.log(CriteoHelper.class.getSimpleName(), String.format("--- getAllAdUnitGroupsAsDfp START ---"));

            int index = 0;
            for (Object obj : adUnits) {
                if (obj instanceof InterstitialAdUnit) {
                    TUtil.log(CriteoHelper.class.getSimpleName(), String.format("-- #%s InterstitialAdUnit[%s]", index++, ((InterstitialAdUnit) obj).getAdUnitId()));
                }
                else if (obj instanceof BannerAdUnit) {
                    TUtil.log(CriteoHelper.class.getSimpleName(), String.format("-- #%s BannerAdUnit[%s]", index++, ((BannerAdUnit) obj).getAdUnitId()));
                }
            }

            TUtil.log(CriteoHelper.class.getSimpleName(), String.format("--- getAllAdUnitGroupsAsDfp END ---"));
        }

        return adUnits;
    }

    /*
     * Maps a requested banner size (320x50 / 336x280) to its ad unit group;
     * any other or missing size falls back to the 300x250 group.
     */
    public static final String getAdUnitGroupNameForBannerAd(String adUnitId, int[] adSize) {
        String targetGroupName = ADUNIT_GROUP_300X250;

        // Only an array of exactly two entries is matched. For example, {336, 280} gives the
        // 336x280 group, while {728, 90}, null or a three-entry array give the 300x250 group.
        if (adSize != null && adSize.length == 2) {
            if (adSize[0] == 320 && adSize[1] == 50) {
                targetGroupName = ADUNIT_GROUP_320X50;
            }
            else if (adSize[0] == 336 && adSize[1] == 280) {
                targetGroupName = ADUNIT_GROUP_336x280;
            }
            else {
                targetGroupName = ADUNIT_GROUP_300X250;
            }
        }
        else {
            targetGroupName = ADUNIT_GROUP_300X250;
        }

        // When adSize is null, the log prints 300x250 in place of the missing values.
        TUtil.log(CriteoHelper.class.getSimpleName(), String.format("getAdUnitGroupNameForBannerAd() adUnitId[%s], adSizes[%sx%s] >>>> [%s]", adUnitId, (adSize != null? adSize[0]:300), (adSize != null? adSize[1]:250), targetGroupName));

        return targetGroupName;
    }

    /**
     * adUnitId is not used; the interstitial group is always returned.
     */
    public static final String getAdUnitGroupNameForSplashAd(String adUnitId) {
        String targetGroupName = ADUNIT_GROUP_320X480_INTERSTITIAL;

        return targetGroupName;
    }

    /**
     * Starts from 300x250 and searches only when adSizes is given and calLargeAdSize returns a
     * size other than MEDIUM_RECTANGLE. The first entry that is exactly 320x50, or larger than
     * 300x250 in both dimensions, wins. For example, [300x250, 336x280] gives 336x280, [320x50,
     * 336x280] gives 320x50, and [320x100] keeps 300x250 because 100 is not above 250. The result
     * is a two-entry array.
     */
    public static int[] calTargetAdSize(@NonNull Context ctx, AdSize[] adSizes) {
        int[] adSizeArr = new int[2];
        AdSize adSize = NWAd_AdMob.calLargeAdSize(ctx);

        int targetAdWidth = 300;
        int targetAdHeight = 250;

        if (adSizes != null && adSize != null && adSize != AdSize.MEDIUM_RECTANGLE) {
            for (AdSize tempAdSize : adSizes) {
                if ((tempAdSize.getWidth() == 320 && tempAdSize.getHeight() == 50) ||
                        (tempAdSize.getWidth() > targetAdWidth && tempAdSize.getHeight() > targetAdHeight)) {
                    targetAdWidth = tempAdSize.getWidth();
                    targetAdHeight = tempAdSize.getHeight();
                    break;
                }
            }
        }

        adSizeArr[0] = targetAdWidth;
        adSizeArr[1] = targetAdHeight;

        return adSizeArr;
    }

    public static boolean isIsInitDone() {
        return isInitDone;
    }

    public static void setIsInitDone(boolean isInitDone) {
        CriteoHelper.isInitDone = isInitDone;
    }
}
