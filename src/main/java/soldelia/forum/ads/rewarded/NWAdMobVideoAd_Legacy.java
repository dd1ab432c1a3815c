/*
 * An empty, deprecated class that declares no members or behaviour.
 */
package soldelia.forum.ads.rewarded;

@Deprecated
public class NWAdMobVideoAd_Legacy {
}
