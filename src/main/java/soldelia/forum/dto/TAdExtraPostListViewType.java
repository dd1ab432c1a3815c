/*
 * Gson reads the three weights as floats, and a key missing from the JSON leaves its weight at
 * 0.0. Nothing here scales them, so their sum is whatever the server sent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Weights of the three native ad layouts in the post list.
 */
public class TAdExtraPostListViewType implements Serializable {
    @SerializedName("title_only")
    private float titleOnly;
    @SerializedName("title_summary")
    private float titleSummary;
    @SerializedName("title_quote")
    private float titleQuote;

    public float getTitleOnly() {
        return titleOnly;
    }

    public float getTitleSummary() {
        return titleSummary;
    }

    public float getTitleQuote() {
        return titleQuote;
    }

}
