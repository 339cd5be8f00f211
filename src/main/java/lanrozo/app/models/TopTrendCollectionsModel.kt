/*
 * Immutable record of a tag group with copy count, list count and order.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class TopTrendCollectionsModel (
    val tags: List<String>,
    val copyCount: Long,
    val listCount: Long,
    val order: Int
)
