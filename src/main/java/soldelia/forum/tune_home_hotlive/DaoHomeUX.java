/*
 * Room DAO contract for home_ux: lookup by tid, a full listing in stored or insert_time order, a
 * row count, replace-on-conflict inserts, and deletes keyed by tid.
 */
package soldelia.forum.tune_home_hotlive;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface DaoHomeUX
{
    @Query("select * from home_ux")
    public List<HomeUX> getAll();

    /**
     * Returns null when no row has this tid.
     */
    @Query("select * from home_ux where tid = :tid limit 1")
    public HomeUX getHistory(String tid);

    @Query("select * from home_ux ORDER BY insert_time ASC ")
    List<HomeUX> getSortedHistoryAsc();

    @Query("select count(*) from home_ux")
    int getCount();

    /**
     * A row with an existing tid is replaced as a whole, not merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(HomeUX homeUX);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(List<HomeUX> homeUX);

    @Delete
    public void deleteHistory(List<HomeUX> homeUX);
}
