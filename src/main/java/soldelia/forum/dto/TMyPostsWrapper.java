/*
 * Extends TStatusWrapper with the my_posts key, parsed by Gson into a TMyThread page; null when
 * the key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TMyPostsWrapper extends TStatusWrapper {

    @SerializedName("my_posts")
    private TMyThread myPosts;

    public TMyThread getMyPosts() {
        return myPosts;
    }

    public void setMyPosts(TMyThread myPosts) {
        this.myPosts = myPosts;
    }
}
