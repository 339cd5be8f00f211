package lanrozo.app.callables.input

import androidx.annotation.Keep

/**
 * Asks for the collections that share hashtags with tags.
 */
@Keep
data class RelatedCollectionsInput(val tags: List<String>) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf("tags" to tags)

  override fun fieldsToHash(): List<Any?> = listOf(tags.joinToString(" "))
}
