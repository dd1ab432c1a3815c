/*
 * Root of the parsed audience JSON: Gson maps the Profile key here, and the LotameProfile beneath
 * it holds the audiences.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LotameAudienceWrapper implements Serializable
{
    @SerializedName("Profile")
    private LotameProfile profile;

    public LotameProfile getProfile() {
        return profile;
    }

    public void setProfile(LotameProfile profile) {
        this.profile = profile;
    }
}
