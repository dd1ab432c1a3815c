/*
 * Status response whose report categories Gson fills from the JSON key reportpost_category; the
 * list stays null when that key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TReportCategoryWrapper extends TStatusWrapper {
    /**
     * Maps the snake_case JSON key onto this differently named field.
     */
    @SerializedName("reportpost_category")
    private ArrayList<TReportCategory> reportCategorie;

    /**
     * @return the reportCategorie
     */
    public ArrayList<TReportCategory> getReportCategorie() {
        return reportCategorie;
    }

    /**
     * @param reportCategorie
     *            the reportCategorie to set
     */
    public void setReportCategorie(ArrayList<TReportCategory> reportCategorie) {
        this.reportCategorie = reportCategorie;
    }
}
