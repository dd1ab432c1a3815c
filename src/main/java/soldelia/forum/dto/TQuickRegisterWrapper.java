/*
 * Status response adding one TMember, read from the JSON key quickgen_member_login and left null
 * when that key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TQuickRegisterWrapper extends TStatusWrapper {
    @SerializedName("quickgen_member_login") private TMember quickMemberLogin;

    public TMember getQuickMemberLogin() {
        return quickMemberLogin;
    }

    public void setQuickMemberLogin(TMember quickMemberLogin) {
        this.quickMemberLogin = quickMemberLogin;
    }
}
