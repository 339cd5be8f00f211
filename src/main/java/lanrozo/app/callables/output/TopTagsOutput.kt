/*
 * Pairs a tag with a required, non-null media count; @Keep shields it from shrinking.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TopTagsOutput(
    val tag: String,
    val mediaCount: Long
)
