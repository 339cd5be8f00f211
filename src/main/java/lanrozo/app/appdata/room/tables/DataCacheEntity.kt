package lanrozo.app.appdata.room.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * A cached server value (JSON in value) of a type; index orders the rows of a type and timestamp
 * holds an optional time as text.
 */
@Entity
data class DataCacheEntity(
  @PrimaryKey val dataId: String = UUID.randomUUID().toString(),
  val type: DataCacheEntityTypeRM,
  @ColumnInfo(name = "data") val value: String,
  @ColumnInfo(name = "order") val index: Int,
  val number1: Double? = null,
  @ColumnInfo(name = "object1") val timestamp: String? = null
)
