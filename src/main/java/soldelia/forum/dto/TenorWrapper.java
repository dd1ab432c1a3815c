/*
 * Top-level search response: the result items plus a next string stored exactly as received.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TenorWrapper implements Serializable {
    private String next;
    /**
     * Stays null, not empty, when the response has no results key.
     */
    @SerializedName("results")
    private ArrayList<TenorItem> results;

    public String getNext() {
        return this.next;
    }

    public ArrayList<TenorItem> getResults() {
        return this.results;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setResults(ArrayList<TenorItem> results) {
        this.results = results;
    }
}
