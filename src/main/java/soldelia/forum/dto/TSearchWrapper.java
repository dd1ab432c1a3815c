package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Combined search response. Field names differ from keys, so fields can be renamed but annotation
 * values cannot. Each section stays null when its key is missing, so callers must check before
 * use.
 */
public class TSearchWrapper extends TStatusWrapper {
    /**
     * "autocomplete" carries threads. Forums and keywords come under separate keys.
     */
    @SerializedName("autocomplete")
    private ArrayList<TThread> autoComplete;
    @SerializedName("autocomplete_forums")
    private ArrayList<TForum> autocompleteForums;
    @SerializedName("autocomplete_keywords")
    private ArrayList<String> autocompleteKeywords;
    /**
     * "autocomplete_keywords_specific" is a separate list from "autocomplete_keywords".
     */
    @SerializedName("autocomplete_keywords_specific")
    private ArrayList<String> autocompleteKeywordsSpecific;
    /**
     * "list_posts_elastic_search" holds the post search result as TSearchPosts.
     */
    @SerializedName("list_posts_elastic_search")
    private TSearchPosts searchPosts;
    /**
     * "list_search_threads" holds the thread search result as TSearch.
     */
    @SerializedName("list_search_threads")
    private TSearch searchThreads;
    /**
     * "search_user" is one TSearchUser, not a list.
     */
    @SerializedName("search_user")
    private TSearchUser searchUser;
    /**
     * Bound to "srchtxt" and returned as a string.
     */
    @SerializedName("srchtxt")
    private String srchTxt;
    /**
     * "suggest_forums" and "suggest_keywords" are distinct from the autocomplete lists above.
     */
    @SerializedName("suggest_forums")
    private ArrayList<TForum> suggestForums;
    @SerializedName("suggest_keywords")
    private ArrayList<String> suggestKeywords;

    /**
     * @return the auto_complete
     */
    public ArrayList<TThread> getAutoComplete() {
        return autoComplete;
    }

    /**
     * @return the autocompleteForums
     */
    public ArrayList<TForum> getAutocompleteForums() {
        return autocompleteForums;
    }

    /**
     * @return the autocompleteKeywords
     */
    public ArrayList<String> getAutocompleteKeywords() {
        return autocompleteKeywords;
    }

    /**
     * @return the autocompleteKeywordsSpecific
     */
    public ArrayList<String> getAutocompleteKeywordsSpecific() {
        return autocompleteKeywordsSpecific;
    }

    /**
     * @return the searchPosts
     */
    public TSearchPosts getSearchPosts() {
        return searchPosts;
    }

    /**
     * @return the searchThreads
     */
    public TSearch getSearchThreads() {
        return searchThreads;
    }

    /**
     * @return the searchUser
     */
    public TSearchUser getSearchUser() {
        return searchUser;
    }

    /**
     * @return the srchTxt
     */
    public String getSrchTxt() {
        return srchTxt;
    }

    /**
     * @return the suggestForums
     */
    public TSearch getSearchList() {
        return getSearchThreads();
    }

    public ArrayList<TForum> getSuggestedForums() {
        return getSuggestForums();
    }

    public ArrayList<TForum> getSuggestForums() {
        return suggestForums;
    }

    /**
     * @return the Suggest_keywords
     */
    public ArrayList<String> getSuggestKeywords() {
        return suggestKeywords;
    }

    /**
     * @param autoComplete
     *            the Auto Complete to set
     */
    public void setAutoComplete(ArrayList<TThread> autoComplete) {
        this.autoComplete = autoComplete;
    }

    /**
     * @param autocompleteForums
     *            the autocompleteForums to set
     */
    public void setAutocompleteForums(ArrayList<TForum> autocompleteForums) {
        this.autocompleteForums = autocompleteForums;
    }

    /**
     * @param autocompleteKeywords
     *            the autocompleteKeywords to set
     */
    public void setAutocompleteKeywords(ArrayList<String> autocompleteKeywords) {
        this.autocompleteKeywords = autocompleteKeywords;
    }

    /**
     * @param autocompleteKeywordsSpecific
     *            the autocompleteKeywordsSpecific to set
     */
    public void setAutocompleteKeywordsSpecific(ArrayList<String> autocompleteKeywordsSpecific) {
        this.autocompleteKeywordsSpecific = autocompleteKeywordsSpecific;
    }

    /**
     * @param searchPosts
     *            the searchPosts to set
     */
    public void setSearchPosts(TSearchPosts searchPosts) {
        this.searchPosts = searchPosts;
    }

    /**
     * @param searchThreads
     *            the searchThreads to set
     */
    public void setSearchThreads(TSearch searchThreads) {
        this.searchThreads = searchThreads;
    }

    /**
     * @param searchUser
     *            the searchUser to set
     */
    public void setSearchUser(TSearchUser searchUser) {
        this.searchUser = searchUser;
    }

    /**
     * @param srchTxt
     *            the srchTxt to set
     */
    public void setSrchTxt(String srchTxt) {
        this.srchTxt = srchTxt;
    }

    /**
     * @param suggestForums
     *            the suggestForums to set
     */
    public void setSuggestForums(ArrayList<TForum> suggestForums) {
        this.suggestForums = suggestForums;
    }

    /**
     * @param suggestKeywords
     *            the Suggest_keywords to set
     */
    public void setSuggestKeywords(ArrayList<String> suggestKeywords) {
        this.suggestKeywords = suggestKeywords;
    }
}
