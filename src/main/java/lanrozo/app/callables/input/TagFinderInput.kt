/*
 * Callable input holding one hashtag, sent under "hashtag"; fieldsToHash returns that same single
 * value.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep

@Keep
data class TagFinderInput(val hashtag: String) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf("hashtag" to hashtag)

  override fun fieldsToHash(): List<Any?> = listOf(hashtag)
}
