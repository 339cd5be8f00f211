package lanrozo.app.appdata.room.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A logged user action, keyed by its action id; creationTime throttles repeats.
 */
@Entity
data class LogsREntity(
  @PrimaryKey val logId: String,
  val type: String,
  val message: String? = null,
  val object1: String? = null,
  val object2: String? = null,
  val number1: Long? = null,
  val number2: Long? = null,
  val json: String? = null,
  val creationTime: Long = System.currentTimeMillis(),
  val updateTime: Long = creationTime
)
