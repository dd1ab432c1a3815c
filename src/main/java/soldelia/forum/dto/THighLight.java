/*
 * Gson fills color_code and weight as strings from the keys of the same names. The setters let
 * code change a title's highlight after parsing, and nothing here checks the color text.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * How a thread title is highlighted.
 */
public class THighLight implements Serializable {
    @SerializedName("color_code")
    private String color_code;
    @SerializedName("weight")
    private String weight;

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

}
