/*
 * Pairs a stored TagSet row with its related collections, which may be null.
 */
package lanrozo.app.models

import androidx.annotation.Keep

import lanrozo.app.appdata.room.tables.TagSet
import lanrozo.app.callables.output.RelatedCollectionsTagData

@Keep
data class TagFinderResultModel (
    val tagEntity: TagSet,
    var tagCollections: List<RelatedCollectionsTagData>? = listOf()
)
