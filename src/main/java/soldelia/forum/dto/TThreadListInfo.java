/*
 * Holds a list of threads, which starts empty when the no-argument constructor is used.
 */
package soldelia.forum.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class TThreadListInfo implements Serializable {

    private ArrayList<TThread> threads;

    /**
     * Starting with an empty list means getThreads returns non-null until setThreads is given
     * null.
     */
    public TThreadListInfo(){
        threads = new ArrayList<>();
    }

    public ArrayList<TThread> getThreads() {
        return threads;
    }

    public void setThreads(ArrayList<TThread> threads) {
        this.threads = threads;
    }

    public TThreadListInfo(String page, String total, ArrayList<TThread> threads, TNavigation navigation) {
        this.threads = threads;
    }
}
