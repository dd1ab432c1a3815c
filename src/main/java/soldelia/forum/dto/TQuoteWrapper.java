/*
 * Extends TStatusWrapper; Gson fills the plain text from "message" and the HTML form from
 * "html_message", and either is null when missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of quotePost: the quoted text, plain and as HTML.
 */
public class TQuoteWrapper extends TStatusWrapper {
    @SerializedName("message")
    private String message;
    @SerializedName("html_message")
    private String htmlMessage;

    public String getMessage() {
        return message;
    }

    public String getHtmlMessage() {
        return htmlMessage;
    }

}
