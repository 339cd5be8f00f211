package lanrozo.app.activities.taganalyze

import androidx.annotation.Keep
import lanrozo.app.appdata.room.tables.ETagSetSource

/**
 * Input of TagAnalyzeActivity, passed as JSON in the "input" extra.
 */
@Keep
data class TagAnalyzeActivityInput(
  val tags: List<String>,
  val originalTagString: String?,
  val source: ETagSetSource?,
  val title: String
)
