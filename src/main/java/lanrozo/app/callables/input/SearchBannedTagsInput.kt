/*
 * Callable input carrying one tag; manualMap sends it under "tag" and fieldsToHash hashes only
 * that tag.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
data class SearchBannedTagsInput(val tag: String) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf("tag" to tag)

  override fun fieldsToHash(): List<Any?> = listOf(tag)
}
