/*
 * Holds two strings keyed dev and prod. Choosing which one to use is left to the caller.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TTrackingUrlItem implements Serializable
{
    private String dev;
    private String prod;

    public String getDev()
    {
        return dev;
    }

    public String getProd()
    {
        return prod;
    }

    public void setDev(String dev)
    {
        this.dev = dev;
    }

    public void setProd(String prod)
    {
        this.prod = prod;
    }
}
