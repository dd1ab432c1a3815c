/*
 * Describes one specific ad rule: priority, indexes and floors as strings, plus ads from the JSON
 * key ad and child ads from child_ad.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ad Rules
 */
public class TSpecific implements Serializable
{
	/**
	 * The string fields default to empty strings, while both ad lists default to null.
	 */
	private String priority = "";
	private String indexes = "";
	@SerializedName("ad")
	private ArrayList<TAd> tads = null;
	private String floors = "";
	@SerializedName("child_ad")
	private ArrayList<TAd> childAds = null;

	/**
	 * Creates the ad list on the first add, because tads starts null.
	 */
	public void addAd(TAd ad)
	{
		if(tads == null)
		{
			tads = new ArrayList<>();
		}

		tads.add(ad);
	}

	public ArrayList<TAd> getChildAds()
	{
		return childAds;
	}

	public String getFloors()
	{
		return floors;
	}

	public String getIndexes()
	{
		return indexes;
	}

	public String getPriority()
	{
		return priority;
	}

	public ArrayList<TAd> getTads()
	{
		return tads;
	}

	public void setChildAds(ArrayList<TAd> ad)
	{
		this.childAds = ad;
	}

	public void setFloors(String s)
	{
		this.floors = s;
	}

	public void setIndexes(String s)
	{
		this.indexes = s;
	}

	public void setPriority(String s)
	{
		this.priority = s;
	}

	public void setTads(ArrayList<TAd> tAdArray)
	{
		this.tads = tAdArray;
	}

	/**
	 * Prints priority, indexes and floors separated by tabs but leaves out both ad lists; for
	 * example, a priority of 1 gives "Class: Specific \tpriority=1\t" followed by the other two
	 * fields.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("Class: Specific ")
				.append("\t")
				.append("priority=").append(priority)
				.append("\t")
				.append("indexes=").append(indexes)
				.append("\t")
				.append("floors=").append(floors)
				.append("\t");

		return sb.toString();
	}
}
