package lanrozo.app.appdata.room.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSet

/**
 * Saved lists and history (TagSetREntity). Implemented by hand in TagSetDao_Impl.
 */
@Dao
interface TagDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insert(set: TagSet)

  /** Deletes the saved lists (type LIST) with this tag string; history is kept. */
  @Query("DELETE FROM TagSetREntity WHERE tagString = :tagString AND type = 'LIST'")
  suspend fun deleteByTagString(tagString: String)

  @Query("SELECT COUNT(*) FROM TagSetREntity WHERE tagString = :tagString AND type = :type")
  fun countByTagString(tagString: String, type: ETagSetType): Int

  /** Sets of a type whose title or tag string contains filter (empty: all), newest first. */
  @Query(
    "SELECT * FROM TagSetREntity WHERE type = :type AND (title LIKE '%' || :filter || '%'" +
      " OR tagString LIKE '%' || :filter || '%') ORDER BY creationTime DESC"
  )
  fun getTagSetsPaged(type: ETagSetType, filter: String): DataSource.Factory<Int, TagSet>
}
