/*
 * Gson response for a post listing: posts, their images and the owning thread, added to the status
 * fields inherited from TStatusWrapper.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TPostListWrapper extends TStatusWrapper {
    @SerializedName("images") private ArrayList<TImage> image;
    @SerializedName("posts") private ArrayList<TPost>   post;
    private TThread thread;

    // [Start] Getters and Setters
    public ArrayList<TImage> getImage() { return image; }
    public ArrayList<TPost> getPost() { return post; }
    public TThread getThread() { return thread; }
    public void setImage(ArrayList<TImage> image) { this.image = image; }
    public void setPost(ArrayList<TPost> post) { this.post = post; }
    public void setThread(TThread thread) { this.thread = thread; }
    // [End] Getters and Setters
}
