/*
 * Gson binding for a status-carrying response; the "list_news" JSON array is read into a list of
 * thread objects.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class THomeNewsWrapper extends TStatusWrapper {
	@SerializedName("list_news")
	private ArrayList<TThread> threads;

	public ArrayList<TThread> getThreads() {
		return threads;
	}

	public void setThreads(ArrayList<TThread> threads) {
		this.threads = threads;
	}
}
