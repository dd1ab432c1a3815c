/*
 * Concrete DBHomeUX: createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens
 * and validates the home_ux table, createInvalidationTracker registers that table for change
 * notifications, and homeUXDao hands out one shared DaoHomeUX_Impl. When the file is opened,
 * RoomOpenHelper runs creation or migration first, then onOpen, which stores the live database.
 * createAllTables and onValidateSchema must describe the same seven columns, because validation
 * compares the file on disk against that description.
 */
package soldelia.forum.tune_home_hotlive;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DBHomeUX_Impl extends DBHomeUX {
  /**
   * Cached DAO, volatile so that a value written under the lock in homeUXDao is visible to the
   * unlocked first check on other threads.
   */
  private volatile DaoHomeUX _daoHomeUX;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // tid is the sole primary key and the only NOT NULL text column, and subject may be NULL.
        // The integer columns are NOT NULL because the matching HomeUX fields are primitives.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `home_ux` (`tid` TEXT NOT NULL, `seen` INTEGER NOT NULL, `click` INTEGER NOT NULL, `sess_seen` INTEGER NOT NULL, `sess_click` INTEGER NOT NULL, `insert_time` INTEGER NOT NULL, `subject` TEXT, PRIMARY KEY(`tid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in a fixed row, so later opens can compare it with the
        // hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c179f94511c565e9a22f1a8580c9c111')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `home_ux`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker is set up before user callbacks
        // run, so a callback can already query through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of home_ux: for each column its type, its NOT NULL flag and its
        // primary-key position (1 for tid, 0 for every other column), with no defaults, foreign
        // keys or indices.
        final HashMap<String, TableInfo.Column> _columnsHomeUx = new HashMap<String, TableInfo.Column>(7);
        _columnsHomeUx.put("tid", new TableInfo.Column("tid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeUx.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeUx.put("click", new TableInfo.Column("click", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeUx.put("sess_seen", new TableInfo.Column("sess_seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeUx.put("sess_click", new TableInfo.Column("sess_click", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeUx.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeUx.put("subject", new TableInfo.Column("subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeUx = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeUx = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeUx = new TableInfo("home_ux", _columnsHomeUx, _foreignKeysHomeUx, _indicesHomeUx);
        final TableInfo _existingHomeUx = TableInfo.read(_db, "home_ux");
        // Any difference in columns, keys or indices fails validation and returns a message
        // holding both the expected and the found table descriptions.
        if (! _infoHomeUx.equals(_existingHomeUx)) {
          return new RoomOpenHelper.ValidationResult(false, "home_ux(soldelia.forum.tune_home_hotlive.HomeUX).\n"
                  + " Expected:\n" + _infoHomeUx + "\n"
                  + " Found:\n" + _existingHomeUx);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c179f94511c565e9a22f1a8580c9c111", "18830f0f858a7101f1f2bc8f46d67f88");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "home_ux");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread. The DELETE runs inside a transaction, and the checkpoint
    // and VACUUM run only after that transaction ends, so the freed pages are written back and
    // reclaimed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `home_ux`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller already holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoHomeUX homeUXDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check
    // inside the lock stops two threads from each building a DAO, so one DaoHomeUX_Impl exists per
    // database instance.
    if (_daoHomeUX != null) {
      return _daoHomeUX;
    } else {
      synchronized(this) {
        if(_daoHomeUX == null) {
          _daoHomeUX = new DaoHomeUX_Impl(this);
        }
        return _daoHomeUX;
      }
    }
  }
}
