/*
 * One reaction entry, a type and its total, both as strings, with a debugging toString.
 */
package soldelia.forum.dto;

import java.io.Serializable;

import unnamed.ForumHelper;

public class TPostReactionElement implements Serializable {
    private String type;
    /**
     * The count arrives as text and must be parsed by any caller needing a number.
     */
    private String total;

    public TPostReactionElement(String type, String total) {
        this.type = type;
        this.total = total;
    }

    public String getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder builder = ForumHelper.newBuilderFromString("TPostReactionElement{type='");
        ForumHelper.appendStringCharString(builder, type, '\'', ", total='");
        // The last helper call returns the finished String directly, so no separate
        // builder.toString() is needed.
        return ForumHelper.appendStringTwoChars(builder, total, '\'', '}');
    }
}
