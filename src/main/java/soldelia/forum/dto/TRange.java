/*
 * One range with priority, from, to and interval strings and a list of TAd entries, where addAd
 * appends ads one at a time and toString prints only the four strings.
 */
package soldelia.forum.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class TRange implements Serializable {
    /**
     * All string fields start empty, so unset values print as blank in toString rather than
     * "null".
     */
    private String priority = "";
    private String from = "";
    private String to = "";
    private String interval = "";
    private ArrayList<TAd> tads = new ArrayList<TAd>();

    public void addAd(TAd ad) {
        // Recreates the list when setTads(null) has cleared it, so adding never hits a null list.
        if (this.tads == null) this.tads = new ArrayList<TAd>();
        this.tads.add(ad);
    }

    // [Start] Getters and Setters
    public String getFrom() { return from; }
    public String getInterval() { return interval; }
    public String getPriority() { return priority; }
    public ArrayList<TAd> getTads() { return tads; }
    public String getTo() { return to; }
    public void setFrom(String from) { this.from = from; }
    public void setInterval(String interval) { this.interval = interval; }
    public void setPriority(String priority) { this.priority = priority; }
    public void setTads(ArrayList<TAd> tads) { this.tads = tads; }
    public void setTo(String to) { this.to = to; }
    // [End] Getters and Setters

    public String toString() {
        // Output is tab-separated and omits the ads; priority 1, from 8, to 20 and interval 30
        // give "Class: Range \tpriority=1\tfrom=8\tto=20\tinterval=30\t".
        StringBuilder sb = new StringBuilder();
        sb.append("Class: Range \t");
        sb.append("priority=");
        sb.append(priority);
        sb.append("\t");
        sb.append("from=");
        sb.append(from);
        sb.append("\t");
        sb.append("to=");
        sb.append(to);
        sb.append("\t");
        sb.append("interval=");
        sb.append(interval);
        sb.append("\t");
        return sb.toString();
    }
}
