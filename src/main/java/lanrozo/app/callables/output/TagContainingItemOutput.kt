/*
 * A named item with an id; media_count may be null and defaults to -1.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagContainingItemOutput(
        val name:String,
        val media_count:Long? = -1,
        val id:String
)
