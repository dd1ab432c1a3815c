/*
 * Gson binding for a status-carrying response whose "live_list" JSON array becomes a list of plain
 * TThread objects, not TLiveTopic.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TLiveWrapper extends TStatusWrapper {
	@SerializedName("live_list")
	private ArrayList<TThread> liveList;

	public ArrayList<TThread> getLiveList() {
		return liveList;
	}

	public void setLiveList(ArrayList<TThread> liveList) {
		this.liveList = liveList;
	}
}
