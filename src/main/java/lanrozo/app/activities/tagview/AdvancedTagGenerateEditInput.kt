package lanrozo.app.activities.tagview

import androidx.annotation.Keep
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.TagSet

/**
 * Input of AdvancedTagGenerateEditActivity, passed as JSON in the "input" extra. tagEntity is
 * required for every type except ADVANCE_CREATE; currentPlace is where the editor was opened from.
 */
@Keep
data class AdvancedTagGenerateEditInput(
  val tag: String,
  val type: EAdvanceViewType,
  val tagEntity: TagSet?,
  val currentPlace: ETagPlace? = null
)
