/*
 * Describes one ad log record: app and device identifiers, plus the title, source, unit and other
 * details of an ad. Callers fill a Builder through chained setters. build checks the required ad
 * fields, supplies defaults for identity fields left null, and passes the Builder to the
 * constructor, which copies every field across. After construction, the plain getters and setters
 * read and change the record directly.
 */
package soldelia.forum.dto;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Serializable;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.NWUuidManager;

/**
 * All fields are Strings, and the class is Serializable, so an instance can be written out whole
 * by Java serialization.
 */
public class AdDataLog implements Serializable
{
    private String mid;
    private String nwtc;
    private String product;
    private String platform;
    private String appVersion;
    private String appBuildCode;
    private String fid;
    private String gid;
    private String floor;
    private String ref;
    /**
     * click, ref, floor, fid, gid and timestamp get no default in build; they stay null unless the
     * caller sets them.
     */
    private String click;
    private String timestamp;

    private String adInfoType;
    private String adInfoTitle;
    private String adInfoContent;
    private String adInfoAdvertiser;
    private String adInfoActionButton;
    private String adInfoCoverUrl;
    private String adInfoLogoUrl;
    private String adInfoAdUnitId;
    private String adInfoAdSource;





    /**
     * Copies field by field without checks, so calling it directly with a Builder skips the rules
     * in build. Through build, adInfoTitle, adInfoAdSource and adInfoAdUnitId are non-null, and
     * mid, nwtc, appVersion, appBuildCode, product and platform have had their defaults applied.
     */
    public AdDataLog(@NonNull Builder builder) {
        mid = builder.mid;
        platform = builder.platform;
        appVersion = builder.appVersion;
        appBuildCode = builder.appBuildCode;
        floor = builder.floor;
        timestamp = builder.timestamp;
        click = builder.click;
        fid = builder.fid;
        gid = builder.gid;
        nwtc = builder.nwtc;
        product = builder.product;
        ref = builder.ref;


        adInfoType = builder.adInfoType;
        adInfoTitle = builder.adInfoTitle;
        adInfoContent = builder.adInfoContent;
        adInfoAdvertiser = builder.adInfoAdvertiser;
        adInfoActionButton = builder.adInfoActionButton;
        adInfoCoverUrl = builder.adInfoCoverUrl;
        adInfoLogoUrl = builder.adInfoLogoUrl;
        adInfoAdUnitId = builder.adInfoAdUnitId;
        adInfoAdSource = builder.adInfoAdSource;
    }

    /**
     * Getters return stored values as they are, including null for fields never set.
     */
    public String getAdInfoActionButton() {
        return adInfoActionButton;
    }

    public String getAdInfoAdSource() {
        return adInfoAdSource;
    }

    public String getAdInfoAdUnitId() {
        return adInfoAdUnitId;
    }

    public String getAdInfoAdvertiser() {
        return adInfoAdvertiser;
    }

    public String getAdInfoContent() {
        return adInfoContent;
    }

    public String getAdInfoCoverUrl() {
        return adInfoCoverUrl;
    }

    public String getAdInfoLogoUrl() {
        return adInfoLogoUrl;
    }

    public String getAdInfoTitle() {
        return adInfoTitle;
    }

    public String getAdInfoType() {
        return adInfoType;
    }

