/*
 * Callable input for a tag and a result limit; both go into manualMap and both into fieldsToHash.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
data class TagRelatedInput(val tag: String, val limit: Int) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf("tag" to tag, "limit" to limit)

  override fun fieldsToHash(): List<Any?> = listOf(tag, limit)
}
