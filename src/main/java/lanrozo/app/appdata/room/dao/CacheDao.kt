package lanrozo.app.appdata.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import lanrozo.app.appdata.room.tables.LogTimestamp
import lanrozo.app.appdata.room.tables.LogsREntity

/**
 * The action log (LogsREntity), behind AppDatabase.logsDao(). Implemented by hand in LogsDao_Impl.
 */
@Dao
interface CacheDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertAll(vararg e: LogsREntity)

  /** When the action with this id was logged, or null if it never was. */
  @Query("SELECT creationTime AS timestampMs FROM LogsREntity WHERE logId = :actionId")
  suspend fun getTimestamp(actionId: String): LogTimestamp?
}
