/*
 * Describes one media rendition by its url, preview, size and dimensions.
 */
package soldelia.forum.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class TenorItemMediaType implements Serializable {
    /**
     * Dimensions arrive as a JSON integer array; nothing here fixes its length or order.
     */
    private ArrayList<Integer> dims;
    private String preview;
    /**
     * A boxed Integer, so it reads null when the JSON omits the key instead of defaulting to 0.
     */
    private Integer size;
    private String url;

    public ArrayList<Integer> getDims() {
        return this.dims;
    }

    public String getPreview() {
        return this.preview;
    }

    public Integer getSize() {
        return this.size;
    }

    public String getUrl() {
        return this.url;
    }

    public void setDims(ArrayList<Integer> dims) {
        this.dims = dims;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
