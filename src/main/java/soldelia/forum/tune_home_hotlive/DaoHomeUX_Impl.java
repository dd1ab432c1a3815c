/*
 * Implements DaoHomeUX against the home_ux table. Writes go through two reusable statement
 * adapters built in the constructor, and each call is wrapped in its own transaction that commits
 * only if the adapter returns without throwing. Reads acquire a pooled RoomSQLiteQuery, bind any
 * argument, run it through DBUtil.query and map each row into a HomeUX. A finally block then
 * closes the cursor and releases the query back to the pool. Every method first checks that it is
 * not inside a suspending transaction before doing blocking work.
 */
package soldelia.forum.tune_home_hotlive;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class DaoHomeUX_Impl implements DaoHomeUX {
  private final RoomDatabase __db;

  /**
   * Reusable INSERT OR REPLACE statement: a row whose tid already exists is deleted and rewritten,
   * so all seven columns take the new object's values.
   */
  private final EntityInsertionAdapter<HomeUX> __insertionAdapterOfHomeUX;

  private final EntityDeletionOrUpdateAdapter<HomeUX> __deletionAdapterOfHomeUX;

  public DaoHomeUX_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeUX = new EntityInsertionAdapter<HomeUX>(__db) {
      @Override
      public String createQuery() {
        // Column order here must match the bind indices 1 to 7 used in bind below.
        return "INSERT OR REPLACE INTO `home_ux` (`tid`,`seen`,`click`,`sess_seen`,`sess_click`,`insert_time`,`subject`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeUX value) {
        // A null tid is bound as SQL NULL, and the NOT NULL primary key then makes the insert fail
        // with a constraint error.
        if (value.getTid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTid());
        }
        stmt.bindLong(2, value.getSeen());
        stmt.bindLong(3, value.getClick());
        stmt.bindLong(4, value.getSessionSeen());
        stmt.bindLong(5, value.getSessionClick());
        stmt.bindLong(6, value.getInsertTime());
        if (value.getSubject() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSubject());
        }
      }
    };
    // Deletion matches on tid alone. The other fields of the passed HomeUX are ignored, and a tid
    // with no stored row deletes nothing.
    this.__deletionAdapterOfHomeUX = new EntityDeletionOrUpdateAdapter<HomeUX>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `home_ux` WHERE `tid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeUX value) {
        if (value.getTid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTid());
        }
      }
    };
  }

  @Override
  public void insert(HomeUX homeUX) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Example: inserting a HomeUX with tid "a" and seen 0 over a stored "a" row with seen 5
      // leaves seen at 0, because REPLACE overwrites the row rather than merging it.
      __insertionAdapterOfHomeUX.insert(homeUX);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<HomeUX> homeUX) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list is written through one compiled statement, executed once per element inside this
      // single transaction, so if any element throws, none of the rows are committed.
      __insertionAdapterOfHomeUX.insert(homeUX);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteHistory(List<HomeUX> homeUX) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE once per element; an empty list commits with no changes.
      __deletionAdapterOfHomeUX.handleMultiple(homeUX);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<HomeUX> getAll() {
    final String _sql = "select * from home_ux";
    // No placeholders. The statement comes from a shared pool and must be released in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied before use, and null means no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop, so a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfClick = CursorUtil.getColumnIndexOrThrow(_cursor, "click");
      final int _cursorIndexOfSessionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "sess_seen");
      final int _cursorIndexOfSessionClick = CursorUtil.getColumnIndexOrThrow(_cursor, "sess_click");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      // Sized from the row count; an empty table gives an empty list, never null.
      final List<HomeUX> _result = new ArrayList<HomeUX>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HomeUX _item;
        final String _tmpTid;
        _tmpTid = _cursor.getString(_cursorIndexOfTid);
        final int _tmpSessionSeen;
        _tmpSessionSeen = _cursor.getInt(_cursorIndexOfSessionSeen);
        final int _tmpSessionClick;
        _tmpSessionClick = _cursor.getInt(_cursorIndexOfSessionClick);
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        final String _tmpSubject;
        // A NULL subject comes back as null from getString.
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        // The constructor takes only tid, the session counts, the insert time and subject, so seen
        // and click are filled through their setters afterwards.
        _item = new HomeUX(_tmpTid,_tmpSessionSeen,_tmpSessionClick,_tmpInsertTime,_tmpSubject);
        final int _tmpSeen;
        _tmpSeen = _cursor.getInt(_cursorIndexOfSeen);
        _item.setSeen(_tmpSeen);
        final int _tmpClick;
        _tmpClick = _cursor.getInt(_cursorIndexOfClick);
        _item.setClick(_tmpClick);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public HomeUX getHistory(String tid) {
    final String _sql = "select * from home_ux where tid = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tid binds NULL, and in SQL tid = NULL matches no row, so the call then returns null.
    if (tid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfClick = CursorUtil.getColumnIndexOrThrow(_cursor, "click");
      final int _cursorIndexOfSessionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "sess_seen");
      final int _cursorIndexOfSessionClick = CursorUtil.getColumnIndexOrThrow(_cursor, "sess_click");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final HomeUX _result;
      // With limit 1 and tid as the primary key there is at most one row. When nothing matches,
      // the cursor is empty and the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpTid;
        _tmpTid = _cursor.getString(_cursorIndexOfTid);
        final int _tmpSessionSeen;
        _tmpSessionSeen = _cursor.getInt(_cursorIndexOfSessionSeen);
        final int _tmpSessionClick;
        _tmpSessionClick = _cursor.getInt(_cursorIndexOfSessionClick);
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        _result = new HomeUX(_tmpTid,_tmpSessionSeen,_tmpSessionClick,_tmpInsertTime,_tmpSubject);
        final int _tmpSeen;
        _tmpSeen = _cursor.getInt(_cursorIndexOfSeen);
        _result.setSeen(_tmpSeen);
        final int _tmpClick;
        _tmpClick = _cursor.getInt(_cursorIndexOfClick);
        _result.setClick(_tmpClick);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HomeUX> getSortedHistoryAsc() {
    // Oldest insert_time first; rows with equal times come back in no guaranteed order.
    final String _sql = "select * from home_ux ORDER BY insert_time ASC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
      final int _cursorIndexOfClick = CursorUtil.getColumnIndexOrThrow(_cursor, "click");
      final int _cursorIndexOfSessionSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "sess_seen");
      final int _cursorIndexOfSessionClick = CursorUtil.getColumnIndexOrThrow(_cursor, "sess_click");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final List<HomeUX> _result = new ArrayList<HomeUX>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HomeUX _item;
        final String _tmpTid;
        _tmpTid = _cursor.getString(_cursorIndexOfTid);
        final int _tmpSessionSeen;
        _tmpSessionSeen = _cursor.getInt(_cursorIndexOfSessionSeen);
        final int _tmpSessionClick;
        _tmpSessionClick = _cursor.getInt(_cursorIndexOfSessionClick);
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        _item = new HomeUX(_tmpTid,_tmpSessionSeen,_tmpSessionClick,_tmpInsertTime,_tmpSubject);
        final int _tmpSeen;
        _tmpSeen = _cursor.getInt(_cursorIndexOfSeen);
        _item.setSeen(_tmpSeen);
        final int _tmpClick;
        _tmpClick = _cursor.getInt(_cursorIndexOfClick);
        _item.setClick(_tmpClick);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "select count(*) from home_ux";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row, so the 0 fallback covers only an empty cursor. Example:
      // three stored rows give getInt(0) = 3.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
