package lanrozo.app.appdata.room

import androidx.room.Database
import androidx.room.RoomDatabase
import lanrozo.app.appdata.room.dao.CacheDao
import lanrozo.app.appdata.room.dao.DataCacheDao
import lanrozo.app.appdata.room.dao.TagAnalysisDao
import lanrozo.app.appdata.room.dao.TagDao
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.LogsREntity
import lanrozo.app.appdata.room.tables.TagSet
import lanrozo.app.appdata.room.tables.TagStats

/**
 * The app's database. AppDatabase_Impl and the DAO impls are checked in, not generated: no Room
 * annotation processor runs, so the annotation here only documents the schema.
 */
@Database(
  entities = [TagSet::class, TagStats::class, LogsREntity::class, DataCacheEntity::class],
  version = 3,
  exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
  abstract fun tagSetDao(): TagDao

  abstract fun tagAnalysisDao(): TagAnalysisDao

  abstract fun dataCacheDao(): DataCacheDao

  abstract fun logsDao(): CacheDao

  /** Empties the four tables in one transaction (AppDatabase_Impl does not implement it). */
  override fun clearAllTables() {
    runInTransaction {
      val db = openHelper.writableDatabase
      listOf("TagSetREntity", "TagAnalysisREntity", "LogsREntity", "DataCacheEntity").forEach {
        db.execSQL("DELETE FROM `$it`")
      }
    }
  }
}
