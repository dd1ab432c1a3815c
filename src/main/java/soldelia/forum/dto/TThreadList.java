/*
 * Holds one page of a thread listing as read by Gson: its paging position and totals, the ordinary
 * threads, a separate list of pinned threads, and side data such as navigation, a festival object,
 * dfp_kv entries and several flags. Every count and flag is kept as a String exactly as received,
 * so callers must parse it themselves. Getters return the stored list references, so changing a
 * returned list changes this object.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TThreadList implements Serializable {

    /**
     * Paging values are strings. None of them is parsed or range-checked here, and any may be null
     * when the JSON leaves out its key.
     */
    private String from;
    private String to;
    private String total;
    private String page;
    /**
     * Null when the response lacks the threads key, since no field in this class is initialised.
     */
    private ArrayList<TThread> threads;
    @SerializedName("dfp_kv")
    private ArrayList<TDfpKv> dfpKv;
    @SerializedName("reason_required")
    private String reasonRequired;
    /**
     * ismoderator and isfav have no annotation, so under Gson's default naming their JSON keys are
     * the field names themselves.
     */
    private String ismoderator;
    private String isfav;
    /**
     * Pinned threads arrive in their own array. A screen that shows them with the ordinary threads
     * must merge the two lists itself, and displayorder_threads_total gives the pinned count
     * separately.
     */
    @SerializedName("displayorder_threads")
    private ArrayList<TThread> pinTopThread;
    private String returned;
    @SerializedName("displayorder_threads_total")
    private String pinTopTotal;
    /**
     * real_total is read alongside total, and this class does nothing to relate the two values.
     */
    @SerializedName("real_total")
    private String realTotal;
    @SerializedName("navigation")
    private TNavigation navigation;
    private String redirect;
    private TFestival festival;

    public ArrayList<TDfpKv> getDfpKv() {
        return dfpKv;
    }

    public TFestival getFestival() {
        return festival;
    }

    public String getFrom() {
        return from;
    }

    public String getIsfav() {
        return isfav;
    }

    public String getIsmoderator() {
        return ismoderator;
    }

    public TNavigation getNavigation() {
        return navigation;
    }

    public String getPage() {
        return page;
    }

    public ArrayList<TThread> getPinTopThread() {
        return pinTopThread;
    }

    public String getPinTopTotal() {
        return pinTopTotal;
    }

    public String getRealTotal() {
        return realTotal;
    }

    public String getReasonRequired() {
        return reasonRequired;
    }

    public String getRedirect() {
        return redirect;
    }

    public String getReturned() {
        return returned;
    }

    public ArrayList<TThread> getThreads() {
        return threads;
    }

    public String getTo() {
        return to;
    }

    public String getTotal() {
        return total;
    }

    public void setDfpKv(ArrayList<TDfpKv> dfpKv) {
        this.dfpKv = dfpKv;
    }

    public void setFestival(TFestival festival) {
        this.festival = festival;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    public void setIsmoderator(String ismoderator) {
        this.ismoderator = ismoderator;
    }

    public void setNavigation(TNavigation navigation) {
        this.navigation = navigation;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPinTopThread(ArrayList<TThread> pinTopThread) {
        this.pinTopThread = pinTopThread;
    }

    public void setPinTopTotal(String pinTopTotal) {
        this.pinTopTotal = pinTopTotal;
    }

    public void setRealTotal(String realTotal) {
        this.realTotal = realTotal;
    }

    public void setReasonRequired(String reasonRequired) {
        this.reasonRequired = reasonRequired;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public void setReturned(String returned) {
        this.returned = returned;
    }

    public void setThreads(ArrayList<TThread> threads) {
        this.threads = threads;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
