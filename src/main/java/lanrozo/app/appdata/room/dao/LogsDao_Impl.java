/*
 * Stores logged actions in LogsREntity and reads back when one was created. insertAll writes the
 * whole array through the shared insertion adapter inside one transaction on Room's coroutine
 * executor, and getTimestamp looks up one row by logId and wraps its creationTime in LogTimestamp.
 * From Kotlin both are suspend functions; the trailing Continuation and the Object return are how
 * such functions look from Java.
 */
package lanrozo.app.appdata.room.dao;

import android.database.Cursor;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import lanrozo.app.appdata.room.tables.LogTimestamp;
import lanrozo.app.appdata.room.tables.LogsREntity;

/**
 * Hand-written in the form Room 2.4 generates; implements CacheDao, the logs DAO, as
 * AppDatabase_Impl.logsDao() pairs them.
 */
public final class LogsDao_Impl implements CacheDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insertAll call; it binds and executes the
   * insert once per entity.
   */
  private final EntityInsertionAdapter<LogsREntity> __insertionAdapterOfLogsREntity;

  public LogsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLogsREntity = new EntityInsertionAdapter<LogsREntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below. REPLACE deletes a row whose logId
        // already exists and writes the new one, so a repeated action overwrites the earlier row,
        // creationTime included.
        return "INSERT OR REPLACE INTO `LogsREntity` (`logId`,`type`,`message`,`object1`,`object2`,`number1`,`number2`,`json`,`creationTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogsREntity value) {
        // logId and type are non-null in LogsREntity and are bound directly; each nullable field
        // below binds SQL NULL instead of a value.
        stmt.bindString(1, value.getLogId());
        stmt.bindString(2, value.getType());
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
        if (value.getObject1() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getObject1());
        }
        if (value.getObject2() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getObject2());
        }
        if (value.getNumber1() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getNumber1());
        }
        if (value.getNumber2() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getNumber2());
        }
        if (value.getJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJson());
        }
        stmt.bindLong(9, value.getCreationTime());
        stmt.bindLong(10, value.getUpdateTime());
      }
    };
  }

  @Override
  public Object insertAll(final LogsREntity[] e, final Continuation<? super Unit> continuation) {
    // true runs the work as a write transaction on Room's transaction executor, keeping it off the
    // caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws on any entity, setTransactionSuccessful is skipped and endTransaction
        // rolls back every row of the array, so the array is stored whole or not at all.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLogsREntity.insert(e);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object getTimestamp(final String actionId,
      final Continuation<? super LogTimestamp> continuation) {
    // The alias matches the timestampMs field of LogTimestamp.
    final String _sql = "SELECT creationTime AS timestampMs FROM LogsREntity WHERE logId = ?";
    // A pooled query with one bind argument; the finally block below releases it, so each call
    // uses it only once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, actionId);
    return CoroutinesRoom.execute(__db, false, new Callable<LogTimestamp>() {
      @Override
      public LogTimestamp call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // logId is the primary key, so there is at most one row; for an id never logged
          // moveToFirst is false and null is returned.
          return _cursor.moveToFirst() ? new LogTimestamp(_cursor.getLong(0)) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Every column is a string or a number, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
