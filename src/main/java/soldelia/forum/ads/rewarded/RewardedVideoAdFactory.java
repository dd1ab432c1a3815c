/*
 * Builds a rewarded ad for a TAd. Only the source "admob" produces an NWAdMobVideoAd, which starts
 * loading at once; any other source returns null. The ad's fallback handler gets the given
 * fallback ad and param. The source is then added to the param's history so a later fallback skips
 * it.
 */
package soldelia.forum.ads.rewarded;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public final class RewardedVideoAdFactory {

    @Nullable
    public static NWRewardedVideoAd getVideoAd(@NonNull Context context, @NonNull TAd ad, @Nullable TAd fallbackAd, @NonNull TAdParam param) {
        TUtil.log(NWAdManager.TAG, "RewardedVideoAdFactory :: " + ad.getSource() + "    Key >>> " + ad.getKey());
        NWRewardedVideoAd rewardedVideoAd = null;
        if ("admob".equals(ad.getSource())) {
            NWAdMobVideoAd.Builder builder = new NWAdMobVideoAd.Builder();
            builder.context = new WeakReference<>(context);
            builder.adUnitId = ad.getKey();
            builder.fallbackHandler = new NWVideoListenerImpl(context, fallbackAd, param);
            // A null or empty key throws IllegalArgumentException instead of returning null. The
            // context and the handler are always non-null at this point.
            if (builder.context != null && builder.adUnitId != null && !builder.adUnitId.isEmpty() && builder.fallbackHandler != null) {
                rewardedVideoAd = new NWAdMobVideoAd(builder);
                // The source is recorded right after construction, which comes before the
                // asynchronous load can report an error.
                param.getAdSourceHistory().add(ad.getSource());
            } else {
                throw new IllegalArgumentException("Parameters should be set");
            }
        }

        return rewardedVideoAd;
    }

}
