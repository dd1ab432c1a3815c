/*
 * Reads a status response that carries a list of TModRate entries under "ratelist", together with
 * "max", "min" and "maxratetoday" values. All of these values are kept as strings.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TModRateListWrapper extends TStatusWrapper
{

    /**
     * max and min come from keys of the same name; they are not parsed here or compared with each
     * other.
     */
    private String max;

    @SerializedName("maxratetoday")
    private String maxRateToday;

    private String min;

    @SerializedName("ratelist")
    private List<TModRate> rateList;

    public String getMax()
    {
        return max;
    }

    public String getMaxRateToday()
    {
        return maxRateToday;
    }

    public String getMin()
    {
        return min;
    }

    public List<TModRate> getRateList()
    {
        return rateList;
    }

    public void setMax(String max)
    {
        this.max = max;
    }

    public void setMaxRateToday(String maxRateToday)
    {
        this.maxRateToday = maxRateToday;
    }

    public void setMin(String min)
    {
        this.min = min;
    }

    public void setRateList(List<TModRate> rateList)
    {
        this.rateList = rateList;
    }

}
