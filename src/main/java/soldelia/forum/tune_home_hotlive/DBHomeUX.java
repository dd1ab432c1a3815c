/*
 * Room database holding the single home_ux table. One lazily built instance is shared across the
 * process and hands out the DaoHomeUX used for every read and write.
 */
package soldelia.forum.tune_home_hotlive;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {HomeUX.class}, version = 1, exportSchema = false)
public abstract class DBHomeUX extends RoomDatabase {

    public static final String DBNAME = "HomeUX";

    private static DBHomeUX instance;
    // Only drops the cached reference, so the next getDatabase call builds a new instance.
    public static void destroy() {
        if (instance != null) {
            instance = null;
        }
    }

    // Builds the database on the first call and returns the cached instance afterwards.
    // Main-thread queries are permitted, so DAO calls may run on the UI thread.
    public static DBHomeUX getDatabase(final Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(
                    context,
                    DBHomeUX.class,
                    DBNAME
            ).allowMainThreadQueries().build();
        }
        return instance;
    }

    @Override
    public void clearAllTables() {
    }

    public abstract DaoHomeUX homeUXDao();
}
