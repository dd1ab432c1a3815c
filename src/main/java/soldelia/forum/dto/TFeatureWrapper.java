/*
 * Status response carrying four independent lists, each mapped from its own JSON key: A/B test
 * entries, TFeature items, TFeatureRating entries and TReminderItem reminders. None is
 * initialized, so any list whose key is absent from the response comes back null and callers must
 * check before iterating.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TFeatureWrapper extends TStatusWrapper {
    /**
     * A singular field name for a list; it still holds the whole list of TFeatureABTest entries
     * from the response.
     */
    @SerializedName("feature_ab_test")
    private ArrayList<TFeatureABTest> featureABTest;

    @SerializedName("feature_list")
    private ArrayList<TFeature> featureList;

    @SerializedName("feature_rating_list")
    private ArrayList<TFeatureRating> featureRatingList;

    @SerializedName("reminder_list")
    private ArrayList<TReminderItem> reminderList;


    public ArrayList<TFeatureABTest> getFeatureABTest() {
        return featureABTest;
    }

    public ArrayList<TFeature> getFeatureList() {
        return featureList;
    }

    public ArrayList<TFeatureRating> getFeatureRatingList() {
        return featureRatingList;
    }

    public ArrayList<TReminderItem> getReminderList() {
        return reminderList;
    }

    public void setFeatureABTest(ArrayList<TFeatureABTest> featureABTest) {
        this.featureABTest = featureABTest;
    }

    public void setFeatureList(ArrayList<TFeature> featureList) {
        this.featureList = featureList;
    }

    public void setFeatureRatingList(ArrayList<TFeatureRating> featureRatingList) {
        this.featureRatingList = featureRatingList;
    }

    public void setReminderList(ArrayList<TReminderItem> reminderList) {
        this.reminderList = reminderList;
    }
}
