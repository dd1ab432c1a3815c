/*
 * Gson binding for a status-carrying response whose "list_latest_thread" key holds a single
 * TThreadList object rather than a plain array.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TLatestThreadWrapper extends TStatusWrapper {
	@SerializedName("list_latest_thread")
	private TThreadList threadList;

	public TThreadList getThreadList() {
		return threadList;
	}

	public void setThreadList(TThreadList threadList) {
		this.threadList = threadList;
	}
}
