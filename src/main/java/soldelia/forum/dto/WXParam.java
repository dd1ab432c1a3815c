/*
 * Carries one link under the JSON key "deep_linking_url"; the empty constructor lets Gson build
 * the object, and the other one builds it in code.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Parameters of a share to WeChat.
 */
public class WXParam implements Serializable {
    @SerializedName("deep_linking_url")
    private String deep_linking_url;

    public WXParam() {
    }

    public WXParam(String deep_linking_url) {
        this.deep_linking_url = deep_linking_url;
    }

    public String getDeep_linking_url() {
        return deep_linking_url;
    }

}
