/*
 * Groups two TTrackingUrlItem entries, read from the general_log and unified_profile keys, each
 * with its own dev and prod strings.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TTrackingUrl implements Serializable
{
    /**
     * Either item is null when its key is missing, so check it before reading dev or prod.
     */
    @SerializedName("general_log")
    private TTrackingUrlItem generalLog;
    @SerializedName("unified_profile")
    private TTrackingUrlItem unifiedProfile;

    public TTrackingUrlItem getGeneralLog()
    {
        return generalLog;
    }

    public TTrackingUrlItem getUnifiedProfile()
    {
        return unifiedProfile;
    }

    public void setGeneralLog(TTrackingUrlItem generalLog)
    {
        this.generalLog = generalLog;
    }

    public void setUnifiedProfile(TTrackingUrlItem unifiedProfile)
    {
        this.unifiedProfile = unifiedProfile;
    }
}
