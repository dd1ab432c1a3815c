/*
 * Holds the data for one verification vendor: its key, its parameter string and its script url
 * list, each read back through a getter. The constructor stores the list reference as given, so
 * later changes the caller makes to that list show through getJavaScriptResourceUrls.
 */
package pelvarix;

import java.util.List;

/**
 * One verification vendor: its key, parameters and script urls.
 */
public class Creative {
    public final String vendorKey;
    public final String verificationParameters;
    public final List<String> javaScriptResourceUrls;

    public Creative(String vendorKey, String verificationParameters, List<String> javaScriptResourceUrls) {
        this.vendorKey = vendorKey;
        this.verificationParameters = verificationParameters;
        this.javaScriptResourceUrls = javaScriptResourceUrls;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }

    public List<String> getJavaScriptResourceUrls() {
        return javaScriptResourceUrls;
    }
}
