/*
 * Status response carrying a nested data object with a string share count.
 */
package soldelia.forum.dto;

public class TShareAddedWrapper extends TStatusWrapper {

    private TData data;

    public TData getData() {
        return data;
    }

    public void setData(TData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so constructing it directly needs an enclosing wrapper instance.
     */
    public class TData {
        private String share_count;

        public String getShare_count() {
            return share_count;
        }

        public void setShare_count(String share_count) {
            this.share_count = share_count;
        }
    }
}
