package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No no-argument constructor is declared, so the three-argument one is the only constructor.
 */
public class TSocialMedia implements Serializable {
	private String type;
	private String url;

	/**
	 * Bound to "icon_url". The constructor's iconUrl argument fills the same field.
	 */
	@SerializedName("icon_url")
	private String iconUrl;
	@SerializedName("deep_link")
	private String deepLink;

	/**
	 * deepLink is not set here and stays null until setDeepLink.
	 */
	public TSocialMedia(String type, String url, String iconUrl) {
		this.type = type;
		this.url = url;
		this.iconUrl = iconUrl;
	}

	/**
	 * @return the deepLink
	 */
	public String getDeepLink() {
		return deepLink;
	}

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param deepLink
	 *            the deepLink to set
	 */
	public void setDeepLink(String deepLink) {
		this.deepLink = deepLink;
	}

	/**
	 * @param iconUrl
	 *            the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
