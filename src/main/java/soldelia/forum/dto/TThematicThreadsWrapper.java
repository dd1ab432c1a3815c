/*
 * Gson-mapped response that adds a section name, a description and the section's list of TThread
 * items to TStatusWrapper. Every field stays null when its key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TThematicThreadsWrapper extends TStatusWrapper {
	@SerializedName("section_name")
	private String sectionName = null;
	private String description = null;
	@SerializedName("list_thematic_threads")
	private ArrayList<TThread> threads = null;

	public String getDescription() {
		return description;
	}

	public String getSectionName() {
		return sectionName;
	}

	public ArrayList<TThread> getThreads() {
		return threads;
	}

	public void setDescription(String argDescription) {
		this.description = argDescription;
	}

	public void setSectionName(String argSectionName) {
		this.sectionName = argSectionName;
	}

	public void setThreads(ArrayList<TThread> argThreads) {
		this.threads = argThreads;
	}
}
