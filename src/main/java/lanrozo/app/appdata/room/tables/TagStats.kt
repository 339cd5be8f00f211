package lanrozo.app.appdata.room.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Analysis numbers of one hashtag (table TagAnalysisREntity); -1 marks an unknown count.
 */
@Entity(tableName = "TagAnalysisREntity")
data class TagStats(
  @PrimaryKey val tagId: String,
  val tag: String,
  val comments: Long,
  val likes: Long,
  val postCount: Long,
  val tagLength: Int,
  val creationTime: Long = System.currentTimeMillis(),
  val updateTime: Long = creationTime
)
