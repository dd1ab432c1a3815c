/*
 * Serializable summary of one recent post, holding a subject, thread id, author and two time
 * fields, all strings with plain accessors.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TLastPost implements Serializable {
	private String subject;
	private String tid;
	private String author;
	private String dateline;
	/**
	 * Separate from dateline; it keeps its snake_case name so it binds to a key of the same
	 * spelling without an annotation, and its accessors are getDateline_str and setDateline_str.
	 */
	private String dateline_str;

	public String getAuthor() {
		return author;
	}

	public String getDateline() {
		return dateline;
	}

	public String getDateline_str() {
		return dateline_str;
	}

	public String getSubject() {
		return subject;
	}

	public String getTid() {
		return tid;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setDateline_str(String dateline_str) {
		this.dateline_str = dateline_str;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
