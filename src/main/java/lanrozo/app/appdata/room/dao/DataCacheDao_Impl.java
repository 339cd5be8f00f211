/*
 * Implements DataCacheDao directly on a RoomDatabase. Every write goes through one insertion
 * adapter that binds an entity to an INSERT OR REPLACE, and every read goes through __readRows,
 * which maps cursor columns back to DataCacheEntity. The suspend methods wrap their work in
 * CoroutinesRoom.execute, with each write inside an explicit transaction, while getCacheLiveData
 * hands its query to the invalidation tracker instead.
 */
package lanrozo.app.appdata.room.dao;

import android.database.Cursor;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import lanrozo.app.appdata.room.tables.DataCacheEntity;
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM;

/**
 * Hand-written in the form Room 2.4 generates for DataCacheDao. The type is stored by name; value,
 * index and timestamp live in the columns data, order and object1.
 */
public final class DataCacheDao_Impl implements DataCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DataCacheEntity> __insertionAdapterOfDataCacheEntity;

  public DataCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // One adapter serves both insertAll and replaceAll, so the column list and bind order are
    // defined only here.
    this.__insertionAdapterOfDataCacheEntity = new EntityInsertionAdapter<DataCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // A row that conflicts with an existing key replaces it, matching
        // OnConflictStrategy.REPLACE on the interface.
        return "INSERT OR REPLACE INTO `DataCacheEntity` (`dataId`,`type`,`data`,`order`,`number1`,`object1`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataCacheEntity value) {
        // Bind indexes follow the column list: 1 dataId, 2 type, 3 data, 4 order, 5 number1, 6
        // object1.
        stmt.bindString(1, value.getDataId());
        // Stored by enum name, so renaming a constant makes valueOf in __readRows throw for rows
        // already saved.
        stmt.bindString(2, value.getType().name());
        stmt.bindString(3, value.getValue());
        stmt.bindLong(4, value.getIndex());
        // Nullable fields bind SQL NULL; __readRows reads them back with isNull checks, so null
        // round-trips.
        if (value.getNumber1() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getNumber1());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTimestamp());
        }
      }
    };
  }

  @Override
  public Object insertAll(final DataCacheEntity[] e, final Continuation<? super Unit> continuation) {
    // true runs this on Room's transaction dispatcher; the callable still opens its own
    // transaction, so all entities are inserted or none.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfDataCacheEntity.insert(e);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object replaceAll(final List<? extends DataCacheEntityTypeRM> types,
      final List<DataCacheEntity> data, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Delete then insert inside one transaction: a failure rolls back both, and readers on
          // other connections never see the types empty in between.
          __deleteHavingType(types);
          __insertionAdapterOfDataCacheEntity.insert(data);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllByType(final DataCacheEntityTypeRM type, final int limit,
      final Continuation<? super List<DataCacheEntity>> continuation) {
    final String _sql = "SELECT * FROM DataCacheEntity WHERE type = ? ORDER BY `order` LIMIT ?";
    // Taken from Room's statement pool with two bind slots; released in the finally after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, type.name());
    _statement.bindLong(2, limit);
    // false: a single read needs no transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<DataCacheEntity>>() {
      @Override
      public List<DataCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readRows(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteHavingType(final List<? extends DataCacheEntityTypeRM> types,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deleteHavingType(types);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<DataCacheEntity>> getCacheLiveData(final DataCacheEntityTypeRM type) {
    final String _sql = "SELECT * FROM DataCacheEntity WHERE type = ? ORDER BY `order`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, type.name());
    // Watches the DataCacheEntity table; while the LiveData is active, any write to it re-runs the
    // callable on a background thread.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DataCacheEntity"}, false, new Callable<List<DataCacheEntity>>() {
      @Override
      public List<DataCacheEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readRows(_cursor);
        } finally {
          _cursor.close();
        }
      }

      // Every re-run shares one statement, so it is released only when the callable is finalized,
      // not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /** DELETE ... WHERE type IN (types); the caller holds the transaction. */
  private void __deleteHavingType(final List<? extends DataCacheEntityTypeRM> types) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM DataCacheEntity WHERE type IN (");
    // One placeholder per type: [A, B] gives IN (?,?); an empty list gives IN (), which SQLite
    // matches against nothing, so nothing is deleted.
    StringUtil.appendPlaceholders(_stringBuilder, types.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    // SQLite bind indexes start at 1.
    int _argIndex = 1;
    for (DataCacheEntityTypeRM _item : types) {
      _stmt.bindString(_argIndex, _item.name());
      _argIndex++;
    }
    _stmt.executeUpdateDelete();
  }

  private static List<DataCacheEntity> __readRows(final Cursor _cursor) {
    // Columns are looked up by name, so the order that SELECT * returns does not matter; a missing
    // column throws.
    final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "dataId");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
    final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
    final int _cursorIndexOfNumber1 = CursorUtil.getColumnIndexOrThrow(_cursor, "number1");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "object1");
    final List<DataCacheEntity> _result = new ArrayList<DataCacheEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // Column to field: data becomes value, order becomes index and object1 becomes timestamp, in
      // constructor order.
      _result.add(new DataCacheEntity(
          _cursor.getString(_cursorIndexOfDataId),
          DataCacheEntityTypeRM.valueOf(_cursor.getString(_cursorIndexOfType)),
          _cursor.getString(_cursorIndexOfValue),
          _cursor.getInt(_cursorIndexOfIndex),
          _cursor.isNull(_cursorIndexOfNumber1) ? null : _cursor.getDouble(_cursorIndexOfNumber1),
          _cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getString(_cursorIndexOfTimestamp)));
    }
    return _result;
  }

  /**
   * Empty because the type is stored as its name and every other column is a plain string or
   * number.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
