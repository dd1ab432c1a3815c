/*
 * Holds a thread type read from JSON (id, value, template, highlight) and a selected flag that the
 * app sets; id and value can also be overwritten in code after reading.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A thread type (category) of a forum.
 */
public class TTypes implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("value")
    private String value;
    @SerializedName("template")
    private String template;
    @SerializedName("highlight")
    private String highlight;
    /**
     * With no SerializedName, Gson uses the field's own name, so a "selected" key would be read
     * too; when it is absent the flag stays false until setSelected marks the type.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTemplate() {
        return template;
    }

    public String getHighlight() {
        return highlight;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
