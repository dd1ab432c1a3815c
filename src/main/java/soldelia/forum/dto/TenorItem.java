/*
 * One search result: an id, two title strings and a list of media entries.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TenorItem implements Serializable {
    /**
     * Filled from the h1_title key, while title maps by its own name, so the two may hold
     * different text.
     */
    @SerializedName("h1_title")
    private String h1Title;
    private String id;
    /**
     * Gson leaves this null when the key is absent, so callers reading a rendition must handle a
     * null or empty list.
     */
    private ArrayList<TenorItemMedia> media;
    private String title;

    public String getH1Title() {
        return this.h1Title;
    }

    public String getId() {
        return this.id;
    }

    public ArrayList<TenorItemMedia> getMedia() {
        return this.media;
    }

    public String getTitle() {
        return this.title;
    }

    public void setH1Title(String h1Title) {
        this.h1Title = h1Title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedia(ArrayList<TenorItemMedia> media) {
        this.media = media;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
