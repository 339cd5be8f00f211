/*
 * Builds and opens the local SQLite database for four tables through Room, and hands out one
 * lazily created DAO object per DAO type. createOpenHelper wires a RoomOpenHelper delegate that
 * creates, drops, validates and opens the schema at version 3, and createInvalidationTracker lists
 * the four tables whose writes Room watches. Each DAO accessor shares this instance as its
 * database and builds its implementation only on first call. getRequiredTypeConverters tells Room
 * which converters each DAO implementation needs, so that Room can check them.
 */
package lanrozo.app.appdata.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import lanrozo.app.appdata.room.dao.CacheDao;
import lanrozo.app.appdata.room.dao.DataCacheDao;
import lanrozo.app.appdata.room.dao.DataCacheDao_Impl;
import lanrozo.app.appdata.room.dao.LogsDao_Impl;
import lanrozo.app.appdata.room.dao.TagAnalysisDao;
import lanrozo.app.appdata.room.dao.TagAnalysisDao_Impl;
import lanrozo.app.appdata.room.dao.TagDao;
import lanrozo.app.appdata.room.dao.TagSetDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so that a thread reading it outside the lock sees a fully built
   * object; each stays null until its accessor first runs.
   */
  private volatile TagDao tagSetDao;

  private volatile TagAnalysisDao tagAnalysisDao;

  private volatile DataCacheDao dataCacheDao;

  private volatile CacheDao logsDao;

  /**
   * Double-checked locking: the unlocked read serves every call after the first, and the second
   * null check inside synchronized(this) stops two racing threads from each building a
   * LogsDao_Impl, so one instance is returned for the life of this database.
   */
  @Override
  public CacheDao logsDao() {
    if (logsDao != null) {
      return logsDao;
    } else {
      synchronized(this) {
        if(logsDao == null) {
          logsDao = new LogsDao_Impl(this);
        }
        return logsDao;
      }
    }
  }

  /**
   * Same double-checked pattern as logsDao; the lock is this database object, so all four
   * accessors contend on one monitor, but only while their field is still null.
   */
  @Override
  public TagAnalysisDao tagAnalysisDao() {
    if (tagAnalysisDao != null) {
      return tagAnalysisDao;
    } else {
      synchronized(this) {
        if(tagAnalysisDao == null) {
          tagAnalysisDao = new TagAnalysisDao_Impl(this);
        }
        return tagAnalysisDao;
      }
    }
  }

  /**
   * Returns a TagSetDao_Impl typed as TagDao; like the other accessors it passes this database to
   * the implementation and caches it in the volatile field.
   */
  @Override
  public TagDao tagSetDao() {
    if (tagSetDao != null) {
      return tagSetDao;
    } else {
      synchronized(this) {
        if(tagSetDao == null) {
          tagSetDao = new TagSetDao_Impl(this);
        }
        return tagSetDao;
      }
    }
  }

  /**
   * Same lazy, locked creation for DataCacheDao_Impl; later calls return the cached object without
   * locking.
   */
  @Override
  public DataCacheDao dataCacheDao() {
    if (dataCacheDao != null) {
      return dataCacheDao;
    } else {
      synchronized(this) {
        if(dataCacheDao == null) {
          dataCacheDao = new DataCacheDao_Impl(this);
        }
        return dataCacheDao;
      }
    }
  }

  /**
   * Gives Room the set of table names it tracks for change notifications; an observer on any of
   * these four tables is told when writes touch them.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema declares no shadow tables and no views, so no name
    // has to be mapped back to a base table.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TagSetREntity","TagAnalysisREntity","LogsREntity","DataCacheEntity");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 passed to the Delegate is the schema version stored in the database file; a file
    // at another version goes through Room's migration path before validation.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns marked NOT NULL here must match the notNull flags in onValidateSchema, or
        // validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TagSetREntity` (`title` TEXT NOT NULL, `source` TEXT NOT NULL, `type` TEXT NOT NULL, `tags` TEXT NOT NULL, `originalTagString` TEXT, `tagString` TEXT NOT NULL, `setId` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`setId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TagAnalysisREntity` (`tagId` TEXT NOT NULL, `tag` TEXT NOT NULL, `comments` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `postCount` INTEGER NOT NULL, `tagLength` INTEGER NOT NULL, `creationTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`tagId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LogsREntity` (`logId` TEXT NOT NULL, `type` TEXT NOT NULL, `message` TEXT, `object1` TEXT, `object2` TEXT, `number1` INTEGER, `number2` INTEGER, `json` TEXT, `creationTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`logId`))");
        // The order column is quoted with backticks because ORDER is an SQL keyword; without them
        // this statement would not parse.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DataCacheEntity` (`dataId` TEXT NOT NULL, `type` TEXT NOT NULL, `data` TEXT NOT NULL, `order` INTEGER NOT NULL, `number1` REAL, `object1` TEXT, PRIMARY KEY(`dataId`))");
        // Room keeps one row with id 42 in room_master_table holding the schema's identity string,
        // and compares it on later opens to detect a changed schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '047ccbc67f238b8962986fa9a0be8361')");
      }

      // Runs on destructive migration: the four tables are dropped, then every registered callback
      // is told through onDestructiveMigration so it can react before the tables are recreated.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `TagSetREntity`");
        _db.execSQL("DROP TABLE IF EXISTS `TagAnalysisREntity`");
        _db.execSQL("DROP TABLE IF EXISTS `LogsREntity`");
        _db.execSQL("DROP TABLE IF EXISTS `DataCacheEntity`");
        // mCallbacks may be null when no callbacks were added to the builder, so each loop over it
        // is guarded; indexing by size avoids creating an iterator.
        if (mCallbacks != null) {
          for (int _i1 = 0, _size = mCallbacks.size(); _i1 < _size; _i1++) {
            mCallbacks.get(_i1).onDestructiveMigration(_db);
          }
        }
      }

      // Called only when the database file is first created, after createAllTables, so callbacks
      // see empty tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i1 = 0, _size = mCallbacks.size(); _i1 < _size; _i1++) {
            mCallbacks.get(_i1).onCreate(_db);
          }
        }
      }

      // Storing the handle in mDatabase and initialising the invalidation tracker come before the
      // user callbacks, so a callback that queries or observes tables already has a ready
      // database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i1 = 0, _size = mCallbacks.size(); _i1 < _size; _i1++) {
            mCallbacks.get(_i1).onOpen(_db);
          }
        }
      }

      // Before any migration runs, the triggers DBUtil keeps for FTS tables are dropped so that
      // migration SQL does not fire them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected shape of each table, reads the actual shape from the open file with
      // TableInfo.read, and compares them with equals; the first mismatch returns false with both
      // descriptions, and the tables after it are not checked.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column entry gives the name, SQL type, whether it is NOT NULL, and its position in
        // the primary key (1 for the key column, 0 otherwise); the initial capacity equals the
        // column count, 9 here.
        final HashMap<String, TableInfo.Column> _columnsTagSetREntity = new HashMap<String, TableInfo.Column>(9);
        _columnsTagSetREntity.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsTagSetREntity.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
        _columnsTagSetREntity.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsTagSetREntity.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
        _columnsTagSetREntity.put("originalTagString", new TableInfo.Column("originalTagString", "TEXT", false, 0, null, 1));
        _columnsTagSetREntity.put("tagString", new TableInfo.Column("tagString", "TEXT", true, 0, null, 1));
        _columnsTagSetREntity.put("setId", new TableInfo.Column("setId", "TEXT", true, 1, null, 1));
        _columnsTagSetREntity.put("creationTime", new TableInfo.Column("creationTime", "INTEGER", true, 0, null, 1));
        _columnsTagSetREntity.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTagSetREntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTagSetREntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTagSetREntity = new TableInfo("TagSetREntity", _columnsTagSetREntity, _foreignKeysTagSetREntity, _indicesTagSetREntity);
        final TableInfo _existingTagSetREntity = TableInfo.read(_db, "TagSetREntity");
        // For example, if the file's TagSetREntity had originalTagString declared NOT NULL, equals
        // would fail here and the result text would print the Expected and Found table
        // descriptions one after the other.
        if (! _infoTagSetREntity.equals(_existingTagSetREntity)) {
          return new RoomOpenHelper.ValidationResult(false, "TagSetREntity(lanrozo.app.appdata.room.tables.TagSetREntity).\n"
                  + " Expected:\n" + _infoTagSetREntity + "\n"
                  + " Found:\n" + _existingTagSetREntity);
        }
        final HashMap<String, TableInfo.Column> _columnsTagAnalysisREntity = new HashMap<String, TableInfo.Column>(8);
        _columnsTagAnalysisREntity.put("tagId", new TableInfo.Column("tagId", "TEXT", true, 1, null, 1));
        _columnsTagAnalysisREntity.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, 1));
        _columnsTagAnalysisREntity.put("comments", new TableInfo.Column("comments", "INTEGER", true, 0, null, 1));
        _columnsTagAnalysisREntity.put("likes", new TableInfo.Column("likes", "INTEGER", true, 0, null, 1));
        _columnsTagAnalysisREntity.put("postCount", new TableInfo.Column("postCount", "INTEGER", true, 0, null, 1));
        _columnsTagAnalysisREntity.put("tagLength", new TableInfo.Column("tagLength", "INTEGER", true, 0, null, 1));
        _columnsTagAnalysisREntity.put("creationTime", new TableInfo.Column("creationTime", "INTEGER", true, 0, null, 1));
        _columnsTagAnalysisREntity.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTagAnalysisREntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTagAnalysisREntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTagAnalysisREntity = new TableInfo("TagAnalysisREntity", _columnsTagAnalysisREntity, _foreignKeysTagAnalysisREntity, _indicesTagAnalysisREntity);
        final TableInfo _existingTagAnalysisREntity = TableInfo.read(_db, "TagAnalysisREntity");
        if (! _infoTagAnalysisREntity.equals(_existingTagAnalysisREntity)) {
          return new RoomOpenHelper.ValidationResult(false, "TagAnalysisREntity(lanrozo.app.appdata.room.tables.TagAnalysisREntity).\n"
                  + " Expected:\n" + _infoTagAnalysisREntity + "\n"
                  + " Found:\n" + _existingTagAnalysisREntity);
        }
        final HashMap<String, TableInfo.Column> _columnsLogsREntity = new HashMap<String, TableInfo.Column>(10);
        _columnsLogsREntity.put("logId", new TableInfo.Column("logId", "TEXT", true, 1, null, 1));
        _columnsLogsREntity.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsLogsREntity.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsLogsREntity.put("object1", new TableInfo.Column("object1", "TEXT", false, 0, null, 1));
        _columnsLogsREntity.put("object2", new TableInfo.Column("object2", "TEXT", false, 0, null, 1));
        _columnsLogsREntity.put("number1", new TableInfo.Column("number1", "INTEGER", false, 0, null, 1));
        _columnsLogsREntity.put("number2", new TableInfo.Column("number2", "INTEGER", false, 0, null, 1));
        _columnsLogsREntity.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, 1));
        _columnsLogsREntity.put("creationTime", new TableInfo.Column("creationTime", "INTEGER", true, 0, null, 1));
        _columnsLogsREntity.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogsREntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogsREntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogsREntity = new TableInfo("LogsREntity", _columnsLogsREntity, _foreignKeysLogsREntity, _indicesLogsREntity);
        final TableInfo _existingLogsREntity = TableInfo.read(_db, "LogsREntity");
        if (! _infoLogsREntity.equals(_existingLogsREntity)) {
          return new RoomOpenHelper.ValidationResult(false, "LogsREntity(lanrozo.app.appdata.room.tables.LogsREntity).\n"
                  + " Expected:\n" + _infoLogsREntity + "\n"
                  + " Found:\n" + _existingLogsREntity);
        }
        final HashMap<String, TableInfo.Column> _columnsDataCacheEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsDataCacheEntity.put("dataId", new TableInfo.Column("dataId", "TEXT", true, 1, null, 1));
        _columnsDataCacheEntity.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsDataCacheEntity.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
        _columnsDataCacheEntity.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        // number1 in this table is REAL and nullable, unlike number1 in LogsREntity, which is
        // INTEGER; each table is compared only against its own map.
        _columnsDataCacheEntity.put("number1", new TableInfo.Column("number1", "REAL", false, 0, null, 1));
        _columnsDataCacheEntity.put("object1", new TableInfo.Column("object1", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataCacheEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataCacheEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataCacheEntity = new TableInfo("DataCacheEntity", _columnsDataCacheEntity, _foreignKeysDataCacheEntity, _indicesDataCacheEntity);
        final TableInfo _existingDataCacheEntity = TableInfo.read(_db, "DataCacheEntity");
        if (! _infoDataCacheEntity.equals(_existingDataCacheEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DataCacheEntity(lanrozo.app.appdata.room.tables.DataCacheEntity).\n"
                  + " Expected:\n" + _infoDataCacheEntity + "\n"
                  + " Found:\n" + _existingDataCacheEntity);
        }
        // Reached only when all four tables compare equal, so Room proceeds to open the database.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing needs to run after a migration, so this hook is left empty.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "047ccbc67f238b8962986fa9a0be8361", "bb7680fb21445fa20e897f15122ad0eb");
    // The SQLite helper configuration takes the context and file name from Room's configuration
    // and routes every create, upgrade and open event to the RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the actual helper, so the SQLite implementation is chosen by
    // whoever built the DatabaseConfiguration.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * Keys are the DAO interface classes and each value is the list of converter classes its
   * implementation reports; Room uses this map to check that the needed converters were supplied.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TagDao.class, TagSetDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TagAnalysisDao.class, TagAnalysisDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DataCacheDao.class, DataCacheDao_Impl.getRequiredConverters());
    // The CacheDao key is paired with LogsDao_Impl, the same implementation that the logsDao
    // accessor returns.
    _typeConvertersMap.put(CacheDao.class, LogsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
