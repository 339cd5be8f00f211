/*
 * Persists TagSet rows in TagSetREntity and reads them back for paging. Enums go in as their names
 * and come back through valueOf. The tag list goes in as Gson JSON and is parsed with the captured
 * List<TagItem> type, so writing and reading must keep the same mapping. insert and
 * deleteByTagString run as suspending transactions on Room's executor, and countByTagString blocks
 * its calling thread. getTagSetsPaged returns a factory whose LimitOffsetDataSource pages the
 * filtered query newest first and is tied to the table so changes invalidate it.
 */
package lanrozo.app.appdata.room.dao;

import android.database.Cursor;
import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import lanrozo.app.appdata.room.models.TagItem;
import lanrozo.app.appdata.room.tables.ETagSetSource;
import lanrozo.app.appdata.room.tables.ETagSetType;
import lanrozo.app.appdata.room.tables.TagSet;

/**
 * Hand-written in the form Room 2.4 generates for TagDao. Enums are stored by name and the tags
 * as a JSON array of TagItem.
 */
public final class TagSetDao_Impl implements TagDao {
  /**
   * Static, so writes and reads in every instance use one Gson with the same settings.
   */
  private static final Gson __gson = new Gson();

  /**
   * The captured generic type lets fromJson build TagItem elements instead of generic maps.
   */
  private static final Type __tagItemListType = new TypeToken<List<TagItem>>() {}.getType();

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TagSet> __insertionAdapterOfTagSet;

  /**
   * Prepared once; each delete acquires it, binds the tag string and releases it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTagString;

  public TagSetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTagSet = new EntityInsertionAdapter<TagSet>(__db) {
      @Override
      public String createQuery() {
        // setId is the primary key, so REPLACE overwrites a stored set with the same setId,
        // creationTime included.
        return "INSERT OR REPLACE INTO `TagSetREntity` (`title`,`source`,`type`,`tags`,`originalTagString`,`tagString`,`setId`,`creationTime`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TagSet value) {
        stmt.bindString(1, value.getTitle());
        // Stored by name(); convertRows reads it back with valueOf, which throws for a name no
        // longer in the enum, so renaming a constant makes old rows unreadable.
        stmt.bindString(2, value.getSource().name());
        stmt.bindString(3, value.getType().name());
        // For example, tags [TagItem("cat")] is stored as [{"tag":"cat"}]; the JSON keys follow
        // the TagItem field names.
        stmt.bindString(4, __gson.toJson(value.getTags()));
        if (value.getOriginalTagString() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOriginalTagString());
        }
        stmt.bindString(6, value.getTagString());
        stmt.bindString(7, value.getSetId());
        stmt.bindLong(8, value.getCreationTime());
        stmt.bindLong(9, value.getUpdateTime());
      }
    };
    this.__preparedStmtOfDeleteByTagString = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The literal 'LIST' matches ETagSetType.LIST.name() as insert binds it, so HISTORY and
        // NONE rows with the same tagString survive.
        return "DELETE FROM TagSetREntity WHERE tagString = ? AND type = 'LIST'";
      }
    };
  }

  @Override
  public Object insert(final TagSet set, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTagSet.insert(set);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByTagString(final String tagString,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in the finally block, so the shared
        // statement is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTagString.acquire();
        _stmt.bindString(1, tagString);
        __db.beginTransaction();
        try {
          // The affected-row count is ignored; with no matching row nothing is deleted and the
          // transaction still commits.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByTagString.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public int countByTagString(final String tagString, final ETagSetType type) {
    final String _sql = "SELECT COUNT(*) FROM TagSetREntity WHERE tagString = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, tagString);
    _statement.bindString(2, type.name());
    // This method blocks the calling thread and is rejected when called inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) yields exactly one row, so the 0 fallback only covers an empty cursor.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSource.Factory<Integer, TagSet> getTagSetsPaged(final ETagSetType type,
      final String filter) {
    // filter is bound twice, once per LIKE. For example, "cat" becomes '%cat%' and matches a title
    // "My cats" or a tagString "cat,dog". SQLite LIKE ignores ASCII case, and a % or _ inside
    // filter acts as a wildcard.
    final String _sql = "SELECT * FROM TagSetREntity WHERE type = ? AND (title LIKE '%' || ? || '%' OR tagString LIKE '%' || ? || '%') ORDER BY creationTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindString(1, type.name());
    _statement.bindString(2, filter);
    _statement.bindString(3, filter);
    // Each create() builds a fresh data source over the same bound statement; paging calls
    // create() again after the table changes.
    return new DataSource.Factory<Integer, TagSet>() {
      @Override
      public LimitOffsetDataSource<TagSet> create() {
        return new LimitOffsetDataSource<TagSet>(__db, _statement, false, true, "TagSetREntity") {
          @Override
          protected List<TagSet> convertRows(Cursor cursor) {
            // Converts the cursor of one page; the indexes are looked up by name so the SELECT *
            // column order does not matter.
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int _cursorIndexOfOriginalTagString = CursorUtil.getColumnIndexOrThrow(cursor, "originalTagString");
            final int _cursorIndexOfTagString = CursorUtil.getColumnIndexOrThrow(cursor, "tagString");
            final int _cursorIndexOfSetId = CursorUtil.getColumnIndexOrThrow(cursor, "setId");
            final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(cursor, "creationTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
            final List<TagSet> _res = new ArrayList<TagSet>(cursor.getCount());
            while (cursor.moveToNext()) {
              // The tags JSON is parsed per row with the same Gson and type used when it was
              // written.
              final List<TagItem> _tmpTags = __gson.fromJson(cursor.getString(_cursorIndexOfTags), __tagItemListType);
              _res.add(new TagSet(
                  cursor.getString(_cursorIndexOfTitle),
                  ETagSetSource.valueOf(cursor.getString(_cursorIndexOfSource)),
                  ETagSetType.valueOf(cursor.getString(_cursorIndexOfType)),
                  _tmpTags,
                  cursor.isNull(_cursorIndexOfOriginalTagString) ? null : cursor.getString(_cursorIndexOfOriginalTagString),
                  cursor.getString(_cursorIndexOfTagString),
                  cursor.getString(_cursorIndexOfSetId),
                  cursor.getLong(_cursorIndexOfCreationTime),
                  cursor.getLong(_cursorIndexOfUpdateTime)));
            }
            return _res;
          }
        };
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
