/*
 * Gson-mapped response that adds a quick-generated avatar string and a TSuggestUsername list to
 * the fields of TStatusWrapper. Each @SerializedName value ties a field to its snake_case JSON
 * key, so the key strings must match the payload even if the Java names change.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TSuggestUsernameWrapper extends TStatusWrapper {
    @SerializedName("quickgen_avatar")  private String quickgenAvatar;
    /**
     * Stays null when the JSON has no such key, so callers need a null check before reading the
     * list.
     */
    @SerializedName("suggest_username_list") private TSuggestUsername suggestUsernameList = null;

    public String getQuickgenAvatar() {
        return quickgenAvatar;
    }

    public TSuggestUsername getSuggestUsernameList() {
        return suggestUsernameList;
    }

    public void setQuickgenAvatar(String argQuickgenAvatar) {
        this.quickgenAvatar = argQuickgenAvatar;
    }

    public void setSuggestUsernameList(TSuggestUsername argSuggestUsernameList) {
        this.suggestUsernameList = argSuggestUsernameList;
    }
}
