/*
 * Serializable pair of a smiley's code and its URL; toString prints both quoted, for example
 * TConfigSmilies{code=':)', url='...'}, with a null field printed as null.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TConfigSmilies implements Serializable {
    private String code;
    private String url;

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TConfigSmilies{");
        sb.append("code='").append(code).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
