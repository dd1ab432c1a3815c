/*
 * One audience entry with an id and an abbr string, listed under the Audience key of
 * LotameAudiences.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class LotameAudience implements Serializable
{
    private String id;
    private String abbr;

    public String getId() {
        return id;
    }

    public void setId(String s) {
        this.id = s;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }
}
