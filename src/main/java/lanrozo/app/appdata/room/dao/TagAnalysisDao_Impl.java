/*
 * Writes and observes TagStats rows in TagAnalysisREntity. insert stores a whole list in one
 * transaction on Room's coroutine executor. getTagStats builds an IN query with one placeholder
 * per tag and binds the tags once. It then hands the query to the invalidation tracker, whose
 * LiveData runs it again while observed whenever the table changes. That bound statement belongs
 * to the LiveData's callable and is released only when the callable is finalized.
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
import lanrozo.app.appdata.room.tables.TagStats;

/**
 * Hand-written in the form Room 2.4 generates for TagAnalysisDao.
 */
public final class TagAnalysisDao_Impl implements TagAnalysisDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TagStats> __insertionAdapterOfTagStats;

  public TagAnalysisDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTagStats = new EntityInsertionAdapter<TagStats>(__db) {
      @Override
      public String createQuery() {
        // REPLACE keys on tagId, so storing numbers for a tagId already present overwrites the old
        // row, creationTime included.
        return "INSERT OR REPLACE INTO `TagAnalysisREntity` (`tagId`,`tag`,`comments`,`likes`,`postCount`,`tagLength`,`creationTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TagStats value) {
        // Every TagStats field is non-null, so there are no bindNull branches; tagLength is an Int
        // widened to long by bindLong.
        stmt.bindString(1, value.getTagId());
        stmt.bindString(2, value.getTag());
        stmt.bindLong(3, value.getComments());
        stmt.bindLong(4, value.getLikes());
        stmt.bindLong(5, value.getPostCount());
        stmt.bindLong(6, value.getTagLength());
        stmt.bindLong(7, value.getCreationTime());
        stmt.bindLong(8, value.getUpdateTime());
      }
    };
  }

  @Override
  public Object insert(final List<TagStats> stats, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list shares one transaction; if any row throws, none of the list is kept.
          __insertionAdapterOfTagStats.insert(stats);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<List<TagStats>> getTagStats(final List<String> tags) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM TagAnalysisREntity WHERE tag IN (");
    // The placeholder count equals the list size. For example, ["cat","dog"] gives "... IN (?,?)"
    // with 2 arguments, and an empty list appends no placeholders and binds nothing.
    final int _inputSize = tags.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    // SQLite bind indexes start at 1 and follow the list order.
    int _argIndex = 1;
    for (String _item : tags) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    // The table name tells the tracker which changes make the LiveData run the callable again;
    // false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"TagAnalysisREntity"}, false, new Callable<List<TagStats>>() {
      @Override
      public List<TagStats> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on each run, so the SELECT * column order of the
          // table does not matter.
          final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfComments = CursorUtil.getColumnIndexOrThrow(_cursor, "comments");
          final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
          final int _cursorIndexOfPostCount = CursorUtil.getColumnIndexOrThrow(_cursor, "postCount");
          final int _cursorIndexOfTagLength = CursorUtil.getColumnIndexOrThrow(_cursor, "tagLength");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          // Presized to the row count; tags with no stored row are simply absent, and no match
          // gives an empty list, never null.
          final List<TagStats> _result = new ArrayList<TagStats>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new TagStats(
                _cursor.getString(_cursorIndexOfTagId),
                _cursor.getString(_cursorIndexOfTag),
                _cursor.getLong(_cursorIndexOfComments),
                _cursor.getLong(_cursorIndexOfLikes),
                _cursor.getLong(_cursorIndexOfPostCount),
                _cursor.getInt(_cursorIndexOfTagLength),
                _cursor.getLong(_cursorIndexOfCreationTime),
                _cursor.getLong(_cursorIndexOfUpdateTime)));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The same bound statement is reused on every re-run, so it can be released only once the
      // callable itself is collected, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
