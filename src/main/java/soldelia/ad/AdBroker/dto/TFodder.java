/*
 * Holds one creative entry of an ad-server reply, filled by Gson from JSON. The resource_url and
 * link_to keys are bound through SerializedName, and the others match field names. Missing keys
 * leave strings null, numbers zero and cover false.
 */
package soldelia.ad.AdBroker.dto;

import com.google.gson.annotations.SerializedName;

public class TFodder
{
	private int height;
	@SerializedName("link_to")
	private String linkTo;
	@SerializedName("resource_url")
	private String resourceUrl;
	private String type;
	private int width;
	private boolean cover;

	public int getHeight() {
		return height;
	}

	public String getLinkTo() {
		return linkTo;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public boolean isCover() {
		return cover;
	}

	public void setCover(boolean cover) {
		this.cover = cover;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLinkTo(String linkTo) {
		this.linkTo = linkTo;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
