package soldelia.forum.dto;

public class TReplyPostWrapper extends TStatusWrapper {
    private String fid;
    private String floor;
    private String page;
    private String pid;
    private String tid;

    /**
     * @return the fid
     */
    public String getFid() {
        return fid;
    }

    /**
     * @return the floor
     */
    public String getFloor() {
        return floor;
    }

    /**
     * @return the page
     */
    public String getPage() {
        return page;
    }

    /**
     * @return the pid
     */
    public String getPid() {
        return pid;
    }

    /**
     * @return the tid
     */
    public String getTid() {
        return tid;
    }

    /**
     * @param fid
     *            the fid to set
     */
    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * @param floor
     *            the floor to set
     */
    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * @param page
     *            the page to set
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * @param pid
     *            the pid to set
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * @param tid
     *            the tid to set
     */
    public void setTid(String tid) {
        this.tid = tid;
    }
}
