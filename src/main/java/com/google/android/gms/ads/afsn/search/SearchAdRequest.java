/*
 * Immutable search request holding six string fields: the query, price currency and bounds, SPA
 * restricts and a test geolocation. Instances come from the Builder, whose fields all default to
 * an empty string, or from the public marker constructor. toBuilder copies all six fields back
 * into a new Builder, so a caller can change one field and build a second request without touching
 * the first.
 */
package com.google.android.gms.ads.afsn.search;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class SearchAdRequest {
  private final String query;
  private final String priceCurrency;
  private final String priceMin;
  private final String priceMax;
  private final String spaRestricts;
  private final String testGeolocation;

  /**
   * Assigns the fields without validation. For example, a priceMin larger than priceMax, or a
   * non-numeric price, is stored unchanged.
   */
  private SearchAdRequest(String query, String priceCurrency, String priceMin, String priceMax, String spaRestricts, String testGeoLocation) {
      this.query = query;
      this.priceCurrency = priceCurrency;
      this.priceMin = priceMin;
      this.priceMax = priceMax;
      this.spaRestricts = spaRestricts;
      this.testGeolocation = testGeoLocation;
  }

  @KeepForSdk
  public final String getPriceCurrency() {
      return this.priceCurrency;
  }

  @KeepForSdk
  public final String getPriceMax() {
      return this.priceMax;
  }

  @KeepForSdk
  public final String getPriceMin() {
      return this.priceMin;
  }

  @KeepForSdk
  public final String getQuery() {
      return this.query;
  }

  @KeepForSdk
  public final String getSpaRestricts() {
      return this.spaRestricts;
  }

  @KeepForSdk
  public final String getTestGeolocation() {
      return this.testGeolocation;
  }

  /**
   * The setters accept any String, including null, so a null field is copied into the builder as
   * null rather than reset to "".
   */
  @KeepForSdk
  public final Builder toBuilder() {
      return new Builder().setQuery(this.query).setPriceCurrency(this.priceCurrency).setPriceMin(this.priceMin).setPriceMax(this.priceMax).setSpaRestricts(this.spaRestricts).setTestGeolocation(this.testGeolocation);
  }

  /**
   * Public route to the private constructor. Builder.build passes null for the marker, and the
   * marker is not used.
   */
  public SearchAdRequest(String query, String priceCurrency, String priceMin, String priceMax, String spaRestricts, String testGeoLocation, SearchAdRequestMarker marker) {
      this(query, priceCurrency, priceMin, priceMax, spaRestricts, testGeoLocation);
  }

  /**
   * Each field starts as an empty string. A request built without calling a setter therefore
   * returns "" from that getter, not null.
   */
  @KeepForSdk
  public static final class Builder {
    private String query = "";
    private String priceCurrency = "";
    private String priceMin = "";
    private String priceMax = "";
    private String spaRestricts = "";
    private String testGeolocation = "";

    /**
     * Builds a new request from the current fields on each call. Later setter calls on the same
     * builder do not affect requests already built.
     */
    @KeepForSdk
    public final SearchAdRequest build() {
        return new SearchAdRequest(this.query, this.priceCurrency, this.priceMin, this.priceMax, this.spaRestricts, this.testGeolocation, null);
    }

    /**
     * The value is stored as given, with no check of the currency code.
     */
    @KeepForSdk
    public final Builder setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
        return this;
    }

    @KeepForSdk
    public final Builder setPriceMax(String priceMax) {
        this.priceMax = priceMax;
        return this;
    }

    @KeepForSdk
    public final Builder setPriceMin(String priceMin) {
        this.priceMin = priceMin;
        return this;
    }

    @KeepForSdk
    public final Builder setQuery(String query) {
        this.query = query;
        return this;
    }

    @KeepForSdk
    public final Builder setSpaRestricts(String spaRestricts) {
        this.spaRestricts = spaRestricts;
        return this;
    }

    @KeepForSdk
    public final Builder setTestGeolocation(String testGeolocation) {
        this.testGeolocation = testGeolocation;
        return this;
    }

    @KeepForSdk
    public Builder() {
    }
  }
}
