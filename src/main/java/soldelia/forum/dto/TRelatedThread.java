/*
 * Gson fills tid and subject from the keys of the same names, with the thread id kept as a string.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A thread related to a video.
 */
public class TRelatedThread implements Serializable {
    @SerializedName("tid")
    private String tid;
    @SerializedName("subject")
    private String subject;
}
