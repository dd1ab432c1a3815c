/*
 * Holds one message for display with its title, text and link, optional confirm and cancel buttons
 * with their URLs, and a daily frequency, all as strings mapped from JSON.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TGlobalMessage implements Serializable
{
    /**
     * This field and the next four start as null, unlike the four fields further down, so callers
     * must check them before use.
     */
    @SerializedName("cancel_button")
    private String cancelButton;

    @SerializedName("cancel_url")
    private String cancelUrl;

    @SerializedName("confirm_button")
    private String confirmButton;

    @SerializedName("confirm_url")
    private String confirmUrl;

    /**
     * Kept as text, so any count it carries must be parsed by the caller.
     */
    @SerializedName("daily_frequency")
    private String dailyFrequency;

    /**
     * id, url, title and message start as empty strings, so their getters return "" rather than
     * null when the JSON leaves a key out, because Gson keeps initialised values for absent keys.
     */
    private String id = "";

    private String url = "";

    private String title = "";

    private String message = "";

    public String getCancelButton() {
        return cancelButton;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public String getConfirmButton() {
        return confirmButton;
    }

    public String getConfirmUrl() {
        return confirmUrl;
    }

    public String getDailyFrequency() {
        return dailyFrequency;
    }

    public String getId() {
        return id;
    }

    public String getMessage()
    {
        return message;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUrl()
    {
        return url;
    }

    public void setCancelButton(String cancelButton) {
        this.cancelButton = cancelButton;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public void setConfirmButton(String confirmButton) {
        this.confirmButton = confirmButton;
    }

    public void setConfirmUrl(String confirmUrl) {
        this.confirmUrl = confirmUrl;
    }

    public void setDailyFrequency(String dailyFrequency) {
        this.dailyFrequency = dailyFrequency;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String str)
    {
        this.message = str;
    }

    public void setTitle(String str)
    {
        this.title = str;
    }

    public void setUrl(String str)
    {
        this.url = str;
    }

}
