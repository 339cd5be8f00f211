/*
 * Immutable record of one top tag, its media count and order.
 */
package lanrozo.app.models

import androidx.annotation.Keep

@Keep
data class TopTagsModel (
    val tag: String,
    val mediaCount: Long,
    val order: Int
)
