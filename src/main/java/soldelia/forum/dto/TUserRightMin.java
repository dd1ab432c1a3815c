/*
 * Holds six TUserRight values, one for each permission key: viewperm, postperm, replyperm,
 * postattachperm, allowpostpoll and send_pm.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TUserRightMin implements Serializable {

    /**
     * The field names differ from the JSON keys in case and underscores. Renaming a field leaves
     * the key it reads unchanged as long as its annotation stays.
     */
    @SerializedName("allowpostpoll")
    private TUserRight allowPostPoll;
    @SerializedName("postattachperm")
    private TUserRight postAttachPerm;
    @SerializedName("postperm")
    private TUserRight postPerm;
    @SerializedName("replyperm")
    private TUserRight replyPerm;
    @SerializedName("send_pm")
    private TUserRight sendPM;
    /**
     * Any of the six is null when its key is absent, and the class does no fallback from one to
     * another.
     */
    @SerializedName("viewperm")
    private TUserRight viewPerm;

    public TUserRight getAllowPostPoll() {
        return allowPostPoll;
    }

    public TUserRight getPostAttachPerm() {
        return postAttachPerm;
    }

    public TUserRight getPostPerm() {
        return postPerm;
    }

    public TUserRight getReplyPerm() {
        return replyPerm;
    }

    public TUserRight getSendPM() {
        return sendPM;
    }

    public TUserRight getViewPerm() {
        return viewPerm;
    }

    public void setAllowPostPoll(TUserRight allowPostPoll) {
        this.allowPostPoll = allowPostPoll;
    }

    public void setPostAttachPerm(TUserRight postAttachPerm) {
        this.postAttachPerm = postAttachPerm;
    }

    public void setPostPerm(TUserRight postPerm) {
        this.postPerm = postPerm;
    }

    public void setReplyPerm(TUserRight replyPerm) {
        this.replyPerm = replyPerm;
    }

    public void setSendPM(TUserRight sendPM) {
        this.sendPM = sendPM;
    }

    public void setViewPerm(TUserRight viewPerm) {
        this.viewPerm = viewPerm;
    }
}
