/*
 * Gson binding for a status-carrying response that holds two lists read from JSON: suggested
 * forums and personalized threads.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class THomePersonalizedWrapper extends TStatusWrapper {
	@SerializedName("suggest_forums")
	private ArrayList<TForum> suggestForums;
	/**
	 * Gson leaves this list null when the key is absent, so callers should check for null before
	 * iterating, as with suggestForums.
	 */
	@SerializedName("list_personalized_threads")
	private ArrayList<TThread> threads;

	public ArrayList<TForum> getSuggestForums() {
		return suggestForums;
	}

	public ArrayList<TThread> getThreads() {
		return threads;
	}

	public void setSuggestForums(ArrayList<TForum> suggestForums) {
		this.suggestForums = suggestForums;
	}

	public void setThreads(ArrayList<TThread> threads) {
		this.threads = threads;
	}
}
