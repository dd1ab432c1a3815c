/*
 * Carries the text and image fields of a native ad as Gson maps them from JSON. The keys
 * cover_image_url, cta_color, icon_url and landing_url are bound through SerializedName, and the
 * rest match field names. Keys absent from the JSON leave their fields null. Implementing
 * Serializable lets an instance travel through Java serialization, such as an Android Intent
 * extra.
 */
package soldelia.ad.AdBroker.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TNativeAd implements Serializable
{
	private String advertiser;
	private String body;
	@SerializedName("cover_image_url")
	private String coverImageUrl;
	private String cta;
	/**
	 * Kept exactly as the JSON string; no colour parsing is done here.
	 */
	@SerializedName("cta_color")
	private String ctaColor;
	@SerializedName("icon_url")
	private String iconUrl;
	@SerializedName("landing_url")
	private String landingUrl;
	private String title;

	public String getAdvertiser() {
		return advertiser;
	}

	public String getBody() {
		return body;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public String getCta() {
		return cta;
	}

	public String getCtaColor() {
		return ctaColor;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setAdvertiser(String advertiser) {
		this.advertiser = advertiser;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public void setCta(String cta) {
		this.cta = cta;
	}

	public void setCtaColor(String ctaColor) {
		this.ctaColor = ctaColor;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
