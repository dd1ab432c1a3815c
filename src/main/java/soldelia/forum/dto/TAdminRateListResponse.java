package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Answer of getAdminRateList: the rating choices.
 */
public class TAdminRateListResponse extends TPhoneResponse {
    @SerializedName("rate_list")
    private ArrayList<TAdminRate> rateList;

    public ArrayList<TAdminRate> getRateList() {
        return rateList;
    }

}
