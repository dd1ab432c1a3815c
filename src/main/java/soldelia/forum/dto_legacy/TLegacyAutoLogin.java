/*
 * Holds a saved login as Gson reads it: uid, user name, password, and security question id and
 * answer, each from its own JSON key; nothing changes them after reading.
 */
package soldelia.forum.dto_legacy;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The login that an older version of the app saved.
 */
public class TLegacyAutoLogin implements Serializable {
    @SerializedName("uid")
    private String uid;
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("questionid")
    private String questionID;
    /**
     * The JSON key "answer" fills answerHint, so renaming the field must keep this annotation.
     */
    @SerializedName("answer")
    private String answerHint;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getQuestionID() {
        return questionID;
    }

    public String getAnswerHint() {
        return answerHint;
    }

}
