/*
 * Immutable record of a tag's day change, week change, trend, media count and order.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class TrendingTagsModel (
    val tag: String,
    val dayChange: Long,
    val weekChange: Long,
    val trend: Double,
    val mediaCount: Long,
    val order: Int
)
