/*
 * Profile node of the audience JSON, with pid and tpid strings plus the Audiences node.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LotameProfile implements Serializable
{
    private String pid;
    private String tpid;

    /**
     * Maps the capitalized JSON key Audiences; pid and tpid carry no annotation, so their keys are
     * the lower-case field names.
     */
    @SerializedName("Audiences")
    private LotameAudiences audiences;



    public LotameAudiences getAudiences() { return audiences; }
    public void setAudiences(LotameAudiences audiences) { this.audiences = audiences; }

    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }

    public String getTpid() { return tpid; }
    public void setTpid(String tpid) { this.tpid = tpid; }
}
