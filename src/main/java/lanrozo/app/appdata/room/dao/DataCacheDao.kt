/*
 * Room queries over cached server data, grouped by type and sorted by the order column. The
 * suspend methods run away from the main thread, and getCacheLiveData re-runs its query after each
 * write to the table.
 */
package lanrozo.app.appdata.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM

/**
 * Cached server data (DataCacheEntity). Implemented by hand in DataCacheDao_Impl.
 */
@Dao
interface DataCacheDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertAll(vararg e: DataCacheEntity)

  /** Deletes the rows of types, then inserts data, in one transaction. */
  @Transaction
  suspend fun replaceAll(types: List<DataCacheEntityTypeRM>, data: List<DataCacheEntity>)

  /**
   * LIMIT applies after the sort, so with limit 3 only the three rows of that type with the lowest
   * order come back.
   */
  @Query("SELECT * FROM DataCacheEntity WHERE type = :type ORDER BY `order` LIMIT :limit")
  suspend fun getAllByType(type: DataCacheEntityTypeRM, limit: Int): List<DataCacheEntity>

  @Query("DELETE FROM DataCacheEntity WHERE type IN (:types)")
  suspend fun deleteHavingType(types: List<DataCacheEntityTypeRM>)

  /**
   * Neither limited nor suspend: the LiveData runs the query itself and emits again after writes
   * to DataCacheEntity.
   */
  @Query("SELECT * FROM DataCacheEntity WHERE type = :type ORDER BY `order`")
  fun getCacheLiveData(type: DataCacheEntityTypeRM): LiveData<List<DataCacheEntity>>
}
