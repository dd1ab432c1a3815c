/*
 * One page of recipients: the recipient list plus from, to, page, returned and total counts, all
 * strings matched by field name since none is annotated.
 */
package soldelia.forum.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class TRecipients implements Serializable {
    private String from;
    private String page;
    /**
     * TBuddy entries for this page; null when the payload has no recipients key.
     */
    private ArrayList<TBuddy> recipients;
    private String returnedRecipients;
    private String to;
    /**
     * A string like returnedRecipients, so both need parsing before any numeric comparison.
     */
    private String totalRecipients;

    public String getFrom() {
        return from;
    }

    public String getPage() {
        return page;
    }

    public ArrayList<TBuddy> getRecipients() {
        return recipients;
    }

    public String getReturnedRecipients() {
        return returnedRecipients;
    }

    public String getTo() {
        return to;
    }

    public String getTotalRecipients() {
        return totalRecipients;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setRecipients(ArrayList<TBuddy> recipients) {
        this.recipients = recipients;
    }

    public void setReturnedRecipients(String returnedRecipients) {
        this.returnedRecipients = returnedRecipients;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTotalRecipients(String totalRecipients) {
        this.totalRecipients = totalRecipients;
    }
}
