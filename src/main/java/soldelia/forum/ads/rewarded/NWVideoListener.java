/*
 * Called when a rewarded ad fails, and receives that ad's listener.
 */
package soldelia.forum.ads.rewarded;

import androidx.annotation.NonNull;

public interface NWVideoListener {

    void onError(@NonNull NWAdMobVideoAd.Callback videoAdCallback);

}
