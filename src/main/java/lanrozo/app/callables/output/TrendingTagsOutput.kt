/*
 * Carries a tag's day and week changes, a fractional trend value and its media count.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TrendingTagsOutput(
    val tag: String,
    val dayChange: Long,
    val weekChange: Long,
    val trend: Double,
    val mediaCount: Long
)
