/*
 * Describes the thread type settings of a listing: limits and flags as strings mapped from
 * snake_case JSON keys, plus the list of TTypes entries.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TThreadTypes implements Serializable {

    /**
     * allow_multi, max_filter and max_multi arrive as strings. Nothing here converts them or
     * checks that a max value is a number.
     */
    @SerializedName("allow_multi")
    private String allowMulti;
    private String listable;
    @SerializedName("max_filter")
    private String maxFilter;
    @SerializedName("max_multi")
    private String maxMulti;
    private String prefix;
    private String required;
    private ArrayList<TTypes> types;

    /**
     * Gson uses this no-argument constructor, so types stays an empty list rather than null when
     * the types key is absent.
     */
    public TThreadTypes() {
        types = new ArrayList<>();
    }

    public String getAllowMulti() {
        return allowMulti;
    }

    public String getListable() {
        return listable;
    }

    public String getMaxFilter() {
        return maxFilter;
    }

    public String getMaxMulti() {
        return maxMulti;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getRequired() {
        return required;
    }

    public ArrayList<TTypes> getTypes() {
        return types;
    }

    public void setAllowMulti(String allowMulti) {
        this.allowMulti = allowMulti;
    }

    public void setListable(String listable) {
        this.listable = listable;
    }

    public void setMaxFilter(String maxFilter) {
        this.maxFilter = maxFilter;
    }

    public void setMaxMulti(String maxMulti) {
        this.maxMulti = maxMulti;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public void setTypes(ArrayList<TTypes> types) {
        this.types = types;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getTypes.
     */
    public TThreadTypes(ArrayList<TTypes> types) {
        this.types = types;
    }
}
