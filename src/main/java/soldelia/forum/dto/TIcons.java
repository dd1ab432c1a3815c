/*
 * Serializable holder for a thread's icon flags, with each flag kept as a string exactly as
 * received. Fields without annotations bind only where the JSON key has the same spelling as the
 * field name, as with displayorder.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TIcons implements Serializable {
    private String digest;
    /**
     * "new" is a reserved word in Java, so the field cannot use that name; the annotation tells
     * Gson that the "new" key fills _new, which is read through get_new and written through
     * set_new.
     */
    @SerializedName("new")
    private String _new;
    private String special;
    private String attachment;
    private String heat;
    private String rate;
    private String displayorder;
    private String locked;

    public String getAttachment() {
        return attachment;
    }

    public String getDigest() {
        return digest;
    }

    public String getDisplayorder() {
        return displayorder;
    }

    public String getHeat() {
        return heat;
    }

    public String getLocked() {
        return locked;
    }

    public String getRate() {
        return rate;
    }

    public String getSpecial() {
        return special;
    }

    public String get_new() {
        return _new;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }

    public void setHeat(String heat) {
        this.heat = heat;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setSpecial(String special) {
        this.special = special;
    }

    public void set_new(String _new) {
        this._new = _new;
    }
}
