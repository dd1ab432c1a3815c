/*
 * Pairs a tid with a pid. Both are set once in the constructor and have getters but no setters.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TMultipleReadingProgress implements Serializable
{
    private String tid, pid;

    public TMultipleReadingProgress(String tid, String pid)
    {
        this.tid = tid;
        this.pid = pid;
    }

    public String getPid()
    {
        return pid;
    }

    public String getTid()
    {
        return tid;
    }
}
