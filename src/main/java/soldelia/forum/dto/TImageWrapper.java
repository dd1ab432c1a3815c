/*
 * Gson binding for a status-carrying response that maps the "images" JSON array to a list of
 * TImage and keeps the total count as an unparsed string.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TImageWrapper extends TStatusWrapper {
	@SerializedName("images")
	private ArrayList<TImage> image;
	private String total;

	public ArrayList<TImage> getImage() {
		return image;
	}

	public String getTotal() {
		return total;
	}

	public void setImage(ArrayList<TImage> image) {
		this.image = image;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
