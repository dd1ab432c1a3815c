/*
 * Serializable style holder wrapping one TTabImage, which stays null unless the constructor or
 * setter supplies it.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TStyle implements Serializable {
	private TTabImage image;

	public TStyle () {}

	public TTabImage getImage() {
		return image;
	}

	public void setImage(TTabImage image) {
		this.image = image;
	}

	public TStyle (TTabImage image) {
		super();
		this.image = image;
	}



}
