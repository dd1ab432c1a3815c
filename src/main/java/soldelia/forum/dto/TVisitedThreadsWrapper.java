/*
 * Keeps a list of visited threads capped at 25 entries. Every path that adds or replaces the list
 * ends in verifyVisitedThreadsMaxNotExceeded, which trims entries from the tail, so inserting at
 * index 0 keeps the newest threads and drops the oldest. Lookups by tid ignore case; the two
 * update methods change the first match in place and report whether one was found. Adds never
 * check for duplicates.
 */
package soldelia.forum.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class TVisitedThreadsWrapper implements Serializable {
    private final int MAX_VISITED_THREADS = 25;
    private ArrayList<TThread> visitedThreads = new ArrayList<>(25);

    public TVisitedThreadsWrapper() {
    }

    /**
     * Two null threads count as equal, and a single null is swapped for a fresh TThread so the tid
     * checks below run on both sides. Two null tids are equal and one null tid is not. Otherwise
     * the tids are compared with equalsIgnoreCase, so "AB12" matches "ab12".
     */
    private boolean isThreadsEqual(TThread thread1, TThread thread2) {
        if (thread1 == null && thread2 == null) {
            return true;
        }
        if (thread1 == null) {
            thread1 = new TThread();
        }
        if (thread2 == null) {
            thread2 = new TThread();
        }
        if (thread1.getTid() == null && thread2.getTid() == null) {
            return true;
        }
        if (((thread1.getTid() == null && thread2.getTid() != null) || (thread1.getTid() != null && thread2.getTid() == null)) || !thread1.getTid().equalsIgnoreCase(thread2.getTid())) {
            return false;
        }
        return true;
    }

    /**
     * Removes from the last index down to 25, so earlier indices never shift during the loop. For
     * example, 27 entries lose index 26 and then 25, leaving 25.
     */
    private void verifyVisitedThreadsMaxNotExceeded() {
        if (this.visitedThreads != null && this.visitedThreads.size() > 25) {
            for (int i = this.visitedThreads.size() - 1; i >= 25; i--) {
                this.visitedThreads.remove(i);
            }
        }
    }

    /**
     * Inserting at 0 puts the thread at the head, and the trim then drops anything pushed past
     * index 24. An idx greater than the size makes ArrayList.add throw IndexOutOfBoundsException.
     */
    public void addVisitedThreads(int idx, TThread value) {
        if (this.visitedThreads == null) {
            this.visitedThreads = new ArrayList<>();
        }
        this.visitedThreads.add(idx, value);
        verifyVisitedThreadsMaxNotExceeded();
    }

    /**
     * Appends at the tail, so when the list already holds 25 entries, the trim removes the thread
     * just added.
     */
    public void addVisitedThreads(TThread value) {
        if (this.visitedThreads == null) {
            this.visitedThreads = new ArrayList<>();
        }
        this.visitedThreads.add(value);
        verifyVisitedThreadsMaxNotExceeded();
    }

    public ArrayList<TThread> getVisitedThreads() {
        return this.visitedThreads;
    }

    public void removeVisitedThread(TThread value) {
        if (this.visitedThreads != null && this.visitedThreads.size() > 0) {
            Iterator<TThread> iterator = this.visitedThreads.iterator();
            while (iterator.hasNext()) {
                TThread tThread = iterator.next();
                // Returning right after the removal means the iterator never advances over a
                // modified list, which would throw ConcurrentModificationException; only the first
                // match is removed.
                if (isThreadsEqual(value, tThread)) {
                    this.visitedThreads.remove(tThread);
                    return;
                }
            }
        }
    }

    /**
     * Keeps the passed list itself, so the trim cuts entries from the caller's list. A null
     * argument becomes an empty list.
     */
    public void setVisitedThreads(ArrayList<TThread> visitedThreads) {
        this.visitedThreads = visitedThreads;
        if (visitedThreads == null) {
            this.visitedThreads = new ArrayList<>();
        }
        verifyVisitedThreadsMaxNotExceeded();
    }

    /**
     * Finds the first entry whose tid equals strTid ignoring case, then fills only its blank
     * fields (null or length 0) from threadWithNewData and never overwrites filled ones. Returns
     * false for a blank tid, null data, an empty list or no match.
     */
    public boolean updateExistingVisitedThread(String strTid, TThread threadWithNewData) {
        if (strTid == null || strTid.length() <= 0 || threadWithNewData == null || this.visitedThreads == null || this.visitedThreads.size() <= 0) {
            return false;
        }
        int i = 0;
        while (i < this.visitedThreads.size()) {
            TThread visitedThread = this.visitedThreads.get(i);
            if (visitedThread == null || visitedThread.getTid() == null || !visitedThread.getTid().equalsIgnoreCase(strTid)) {
                i++;
            } else {
                if ((visitedThread.getReplies() == null || visitedThread.getReplies().length() <= 0) && threadWithNewData.getReplies() != null) {
                    visitedThread.setReplies(threadWithNewData.getReplies());
                }
                if ((visitedThread.getSubject() == null || visitedThread.getSubject().length() <= 0) && threadWithNewData.getSubject() != null) {
                    visitedThread.setSubject(threadWithNewData.getSubject());
                }
                if (!(threadWithNewData.getNavigation() == null || threadWithNewData.getNavigation().getForum() == null)) {
                    if ((visitedThread.getNavigation().getForum().getName() == null || visitedThread.getNavigation().getForum().getName().length() <= 0) && threadWithNewData.getNavigation().getForum().getName() != null) {
                        visitedThread.getForum().setName(threadWithNewData.getNavigation().getForum().getName());
                    }
                    if ((visitedThread.getFid() == null || visitedThread.getFid().length() <= 0) && threadWithNewData.getNavigation().getForum().getFid() != null) {
                        visitedThread.setFid(threadWithNewData.getNavigation().getForum().getFid());
                    }
                }
                // The visit time is refreshed on every match, even when no other field changed.
                visitedThread.setLastVisitedTime(System.currentTimeMillis());
                // Icons are replaced only when the entry already has an icons object whose special
                // value is blank. The new TIcons carries just the incoming special, and an entry
                // with null icons stays without them.
                if (visitedThread.getIcons() != null && ((visitedThread.getIcons().getSpecial() == null || visitedThread.getIcons().getSpecial().length() <= 0) && threadWithNewData.getSpecial() != null && threadWithNewData.getSpecial().length() > 0)) {
                    TIcons icons = new TIcons();
                    icons.setSpecial(threadWithNewData.getSpecial());
                    visitedThread.setIcons(icons);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same case-insensitive search, but only stamps the first match with the current
     * time. Returns false for a blank tid, an empty list or no match.
     */
    public boolean updateExistingVisitedThreadTimestamp(String strTid) {
        if (strTid != null && strTid.length() > 0 && this.visitedThreads != null && this.visitedThreads.size() > 0) {
            int i = 0;
            while (true) {
                if (i >= this.visitedThreads.size()) {
                    break;
                }
                TThread tThread = this.visitedThreads.get(i);
                if (tThread != null && tThread.getTid() != null && tThread.getTid().equalsIgnoreCase(strTid)) {
                    tThread.setLastVisitedTime(System.currentTimeMillis());
                    return true;
                }
                i++;
            }
        }
        return false;
    }

    /**
     * Wraps the list the same way setVisitedThreads does, trimming it in place to 25.
     */
    public TVisitedThreadsWrapper(ArrayList<TThread> visitedThreads) {
        this.visitedThreads = visitedThreads;
        if (visitedThreads == null) {
            this.visitedThreads = new ArrayList<>();
        }
        verifyVisitedThreadsMaxNotExceeded();
    }
}
