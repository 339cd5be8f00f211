package lanrozo.app.callables.input

import androidx.annotation.Keep

/**
 * tags is the free text to check; the server picks out the hashtags.
 */
@Keep
data class CheckBannedTagsInput(val tags: String) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf("tags" to tags)

  override fun fieldsToHash(): List<Any?> = listOf(tags)
}
