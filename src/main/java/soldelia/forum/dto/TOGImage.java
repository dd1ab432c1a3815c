/*
 * Built either by Gson from "url" and "img_url" or in code through the constructor. The fields
 * have no setters, so once made a preview's pair of links stays fixed.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The preview image of a link in a post.
 */
public class TOGImage implements Serializable {
    @SerializedName("url")
    private String url;
    @SerializedName("img_url")
    private String imgUrl;

    public TOGImage(String url, String imgUrl) {
        this.url = url;
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

}
