/*
 * Holds one forum filter or ordering choice as two string sets, the values and their display
 * names, plus a thread mode and a type flag. Constructors and setters add only non-empty strings,
 * and the sets drop duplicates. getValue and getDisplayName flatten a set into one string, and
 * isMultipleIds classifies the value set. The remove methods clear state in place, while the clone
 * methods hand out copies.
 */
package soldelia.forum.dto;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class TForumFilterOption implements Serializable
{
    private HashSet<String> displayName;
    private HashSet<String> value;
    private String threadMode;
    private boolean isType;

    public TForumFilterOption(String displayName, String value, boolean isType) {
        this.displayName = new HashSet<>();
        this.value = new HashSet<>();

        this.isType = isType;

        if (value != null && !value.isEmpty()) {
            this.value.add(value);
        }

        if (displayName != null && !displayName.isEmpty()) {
            this.displayName.add(displayName);
        }
    }

    /**
     * Copies each list into a new HashSet, so duplicate entries collapse and later changes to the
     * caller's lists do not reach this object; threadMode stays null.
     */
    public TForumFilterOption(List<String> displayName, List<String> value, boolean isType) {
        if (displayName != null && !displayName.isEmpty()) {
            this.displayName = new HashSet<>(displayName);
        }
        else {
            this.displayName = new HashSet<>();
        }

        if (value != null && !value.isEmpty()) {
            this.value = new HashSet<>(value);
        }
        else {
            this.value = new HashSet<>();
        }

        this.isType = isType;
    }

    /**
     * Merges both arguments into the current sets, for example another option's cloneValue() and
     * cloneDisplayName() results.
     */
    public void addAll(HashSet<String> option, HashSet<String> displayName) {
        this.value.addAll(option);
        this.displayName.addAll(displayName);
    }

    public HashSet<String> cloneDisplayName() {
        return new HashSet<>(this.displayName);
    }

    public HashSet<String> cloneValue() {
        return new HashSet<>(this.value);
    }

    /**
     * Returns "" for an empty set, the sole element for one, and otherwise a comma-joined string
     * in HashSet iteration order, which is unspecified: {"A","B"} may give "A,B" or "B,A".
     */
    public String getDisplayName() {
        if (this.displayName.size() == 0) {
            return "";
        }
        else if (this.displayName.size() == 1) {
            return this.displayName.iterator().next();
        }

        return StringUtil.join(this.displayName, ",");
    }

    public String getThreadMode() {
        return threadMode;
    }

    public String getValue() {
        if (this.value.size() == 0) {
            return "";
        }
        else if (this.value.size() == 1) {
            return this.value.iterator().next();
        }

        return StringUtil.join(this.value, ",");
    }

    /**
     * Whether the values are several ids, i.e. not a single numeric id and
     * not containing "digest" or "poll".
     */
    public boolean isMultipleIds() {
        // Traced cases: {"12"} gives false, {"12","15"} gives true, {"12","digest"} gives false,
        // and a single non-numeric value such as {"abc"} gives true.
        if (this.value == null) return false;
        if (this.value.size() == 0) return false;
        if (this.value.size() == 1 && StringUtil.isNumeric(this.value.iterator().next())) return false;

        for (String item : value) {
            if (item.equals("digest") || item.equals("poll")) {
                return false;
            }
        }

        return true;
    }

    public boolean isType() {
        return isType;
    }

    /**
     * Resets the option to empty by clearing both sets in place and returning threadMode to null;
     * sets already handed out by the clone methods keep their contents.
     */
    public void removeAll() {
        this.removeAllValue();
        this.removeAllDisplayName();

        this.setThreadMode(null);
    }

    public void removeAllDisplayName() {
        if (this.displayName == null) {
            return;
        }

        this.displayName.clear();
    }

    public void removeAllValue() {
        if (this.value == null) {
            return;
        }

        this.value.clear();
    }

    public void removeDisplayName(String displayName) {
        if (displayName == null || displayName.isEmpty()) {
            return;
        }

        if (this.displayName.contains(displayName)) {
            this.displayName.remove(displayName);
        }
    }

    public void removeValue(String typeid) {
        if (typeid == null || typeid.isEmpty()) {
            return;
        }

        if (this.value.contains(typeid)) {
            this.value.remove(typeid);
        }
    }

    public void setDisplayName(String displayName) {
        if (this.displayName == null) {
            this.displayName = new HashSet<>();
        }

        if (displayName != null && !displayName.isEmpty()) {
            this.displayName.add(displayName);
        }
    }

    public void setThreadMode(String threadMode) {
        this.threadMode = threadMode;
    }

    public void setType(boolean isType) {
        this.isType = isType;
    }

    /**
     * Creates the set if it is null and ignores an empty string; a null typeId throws
     * NullPointerException because isEmpty is called on it before any null check.
     */
    public void setValue(String typeId) {
        if (this.value == null) {
            this.value = new HashSet<>();
        }

        if (typeId.isEmpty()) {
            return;
        }

        this.value.add(typeId);
    }
}
