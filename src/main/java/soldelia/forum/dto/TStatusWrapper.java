package soldelia.forum.dto;

import java.io.Serializable;

/**
 * Base for response wrappers, and subclasses inherit status. Null when the response lacks it.
 */
public class TStatusWrapper implements Serializable {
    private TStatus status;

    /**
     * @return the status
     */
    public TStatus getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(TStatus status) {
        this.status = status;
    }
}
