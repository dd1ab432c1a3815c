/*
 * Extends TStatusWrapper with the list of THomepageTab read from homepage_tabs, and adds a
 * toString that prints that list.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TConfigHomepageTabsWrapper extends TStatusWrapper {
    @SerializedName("homepage_tabs")
    private ArrayList<THomepageTab> homepageTabs = new ArrayList<>();

    public ArrayList<THomepageTab> getHomepageTabs() {
        return homepageTabs;
    }

    public void setHomepageTabs(ArrayList<THomepageTab> homepageTabs) {
        this.homepageTabs = homepageTabs;
    }

    @Override
    public String toString() {
        return String.format("TConfigHomepageTabsWrapper{" +
                "homepageTabs=%s" +
                '}', homepageTabs);
    }
}
