/*
 * Holds ad rules as two lists: deprecated ranges, and specifics read from the JSON key specific.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Ad Rules
 */
public class TRules implements Serializable
{
	@Deprecated
	private ArrayList<TRange> ranges = new ArrayList<>();
	@SerializedName("specific")
	private ArrayList<TSpecific> specifics = new ArrayList<>();

	@Deprecated
	public void addRange(TRange range)
	{
		// Both lists start empty but can become null through setRanges(null) or a JSON null, so
		// the list is created on demand here.
		if(ranges == null)
		{
			ranges = new ArrayList<>();
		}

		ranges.add(range);
	}

	public void addSpecific(TSpecific specific)
	{
		// Same on-demand creation as addRange, for specifics.
		if(specifics == null)
		{
			specifics = new ArrayList<>();
		}

		specifics.add(specific);
	}

	@Deprecated
	public ArrayList<TRange> getRanges()
	{
		return ranges;
	}

	public ArrayList<TSpecific> getSpecifics()
	{
		return specifics;
	}

	@Deprecated
	public void setRanges(ArrayList<TRange> range)
	{
		this.ranges = range;
	}

	public void setSpecifics(ArrayList<TSpecific> specific)
	{
		this.specifics = specific;
	}
}
