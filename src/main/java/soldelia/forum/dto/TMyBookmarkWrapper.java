/*
 * Extends TStatusWrapper with the my_bookmarks key, parsed by Gson into one TMyBookmark; the field
 * stays null if the response has no such key.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TMyBookmarkWrapper extends TStatusWrapper
{
    @SerializedName("my_bookmarks")
    private TMyBookmark myBookmark;

    public TMyBookmark getMyBookmark() {
        return myBookmark;
    }

    public void setMyBookmark(TMyBookmark myBookmark) {
        this.myBookmark = myBookmark;
    }
}
