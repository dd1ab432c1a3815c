/*
 * Gson fills code, message and type as strings. isSuccess calls equals on the literal "1", so a
 * null code counts as failure without throwing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Status of every API answer: "code" "1" is success; other codes ("-200", "maintenance", ...) are
 * errors that TPhoneServiceBase hands to the error listener.
 */
public class TStatus implements Serializable {
    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;
    @SerializedName("type")
    private String type;

    public String getCode() {
        return code;
    }

    /**
     * The setters let code set or change a status after parsing.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This is an exact text match: "01" or " 1" fail, and only "1" succeeds.
     */
    public boolean isSuccess() {
        return "1".equals(code);
    }

}