    public String getAppBuildCode() {
        return appBuildCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getClick() {
        return click;
    }

    public String getFid() {
        return fid;
    }

    public String getFloor() {
        return floor;
    }

    public String getGid() {
        return gid;
    }

    public String getMid() {
        return mid;
    }

    public String getNwtc() {
        return nwtc;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProduct() {
        return product;
    }

    public String getRef() {
        return ref;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Setters write straight to the record with no checks, so they can put null back into
     * adInfoTitle, adInfoAdSource or adInfoAdUnitId after build required them.
     */
    public void setAdInfoActionButton(String adInfoActionButton) {
        this.adInfoActionButton = adInfoActionButton;
    }

    public void setAdInfoAdSource(String adInfoAdSource) {
        this.adInfoAdSource = adInfoAdSource;
    }

    public void setAdInfoAdUnitId(String adInfoAdUnitId) {
        this.adInfoAdUnitId = adInfoAdUnitId;
    }

    public void setAdInfoAdvertiser(String adInfoAdvertiser) {
        this.adInfoAdvertiser = adInfoAdvertiser;
    }

    public void setAdInfoContent(String adInfoContent) {
        this.adInfoContent = adInfoContent;
    }

    public void setAdInfoCoverUrl(String adInfoCoverUrl) {
        this.adInfoCoverUrl = adInfoCoverUrl;
    }

    public void setAdInfoLogoUrl(String adInfoLogoUrl) {
        this.adInfoLogoUrl = adInfoLogoUrl;
    }

    public void setAdInfoTitle(String adInfoTitle) {
        this.adInfoTitle = adInfoTitle;
    }

    public void setAdInfoType(String adInfoType) {
        this.adInfoType = adInfoType;
    }

    public void setAppBuildCode(String appBuildCode) {
        this.appBuildCode = appBuildCode;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setNwtc(String nwtc) {
        this.nwtc = nwtc;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Collects values before build. Every setter returns the same Builder so calls can be chained,
     * and nothing is checked until build.
     */
    public static class Builder {
        private String mid;
        private String nwtc;
        private String product;
        private String platform;
        private String appVersion;
        private String appBuildCode;
        private String fid;
        private String gid;
        private String floor;
        private String ref;
        private String click;
        private String timestamp;

        private String adInfoType;
        private String adInfoTitle;
        private String adInfoContent;
        private String adInfoAdvertiser;
        private String adInfoActionButton;
        private String adInfoCoverUrl;
        private String adInfoLogoUrl;
        private String adInfoAdUnitId;
        private String adInfoAdSource;


        public Builder() {}

        /**
         * Validates, fills defaults into the Builder's own fields, then constructs. Because the
         * defaults are written into the Builder, a second build on the same Builder reuses the
         * mid, nwtc and other values filled the first time.
         */
        public AdDataLog build() {
            Context context = BaseApplication.getAppContext();
            // Throws IllegalArgumentException when the application context is unavailable or any
            // of these three ad fields is null. Other ad fields, such as adInfoType, may stay
            // null.
            if (context == null
                    || adInfoTitle == null
                    || adInfoAdSource == null
                    || adInfoAdUnitId == null)
                throw new IllegalArgumentException("Parameters should be set");

            // Each default below applies only to a null field; an empty string set by the caller
            // is kept.
            if (mid == null)
                mid = NWUuidManager.getUUID(context);

            // Takes whatever CookieManager returns for the cookie named nwtc, null included, since
            // no further check follows.
            if (nwtc == null)
                nwtc = CookieManager.getInstance().getCookie("nwtc");

            if (appVersion == null)
                appVersion = IConstant.APP_VERSION;

            // APP_BUILD_CODE is turned into text with String.valueOf to fit the String field.
            if (appBuildCode == null)
                appBuildCode = String.valueOf(IConstant.APP_BUILD_CODE);

            // Set to u when AppUtil.isUwantsApp() returns true, otherwise d.
            if (product == null)
                product = AppUtil.isUwantsApp() ? "u" : "d";

            // Defaults to a unless the caller set a platform.
            if (platform == null)
                platform = "a";

            // Passes this Builder to the constructor, which copies each field, so later changes to
            // the Builder do not reach the built record.
            return new AdDataLog(this);
        }

        public Builder setAdInfoActionButton(String adInfoActionButton) {
            this.adInfoActionButton = adInfoActionButton;
            return this;
        }

        /**
         * Setting adInfoAdSource to null, or never setting it, makes build throw.
         */
        public Builder setAdInfoAdSource(String adInfoAdSource) {
            this.adInfoAdSource = adInfoAdSource;
            return this;
        }

        public Builder setAdInfoAdUnitId(String adInfoAdUnitId) {
            this.adInfoAdUnitId = adInfoAdUnitId;
            return this;
        }

        public Builder setAdInfoAdvertiser(String adInfoAdvertiser) {
            this.adInfoAdvertiser = adInfoAdvertiser;
            return this;
        }

        public Builder setAdInfoContent(String adInfoContent) {
            this.adInfoContent = adInfoContent;
            return this;
        }

        public Builder setAdInfoCoverUrl(String adInfoCoverUrl) {
            this.adInfoCoverUrl = adInfoCoverUrl;
            return this;
        }

        public Builder setAdInfoLogoUrl(String adInfoLogoUrl) {
            this.adInfoLogoUrl = adInfoLogoUrl;
            return this;
        }

        public Builder setAdInfoTitle(String adInfoTitle) {
            this.adInfoTitle = adInfoTitle;
            return this;
        }

        public Builder setAdInfoType(String adInfoType) {
            this.adInfoType = adInfoType;
            return this;
        }

        public Builder setAppBuildCode(String appBuildCode) {
            this.appBuildCode = appBuildCode;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setClick(String click) {
            this.click = click;
            return this;
        }

        public Builder setFid(String fid) {
            this.fid = fid;
            return this;
        }

        public Builder setFloor(String floor) {
            this.floor = floor;
            return this;
        }

        public Builder setGid(String gid) {
            this.gid = gid;
            return this;
        }

        public Builder setMid(String mid) {
            this.mid = mid;
            return this;
        }

        public Builder setNwtc(String nwtc) {
            this.nwtc = nwtc;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setProduct(String product) {
            this.product = product;
            return this;
        }

        public Builder setRef(String ref) {
            this.ref = ref;
            return this;
        }

        /**
         * Like click and ref, timestamp is never filled by build, so leaving it out gives a record
         * with a null timestamp.
         */
        public Builder setTimestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}
