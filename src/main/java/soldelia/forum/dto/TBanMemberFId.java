/*
 * Holds one fid and its end date texts as Gson reads them. All four values stay Strings, and
 * nothing here parses them into a date.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TBanMemberFId implements Serializable {
    /**
     * This field is public and has no annotation, so its JSON key is fid and code may also assign
     * it directly.
     */
    public String fid;
    /**
     * endDate is filled from end_datetime_str, while endDateGeneral and endDateShortened come from
     * two separate message keys. The three are set independently, and none is derived from
     * another.
     */
    @SerializedName("end_datetime_str")
    public String endDate;
    @SerializedName("end_datetime_message_general")
    private String endDateGeneral;
    @SerializedName("end_datetime_message_shortened")
    private String endDateShortened;

    public String getEndDate() {
        return endDate;
    }

    public String getEndDateGeneral() {
        return endDateGeneral;
    }

    public String getEndDateShortened() {
        return endDateShortened;
    }

    public String getFid() {
        return fid;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndDateGeneral(String endDateGeneral) {
        this.endDateGeneral = endDateGeneral;
    }

    public void setEndDateShortened(String endDateShortened) {
        this.endDateShortened = endDateShortened;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }
}
