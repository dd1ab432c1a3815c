/*
 * Row model of the home_ux table. tid is the primary key, seen and click map to same-named
 * columns, and the session counters and insert time map to sess_seen, sess_click and insert_time.
 * DAO reads build instances through the five-argument constructor and then set seen and click, so
 * a freshly constructed object holds 0 in both until they are set. Because inserts replace on tid,
 * writing an object back overwrites the whole stored row with every field it holds.
 */
package soldelia.forum.tune_home_hotlive;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "home_ux")
public class HomeUX
{
    public static final String TABLE_HOME_UX = "home_ux";

    /**
     * Primary key and the only NOT NULL text column; it is the sole field used to find or delete a
     * row.
     */
    @NonNull
    @PrimaryKey
    private String tid;
    private int seen;
    private int click;

    @ColumnInfo(name = "sess_seen")
    private int sessionSeen;
    @ColumnInfo(name = "sess_click")
    private int sessionClick;
    @ColumnInfo(name = "insert_time")
    private long insertTime;

    private String subject;

    /**
     * seen and click are not parameters, so they stay 0 here and must be set separately before an
     * insert if their stored values matter.
     */
    public HomeUX(@NonNull String tid, int sessionSeen, int sessionClick, long insertTime, String subject) {
        this.tid = tid;
        this.sessionSeen = sessionSeen;
        this.sessionClick = sessionClick;
        this.insertTime = insertTime;
        this.subject = subject;
    }

    public int getClick() {
        return click;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getSeen() {
        return seen;
    }


    public int getSessionClick() {
        return sessionClick;
    }

    public int getSessionSeen() {
        return sessionSeen;
    }

    public String getSubject() {
        return subject;
    }

    public String getTid() {
        return tid;
    }

    public void setClick(int click) {
        this.click = click;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public void setSessionClick(int sessionClick) {
        this.sessionClick = sessionClick;
    }

    public void setSessionSeen(int sessionSeen) {
        this.sessionSeen = sessionSeen;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * Leaves out the session counters and subject, so two rows that differ only in those fields
     * print the same.
     */
    @Override
    public String toString() {
        return "HomeUX{" +
                "tid='" + tid + '\'' +
                ", seen=" + seen +
                ", click=" + click +
                ", insertTime=" + insertTime +
                '}';
    }

}
