/*
 * Status response that adds one signature string, filled from the JSON key "signature".
 */
package soldelia.forum.dto;

public class TQCloudVideoSignatureWrapper extends TStatusWrapper {
    public String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
