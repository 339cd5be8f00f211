package lanrozo.app.appdata.room.tables

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey
import lanrozo.app.appdata.room.models.TagItem
import lanrozo.app.util.JsonUtils

/**
 * A saved list or a history entry (table TagSetREntity). tagString is the comma-separated tags
 * that key a list; setId defaults to a random id so every new set gets its own row.
 */
@Keep
@Entity(tableName = "TagSetREntity")
data class TagSet(
  val title: String,
  val source: ETagSetSource,
  val type: ETagSetType,
  val tags: List<TagItem> = emptyList(),
  val originalTagString: String? = null,
  val tagString: String = toTagString(tags),
  @PrimaryKey val setId: String = JsonUtils.randomString(10),
  val creationTime: Long = System.currentTimeMillis(),
  val updateTime: Long = creationTime
) {
  companion object {
    /** The tags joined with commas, e.g. "cat,dog". */
    fun toTagString(tags: List<TagItem>): String = tags.joinToString(",") { it.tag }
  }
}
