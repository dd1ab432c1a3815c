/*
 * Immutable set of search-ad settings, created only through its Builder or the public marker
 * constructor. Builder fields start at defaults, the setters overwrite them, and build copies the
 * current values into a new instance. toBuilder goes the other way: it copies an instance back
 * into a fresh Builder so a caller can derive a modified copy. No value is validated at any step.
 */
package com.google.android.gms.ads.afsn.search;

import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@KeepForSdk
public final class SearchAdOptions {
  private final boolean prefetch;
  private final int numAdsRequested;
  private final int adType;
  private final String channel;
  private final String adsafe;
  private final boolean adtest;
  /**
   * Null means the preference was never set. Only the builder's setter can make it non-null.
   */
  @Nullable
  private final Boolean personalizedAds;

  @KeepForSdk
  public static final int DEFAULT_NUM_ADS = 8;
  @KeepForSdk
  public static final int AD_TYPE_TEXT = 0;
  @KeepForSdk
  public static final int AD_TYPE_PLA_PACK = 1;
  @KeepForSdk
  public static final int AD_TYPE_SPA = 4;

  /**
   * Source retention means this annotation is discarded at compile time. It exists only for static
   * checks and is never visible at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  @KeepForSdk
  public @interface AdType {
  }

  @KeepForSdk
  public final int getAdType() {
      return this.adType;
  }

  @KeepForSdk
  public final String getAdsafe() {
      return this.adsafe;
  }

  @KeepForSdk
  public final boolean getAdtest() {
      return this.adtest;
  }

  @KeepForSdk
  public final String getChannel() {
      return this.channel;
  }

  @KeepForSdk
  public final int getNumAdsRequested() {
      return this.numAdsRequested;
  }

  @Nullable
  @KeepForSdk
  public final Boolean getPersonalizedAds() {
      return this.personalizedAds;
  }

  @KeepForSdk
  public final boolean getPrefetch() {
      return this.prefetch;
  }

  /**
   * Copies every field into a new Builder, so editing that builder never changes this instance.
   */
  @KeepForSdk
  public final Builder toBuilder() {
    Builder builder = new Builder()
                    .setPrefetch(this.prefetch)
                    .setNumAdsRequested(this.numAdsRequested)
                    .setAdType(this.adType)
                    .setChannel(this.channel)
                    .setAdsafe(this.adsafe)
                    .setAdtest(this.adtest);
    // setPersonalizedAds takes a primitive boolean, so passing a null Boolean would unbox and
    // throw NullPointerException. Skipping the call leaves the builder's default of null in place.
    Boolean bool = this.personalizedAds;
    if (bool != null) {
        builder.setPersonalizedAds(bool);
    }

    return builder;
  }

  /**
   * Public route to the private constructor. build passes null for the marker, and the marker is
   * ignored.
   */
  public SearchAdOptions(boolean prefetch, int numAdsRequested, int adType, String channel, String adsafe, boolean adtest, Boolean personalizedAds, SearchAdOptionsMarker marker) {
    this(prefetch, numAdsRequested, adType, channel, adsafe, adtest, personalizedAds);
  }

  /**
   * The defaults are 8 ads (equal to DEFAULT_NUM_ADS), ad type 0 (AD_TYPE_TEXT), an empty channel,
   * adsafe "high", adtest off and personalizedAds unset.
   */
  @KeepForSdk
  public static final class Builder {
    private boolean prefetch = false;
    private int numAdsRequested = 8;
    private int adType = 0;
    private String channel = "";
    private String adsafe = "high";
    private boolean adtest = false;
    @Nullable
    private Boolean personalizedAds = null;

    @KeepForSdk
    public final SearchAdOptions build() {
        // Reads the builder's current fields on each call, so one builder can produce several
        // independent option objects.
        return new SearchAdOptions(this.prefetch, this.numAdsRequested, this.adType, this.channel, this.adsafe, this.adtest, this.personalizedAds, null);
    }

    @KeepForSdk
    public final Builder setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    @KeepForSdk
    public final Builder setAdsafe(String adsafe) {
        this.adsafe = adsafe;
        return this;
    }

    @KeepForSdk
    public final Builder setAdtest(boolean adtest) {
        this.adtest = adtest;
        return this;
    }

    @KeepForSdk
    public final Builder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    @KeepForSdk
    public final Builder setNumAdsRequested(int numAdsRequested) {
        this.numAdsRequested = numAdsRequested;
        return this;
    }

    /**
     * Boxes the flag. After this call the builder cannot return personalizedAds to null.
     */
    @KeepForSdk
    public final Builder setPersonalizedAds(boolean personalizedAds) {
        this.personalizedAds = Boolean.valueOf(personalizedAds);
        return this;
    }

    @KeepForSdk
    public final Builder setPrefetch(boolean prefetch) {
        this.prefetch = prefetch;
        return this;
    }

    @KeepForSdk
    public Builder() {
    }
  }

  /**
   * Stores the arguments as given. For example, adType 2 or a negative numAdsRequested is accepted
   * even though no constant names it.
   */
  private SearchAdOptions(boolean prefetch, int numAdsRequested, int adType, String channel, String adsafe, boolean adtest, @Nullable Boolean personalizedAds) {
    this.prefetch = prefetch;
    this.numAdsRequested = numAdsRequested;
    this.adType = adType;
    this.channel = channel;
    this.adsafe = adsafe;
    this.adtest = adtest;
    this.personalizedAds = personalizedAds;
  }
}
