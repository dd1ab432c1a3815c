/*
 * Holds one named config entry with lastmod and lastVersion, all Strings that default to "". A
 * TConfig made with new, or read from JSON missing a key, returns "" rather than null for that
 * value.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TConfig implements Serializable {
    private String name = "";
    private String lastmod = "";
    /**
     * This field has no annotation, so Gson reads it from the key lastVersion in camel case.
     */
    private String lastVersion = "";

    public String getLastVersion() {
        return lastVersion;
    }

    public String getLastmod() {
        return lastmod;
    }

    public String getName() {
        return name;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setLastmod(String lastmod) {
        this.lastmod = lastmod;
    }

    public void setName(String name) {
        this.name = name;
    }
}
