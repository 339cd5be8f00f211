/*
 * Pairs a tag with a mutable postCount that starts at -1.
 */
package lanrozo.app.adapters

import androidx.annotation.Keep

@Keep
data class TagAdvancedAdapterItem(val tag: String, var postCount: Long = -1)
