/*
 * Handles a rewarded ad's load or show failure by building the next ad to try and passing it to
 * the failed ad's listener through onNext. Only the first call does any work. No replacement is
 * built when there is no fallback ad, when its source is already in the param's source history, or
 * when the context is gone.
 */
package soldelia.forum.ads.rewarded;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWVideoListenerImpl implements NWVideoListener {

    public final WeakReference<Context> context;
    public final TAd fallbackAd;
    public final TAdParam adParam;
    /**
     * Set on the first onError, so one ad's load failure and show failure together trigger at most
     * one fallback.
     */
    public boolean isErrorHandled = false;

    public NWVideoListenerImpl(@NonNull Context context, @Nullable TAd fallbackAd, @NonNull TAdParam adParam) {
        this.context = new WeakReference<>(context);
        this.fallbackAd = fallbackAd;
        this.adParam = adParam;
    }

    @Override
    public void onError(NWAdMobVideoAd.Callback videoAdCallback) {
        if (isErrorHandled)
            return;

        isErrorHandled = true;
        if (fallbackAd == null)
            return;

        // The factory records each source it creates in this history, which stops the chain from
        // retrying a source it has already used.
        if (adParam.isAdSourceUsed(fallbackAd.getSource())) {
            TUtil.log(NWAdManager.TAG, "Stop fallback >>> fallback null obj or fallback to used ad source");
        } else {
            TUtil.log(NWAdManager.TAG, "HANDLE FB --- fallback Ad >>>  " + fallbackAd);
            if (context == null || context.get() == null)
                return;

            if (fallbackAd == null) {
                TUtil.log("NWVideoListenerImpl", "handleFallback >>>> fallbackAd is null");
                videoAdCallback.onNext(null);

            } else {
                TAd next = null;
                // With fb "1" and a non-empty fallback-to list, the manager turns that list into
                // ads and bids one of them as next.
                if ("1".equals(fallbackAd.getFb()) &&
                        fallbackAd.getFallbackTo() != null && fallbackAd.getFallbackTo().size() > 0) {
                    List<TAd> fbTo = NWAdManager.getInstance(context.get()).extractAdList_fromFbTo(fallbackAd.getFallbackTo(), adParam);
                    next = NWAdManager.getInstance(context.get()).bidAd(fbTo);
                }

                // next is null unless the fb rule above applied, and the manager receives it
                // together with fallbackAd.
                NWRewardedVideoAd videoAd = NWAdManager.getInstance(context.get()).generateNextRewardedVideoAd(fallbackAd, next, adParam);
                if (videoAdCallback != null)
                    videoAdCallback.onNext(videoAd);
            }
        }
    }

}
