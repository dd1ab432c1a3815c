/*
 * Gson model that extends TStatusWrapper with an achievement summary. It holds a completion
 * percentage and counts of achievements in progress and completed, all as strings, plus the list
 * of TAchievement entries. Each field has a getter and setter.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TAchievementWrapper extends TStatusWrapper{


    /**
     * The field keeps its underscored JSON name, so its accessors are getCompleted_percentage and
     * setCompleted_percentage.
     */
    @SerializedName("completed_percentage")
    private String completed_percentage;
    @SerializedName("progressing_achievement_count")
    private String progressingAchievementCount;
    @SerializedName("completed_achievement_count")
    private String completedAchievementCount;
    /**
     * The list is null when "list_achievements" is absent from the JSON.
     */
    @SerializedName("list_achievements")
    private ArrayList<TAchievement> listAchievements;

    public String getCompletedAchievementCount() {
        return completedAchievementCount;
    }

    public String getCompleted_percentage() {
        return completed_percentage;
    }

    public ArrayList<TAchievement> getListAchievements() {
        return listAchievements;
    }

    public String getProgressingAchievementCount() {
        return progressingAchievementCount;
    }

    public void setCompletedAchievementCount(String completedAchievementCount) {
        this.completedAchievementCount = completedAchievementCount;
    }

    public void setCompleted_percentage(String completed_percentage) {
        this.completed_percentage = completed_percentage;
    }

    public void setListAchievements(ArrayList<TAchievement> listAchievements) {
        this.listAchievements = listAchievements;
    }

    public void setProgressingAchievementCount(String progressingAchievementCount) {
        this.progressingAchievementCount = progressingAchievementCount;
    }

}
