package lanrozo.app.callables.input

import androidx.annotation.Keep

/**
 * Tags seen in the remote containing-search; also cached as JSON, so it stays a plain data class.
 */
@Keep
data class SearchUploadInput(val tags: List<SearchUploadInputData>) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf(
    "tags" to tags.map { mapOf("name" to it.name, "mediaCount" to it.mediaCount) }
  )

  override fun fieldsToHash(): List<Any?> = listOf(tags.joinToString(" ") { it.name })
}

@Keep
data class SearchUploadInputData(val name: String, val mediaCount: Long)
