/*
 * Pairs a tag with a nullable media count that defaults to -1 when not passed.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagRelatedItemOutput(
    val tag: String,
    val mediaCount: Long? = -1L
)
