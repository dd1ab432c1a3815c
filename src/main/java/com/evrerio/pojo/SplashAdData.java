/*
 * A serializable holder for one splash ad's image, click, landing-page, caching, expiry and
 * countdown values, exposed through plain getters and setters. VponSplashAd reads it from the
 * splash cache, uses the image URL for display and expireTime for the expiry check. toString
 * builds a short tagged summary for logging.
 */
package com.evrerio.pojo;

import java.io.Serializable;

import unnamed.ForumHelper;

public class SplashAdData implements Serializable {
    public String clickUrl;
    public String landingPageUrl;
    /**
     * Defaults to false, so caching must be enabled explicitly.
     */
    public boolean allowCache = false;
    public String imageUrl = "";
    public String clickAction = "0";
    /**
     * Boxed Long: VponSplashAd unboxes it with longValue(), so a null set through setExpireTime
     * would throw there, while the default Long.MAX_VALUE means an entry is never treated as
     * expired.
     */
    public Long expireTime = Long.MAX_VALUE;
    /**
     * Default countdown of 3 seconds.
     */
    public int countDownSecond = 3;

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public String getClickAction() {
        return this.clickAction;
    }

    public boolean isAllowCache() {
        return this.allowCache;
    }

    public Long getExpireTime() {
        return this.expireTime;
    }

    public int getCountDownSecond() {
        return this.countDownSecond;
    }

    public String getLandingPageUrl() {
        return this.landingPageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public void setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public void setCountDownSecond(int countDownSecond) {
        this.countDownSecond = countDownSecond;
    }

    public void setLandingPageUrl(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
    }

    @Override
    public String toString() {
        // The summary prints the fields under short keys, each appended after its label in order;
        // landingPageUrl is not part of it.
        StringBuilder sb = ForumHelper.newBuilderFromString("PelvarixSplashAdData@[u: ");
        sb.append(this.imageUrl);
        sb.append(", clk_u: ");
        sb.append(this.clickUrl);
        sb.append(", clk_a: ");
        sb.append(this.clickAction);
        sb.append(", ex: ");
        sb.append(this.expireTime);
        sb.append(", cd: ");
        sb.append(this.countDownSecond);
        sb.append(", ca: ");
        sb.append(this.allowCache);
        sb.append(", Imp_u: ");
        sb.append(this.imageUrl);
        return sb.toString();
    }
}
