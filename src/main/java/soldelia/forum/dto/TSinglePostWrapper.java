/*
 * Status response that carries a single post, null until set.
 */
package soldelia.forum.dto;

public class TSinglePostWrapper extends TStatusWrapper {
    private TPost post;

    public TPost getPost() {
		return post;
	}

    public void setPost(TPost post) {
		this.post = post;
	}
}
