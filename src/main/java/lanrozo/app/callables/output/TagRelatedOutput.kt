/*
 * Wraps related tag items in a list that defaults to empty when none is passed.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagRelatedOutput(
    val hashtags: List<TagRelatedItemOutput> = emptyList()
)
