/*
 * Serializable holder for a named festival with an icon string, a list of TThread items and a
 * total kept as a String. The total is stored as given and not computed from threads.size(), and
 * the unannotated fields map to JSON keys of the same name.
 */
package soldelia.forum.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class TFestival implements Serializable {
    private String icon;
    private String name;
    private ArrayList<TThread> threads;
    private String total;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public ArrayList<TThread> getThreads() {
        return threads;
    }

    public String getTotal() {
        return total;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThreads(ArrayList<TThread> threads) {
        this.threads = threads;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
