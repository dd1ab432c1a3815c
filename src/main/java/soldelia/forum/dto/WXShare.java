/*
 * Bundles a version, an action and a WXParam under the keys "version", "action" and "param"; it is
 * built either in code through the full constructor or by Gson through the empty one.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A share to WeChat: app version, action and its parameters.
 */
public class WXShare implements Serializable {
    /**
     * No getter reads version back; only the constructor or Gson sets it.
     */
    @SerializedName("version")
    private String version;
    @SerializedName("action")
    private String action;
    @SerializedName("param")
    private WXParam param;

    public WXShare() {
    }

    public WXShare(String version, String action, WXParam param) {
        this.version = version;
        this.action = action;
        this.param = param;
    }

    public String getAction() {
        return action;
    }

    public WXParam getParam() {
        return param;
    }

}
