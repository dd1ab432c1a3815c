/*
 * Extends TStatusWrapper; tid is null unless the JSON has "tid", so check the status first.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of createPost: the new thread id.
 */
public class TCreatePostWrapper extends TStatusWrapper {
    @SerializedName("tid")
    private String tid;

    public String getTid() {
        return tid;
    }

}
