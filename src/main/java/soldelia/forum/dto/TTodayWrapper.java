/*
 * Extends TStatusWrapper with today_list, a plain array of threads with no paging fields, unlike
 * TThreadList. It is null when the key is missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TTodayWrapper extends TStatusWrapper {

    @SerializedName("today_list")
    private ArrayList<TThread> todayList;

    public ArrayList<TThread> getTodayList() {
        return todayList;
    }

    public void setTodayList(ArrayList<TThread> todayList) {
        this.todayList = todayList;
    }
}
