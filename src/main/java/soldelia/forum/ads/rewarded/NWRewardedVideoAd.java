/*
 * Contract for rewarded video ads: lifecycle hooks, a listener, and show.
 */
package soldelia.forum.ads.rewarded;

public interface NWRewardedVideoAd {

    void onResume();

    void onPause();

    void onDestroy();

    void setListener(NWAdMobVideoAd.Callback listener);

    void show();
}
