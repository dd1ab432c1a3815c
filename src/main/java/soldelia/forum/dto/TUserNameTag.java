/*
 * Holds a tagged user: Gson fills all four fields from JSON, while the constructor builds a tag in
 * code from only an id and a name.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A user that a post tags.
 */
public class TUserNameTag implements Serializable {
    @SerializedName("uid")
    private String uid;
    @SerializedName("username")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    /**
     * The "is_vip" value stays a string and is not parsed into a boolean; getIsVip returns it as
     * the JSON gave it.
     */
    @SerializedName("is_vip")
    private String isVip;

    /**
     * A tag built here has no avatar and no VIP value: both stay null.
     */
    public TUserNameTag(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIsVip() {
        return isVip;
    }

}
