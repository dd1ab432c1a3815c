/*
 * Serializable data holder for a home-page tab with five string fields, each read and written
 * through a plain getter and setter. No annotations are used, so any JSON mapping depends on keys
 * that match the field names exactly.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class THomepageTab implements Serializable {
	private String fid;
	private String name;
	/**
	 * Held as text; comparing two priorities as strings would put "10" before "9", so parse them
	 * before ordering.
	 */
	private String priority;
	private String thematic;
	private String type;


	public String getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}

	public String getPriority() {
		return priority;
	}

	public String getThematic() {
		return thematic;
	}

	public String getType() {
		return type;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setThematic(String thematic) {
		this.thematic = thematic;
	}

	public void setType(String type) {
		this.type = type;
	}
}
