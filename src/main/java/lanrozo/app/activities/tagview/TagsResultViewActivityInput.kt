package lanrozo.app.activities.tagview

import androidx.annotation.Keep
import lanrozo.app.appdata.room.tables.TagSet
import lanrozo.app.callables.output.RelatedCollectionsTagData

/**
 * Input of TagsResultViewActivity, passed as JSON in the "input" extra. collections are the related
 * collections a find already returned; when null the screen asks the server for them.
 */
@Keep
data class TagsResultViewActivityInput(
  val entity: TagSet,
  val collections: List<RelatedCollectionsTagData>? = null
)
