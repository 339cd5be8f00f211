/*
 * Declares the two operations on TagAnalysisREntity: a suspending replace-on-conflict insert of a
 * batch of TagStats, and a LiveData lookup of the stored rows whose tag is in a given list.
 */
package lanrozo.app.appdata.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import lanrozo.app.appdata.room.tables.TagStats

/**
 * Stored analysis numbers (TagAnalysisREntity). Implemented by hand in TagAnalysisDao_Impl.
 */
@Dao
interface TagAnalysisDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insert(stats: List<TagStats>)

  @Query("SELECT * FROM TagAnalysisREntity WHERE tag IN (:tags)")
  fun getTagStats(tags: List<String>): LiveData<List<TagStats>>
}
