/*
 * Serializable paging and context block for a listing response, holding range bounds, totals, the
 * current page, favorite and moderator flags, navigation data and whether a reason is required.
 * Every value except navigation is a string as received, so numeric and flag fields need parsing
 * before arithmetic or tests. Only "real_total" and "reason_required" are mapped by annotation;
 * the other fields bind by matching names.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TInfo implements Serializable {
	private String to;
	private String total;
	private String from;
	private String returned;
	private String page;
	/**
	 * Both flags are strings, so a caller tests them by comparing text rather than as booleans;
	 * null means the key was absent.
	 */
	private String isfav;
	private String ismoderator;
	private TNavigation navigation;
	/**
	 * total and realTotal are independent fields, and nothing here keeps the two counts equal.
	 */
	@SerializedName("real_total")
	private String realTotal;
	@SerializedName("reason_required")
	private String reasonRequired;

	public String getFrom() {
		return from;
	}

	public String getIsfav() {
		return isfav;
	}

	public String getIsmoderator() {
		return ismoderator;
	}

	public TNavigation getNavigation() {
		return navigation;
	}

	public String getPage() {
		return page;
	}
	public String getRealTotal() {
		return realTotal;
	}
	public String getReasonRequired() {
		return reasonRequired;
	}

	public String getReturned() {
		return returned;
	}

	public String getTo() {
		return to;
	}

	public String getTotal() {
		return total;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setIsfav(String isfav) {
		this.isfav = isfav;
	}

	public void setIsmoderator(String ismoderator) {
		this.ismoderator = ismoderator;
	}

	public void setNavigation(TNavigation navigation) {
		this.navigation = navigation;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setRealTotal(String realTotal) {
		this.realTotal = realTotal;
	}

	public void setReasonRequired(String reasonRequired) {
		this.reasonRequired = reasonRequired;
	}

	public void setReturned(String returned) {
		this.returned = returned;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
