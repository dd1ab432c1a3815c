/*
 * Carries the latest-feed threads from the "latest_feeds" key plus counters for the feed and its
 * random inserts, with every counter kept as a string.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class THomeLatestFeedWrapper extends TStatusWrapper
{
    /**
     * Has no annotation, so it is read from a "count" key; like the two random-feed counters, it
     * must be parsed before any arithmetic.
     */
    private String count;

    @SerializedName("random_feeds_inserted")
    private String randomFeedsInserted;

    @SerializedName("latest_feeds")
    private ArrayList<TThread> threads;

    @SerializedName("total_random_feeds")
    private String totalRandomFeeds;

    public String getCount() {
        return count;
    }

    public String getRandomFeedsInserted() {
        return randomFeedsInserted;
    }

    public ArrayList<TThread> getThreads() {
        return threads;
    }

    public String getTotalRandomFeeds() {
        return totalRandomFeeds;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setRandomFeedsInserted(String randomFeedsInserted) {
        this.randomFeedsInserted = randomFeedsInserted;
    }

    public void setThreads(ArrayList<TThread> threads) {
        this.threads = threads;
    }

    public void setTotalRandomFeeds(String totalRandomFeeds) {
        this.totalRandomFeeds = totalRandomFeeds;
    }
}
