/*
 * Holds a post's edit data as Gson reads it for TPostEditWrapper: the subject, the message forms,
 * the attachments, the poll options and the poll settings in TPostEditOptions. Scalar fields are
 * strings kept as sent, and the lists and options are exposed and replaced by reference. A key
 * missing from the response leaves its field null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TPostEdit implements Serializable {
    /**
     * Read from the key "attachments" spelled as the field; TPost maps the same key onto its
     * singular attachment field.
     */
    private ArrayList<TAttachment> attachments;

    /**
     * Read from "firstpost" as text; callers compare the string themselves rather than reading a
     * boolean.
     */
    @SerializedName("firstpost")
    private String firstPost;

    /**
     * The "html_message", plain "message" and "quote_message" values are three separate fields;
     * editing one does not change the others.
     */
    @SerializedName("html_message")
    private String htmlMessage;
    private String message;
    /**
     * method and method_detail are read as two independent strings, with no check that they agree.
     */
    private String method;

    @SerializedName("method_detail")
    private String methodDetail;
    /**
     * The poll settings object from "options", parsed as TPostEditOptions.
     */
    private TPostEditOptions options;

    /**
     * Reuses TPolloptions, so each entry exposes both id/value and polloptionid/polloptionvalue,
     * and only the pair present in the response gets filled.
     */
    @SerializedName("polloptions")
    private ArrayList<TPolloptions> pollOptions;
    /**
     * The price from the "price" key as text, with no parsing.
     */
    private String price;

    @SerializedName("quote_message")
    private String quoteMessage;
    private String subject;

    public ArrayList<TAttachment> getAttachments() {
        return attachments;
    }

    public String getFirstPost() {
        return firstPost;
    }

    public String getHtmlMessage() {
        return htmlMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getMethod() {
        return method;
    }

    public String getMethodDetail() {
        return methodDetail;
    }

    public TPostEditOptions getOptions() {
        return options;
    }

    public ArrayList<TPolloptions> getPollOptions() {
        return pollOptions;
    }

    public String getPrice() {
        return price;
    }

    public String getQuoteMessage() {
        return quoteMessage;
    }

    public String getSubject() {
        return subject;
    }

    public void setAttachments(ArrayList<TAttachment> attachments) {
        this.attachments = attachments;
    }

    public void setFirstPost(String firstPost) {
        this.firstPost = firstPost;
    }

    public void setHtmlMessage(String htmlMessage) {
        this.htmlMessage = htmlMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMethodDetail(String methodDetail) {
        this.methodDetail = methodDetail;
    }

    public void setOptions(TPostEditOptions options) {
        this.options = options;
    }

    public void setPollOptions(ArrayList<TPolloptions> pollOptions) {
        this.pollOptions = pollOptions;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQuoteMessage(String quoteMessage) {
        this.quoteMessage = quoteMessage;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
