/*
 * Carries the fields of a login or registration attempt: username and password, a security
 * question, fb-prefixed token, id, avatar, name and email values, a pending account, and values
 * for display. It is a plain Serializable holder with no logic linking one field to another.
 */
package soldelia.forum.dto;

import java.io.Serializable;

/**
 * Every property is a private field with a public getter and setter, so the whole state can be set
 * piece by piece and read back.
 */
public class AutoLogin implements Serializable
{
    /**
     * The logins that TMember.getLogin tells apart: a quick-generated account, and a member
     * verified by email.
     */
    public static final String quickgenId = "quickgen";
    public static final String emailId = "email";

    /**
     * Fields given "" start as empty strings, while loginType and the others without an
     * initializer start as null, so callers must handle both cases.
     */
    private String loginType;
    public String getLoginType() { return loginType; }
    public void setLoginType(String loginType) { this.loginType = loginType; }

    private String loginUsername = "";
    public String getLoginUsername() { return loginUsername; }
    public void setLoginUsername(String loginUsername) { this.loginUsername = loginUsername; }

    private String loginPassword = "";
    public String getLoginPassword() { return loginPassword; }
    public void setLoginPassword(String loginPassword) { this.loginPassword = loginPassword; }

    private String loginEmailPhone;
    public String getLoginEmailPhone() { return loginEmailPhone; }
    public void setLoginEmailPhone(String loginEmailPhone) { this.loginEmailPhone = loginEmailPhone; }

    private String verCode;
    public String getVerCode() { return verCode; }
    public void setVerCode(String verCode) { this.verCode = verCode; }

    private String statusMessage;
    public String getStatusMessage() { return statusMessage; }
    public void setStatusMessage(String statusMessage) { this.statusMessage = statusMessage; }

    /**
     * The question id and answer default to empty strings, so a login without a security question
     * carries "" rather than null.
     */
    private String loginSecurityQuestionId = "";
    public String getLoginSecurityQuestionId() { return loginSecurityQuestionId; }
    public void setLoginSecurityQuestionId(String loginSecurityQuestionId) { this.loginSecurityQuestionId = loginSecurityQuestionId; }

    private String loginSecurityAnswer = "";
    public String getLoginSecurityAnswer() { return loginSecurityAnswer; }
    public void setLoginSecurityAnswer(String loginSecurityAnswer) { this.loginSecurityAnswer = loginSecurityAnswer; }

    private String fbToken;
    public String getFbToken() { return fbToken; }
    public void setFbToken(String fbToken) { this.fbToken = fbToken; }

    private String fbId;
    public String getFbId() { return fbId; }
    public void setFbId(String s) { fbId = s; }

    private String fbAvator;
    public String getFbAvator() { return fbAvator; }
    public void setFbAvator(String fbAvator) { this.fbAvator = fbAvator; }

    private String fbFName;
    public String getFbFName() { return fbFName; }
    public void setFbFName(String fbFName) { this.fbFName = fbFName; }

    private String fbEMail;
    public String getFbEMail() { return fbEMail; }
    public void setFbEMail(String fbEMail) { this.fbEMail = fbEMail; }

    /**
     * pendingId and pendingHash are two independent strings; nothing here links them to
     * pendingMember.
     */
    private String pendingId;
    public String getPendingId() { return pendingId; }
    public void setPendingId(String pendingId) { this.pendingId = pendingId; }

    private String pendingHash;
    public String getPendingHash() { return pendingHash; }
    public void setPendingHash(String pendingHash) { this.pendingHash = pendingHash; }

    /**
     * isQuickRegister is a String, not a boolean, so its value is whatever text the caller stored.
     */
    private String isQuickRegister;
    public String getIsQuickRegister() { return isQuickRegister; }
    public void setIsQuickRegister(String isQuickRegister) { this.isQuickRegister = isQuickRegister; }

    private String loginMid = "";
    public String getLoginMid() { return loginMid; }
    public void setLoginMid(String loginMid) { this.loginMid = loginMid; }

    private String site_id;
    public String getSite_id() { return site_id; }
    public void setSite_id(String site_id) { this.site_id = site_id; }

    /**
     * Java serialization of an instance with a non-null pendingMember succeeds only if TMember is
     * Serializable too.
     */
    private TMember pendingMember;
    public TMember getPendingMember() { return  pendingMember; }
    public void setPendingMember(TMember pendingMember) { this.pendingMember = pendingMember; }



    /**
     * The display fields start empty and are separate from loginUsername and loginMid; nothing
     * here copies one set into the other.
     */
    private String displayAvatar = "";
    public String getDisplayAvatar() { return this.displayAvatar; }
    public void setDisplayAvatar(String avatar) { this.displayAvatar = avatar; }

    private String displayUsername = "";
    public String getDisplayUsername() { return this.displayUsername; }
    public void setDisplayUsername(String username) { this.displayUsername = username; }

    private String displayUid = "";
    public String getDisplayUid() { return this.displayUid; }
    public void setDisplayUid(String uid) { this.displayUid = uid; }

}
