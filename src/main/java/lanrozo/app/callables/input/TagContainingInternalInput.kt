/*
 * Callable input with one query string, sent under "query" and also the only field hashed.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
data class TagContainingInternalInput(val query: String) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf("query" to query)

  override fun fieldsToHash(): List<Any?> = listOf(query)
}
