package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Post search result. Annotated fields map snake_case keys, while from, page, returned and to take
 * keys from their field names. All counts are strings.
 */
public class TSearchPosts implements Serializable {
	/**
	 * Bound to "page_size". It is a string, so parse it before use.
	 */
	@SerializedName("page_size")
	private String pageSize;
	/**
	 * Bound to "real_total", the same key TSearch uses for readTotal.
	 */
	@SerializedName("real_total")
	private String realTotal;
	@SerializedName("split_keywords")
	private ArrayList<String> splitKeywords;
	/**
	 * Null when the response has no "posts" key.
	 */
	@SerializedName("posts")
	private ArrayList<TPost> posts;
	/**
	 * "thread" here is a single TThread, unlike TSearch, where "threads" is a list.
	 */
	@SerializedName("thread")
	private TThread threadInfo;

	private String from;
	private String page;
	private String returned;
	private String to;

	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @return the page
	 */
	public String getPage() {
		return page;
	}

	/**
	 * @return the pageSize
	 */
	public String getPageSize() {
		return pageSize;
	}

	/**
	 * @return the posts
	 */
	public ArrayList<TPost> getPosts() {
		return posts;
	}

	/**
	 * @return the realTotal
	 */
	public String getRealTotal() {
		return realTotal;
	}

	/**
	 * @return the returned
	 */
	public String getReturned() {
		return returned;
	}

	/**
	 * @return the splitKeywords
	 */
	public ArrayList<String> getSplitKeywords() {
		return splitKeywords;
	}

	/**
	 * @return the threadInfo
	 */
	public TThread getThreadInfo() {
		return threadInfo;
	}

	/**
	 * @return the to
	 */
	public String getTo() {
		return to;
	}

	/**
	 * @param from
	 *            the from to set
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(String page) {
		this.page = page;
	}

	/**
	 * @param pageSize
	 *            the pageSize to set
	 */
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * @param posts
	 *            the posts to set
	 */
	public void setPosts(ArrayList<TPost> posts) {
		this.posts = posts;
	}

	/**
	 * @param realTotal
	 *            the realTotal to set
	 */
	public void setRealTotal(String realTotal) {
		this.realTotal = realTotal;
	}

	/**
	 * @param returned
	 *            the returned to set
	 */
	public void setReturned(String returned) {
		this.returned = returned;
	}

	/**
	 * @param splitKeywords
	 *            the splitKeywords to set
	 */
	public void setSplitKeywords(ArrayList<String> splitKeywords) {
		this.splitKeywords = splitKeywords;
	}

	/**
	 * @param threadInfo
	 *            the threadInfo to set
	 */
	public void setThreadInfo(TThread threadInfo) {
		this.threadInfo = threadInfo;
	}

	/**
	 * @param to
	 *            the to to set
	 */
	public void setTo(String to) {
		this.to = to;
	}
}
