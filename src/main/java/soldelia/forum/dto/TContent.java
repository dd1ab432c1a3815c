/*
 * Serializable value holding a type and a key plus header image and header landing strings. Every
 * field defaults to the empty string, so the getters return "" rather than null unless a setter or
 * constructor passes null.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TContent implements Serializable {
    private String type = "";
    private String key = "";
    private String headerImage = "";
    private String headerLanding = "";

    public TContent() { }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getHeaderLanding() {
        return headerLanding;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public void setHeaderLanding(String headerLanding) {
        this.headerLanding = headerLanding;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets only type and key; headerImage and headerLanding keep their empty-string defaults.
     */
    public TContent(String type, String key) {
        this.type = type;
        this.key = key;
    }

    public TContent(String type, String key, String headerImage, String headerLanding) {
        this.type = type;
        this.key = key;
        this.headerImage = headerImage;
        this.headerLanding = headerLanding;
    }
}
