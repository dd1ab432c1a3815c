/*
 * Models the top-level ad-server reply that Gson builds from the extracted JSON. Its fodder list
 * holds the creatives, and the splash loader treats a null or empty list as an internal error.
 * monitor_url is bound through SerializedName, and the remaining keys match field names. The whole
 * object is passed to no-fill tracking when the first creative lacks a resource URL.
 */
package soldelia.ad.AdBroker.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TResponse
{
	private String aver;
	private String cid;
	private String display;
	/**
	 * Null when the key is absent from the JSON, so callers check for null before calling size().
	 */
	private ArrayList<TFodder> fodder;
	private String loc;
	@SerializedName("monitor_url")
	private String monitorUrl;
	private String oid;
	private String ping;
	private String soid;

	public String getAver() {
		return aver;
	}

	public String getCid() {
		return cid;
	}

	public String getDisplay() {
		return display;
	}

	public ArrayList<TFodder> getFodder() {
		return fodder;
	}

	public String getLoc() {
		return loc;
	}

	public String getMonitorUrl() {
		return monitorUrl;
	}

	public String getOid() {
		return oid;
	}

	public String getPing() {
		return ping;
	}

	public String getSoid() {
		return soid;
	}

	public void setAver(String aver) {
		this.aver = aver;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public void setFodder(ArrayList<TFodder> fodder) {
		this.fodder = fodder;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public void setMonitorUrl(String monitorUrl) {
		this.monitorUrl = monitorUrl;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setPing(String ping) {
		this.ping = ping;
	}

	public void setSoid(String soid) {
		this.soid = soid;
	}
}
