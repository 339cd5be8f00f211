/*
 * Pairs a tag with its count; toString returns only the tag.
 */
package lanrozo.app.adapters

import androidx.annotation.Keep

@Keep
data class TagAutoCompleteData(
    val tag: String,
    val count: Long
) {
    override fun toString(): String {
        return tag
    }
}
