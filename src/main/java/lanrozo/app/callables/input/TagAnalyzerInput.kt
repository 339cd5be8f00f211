package lanrozo.app.callables.input

import androidx.annotation.Keep
import org.json.JSONObject

/**
 * responses (null on the first round) are the pages the client retrieved; isServerReady says the
 * server may still ask for more.
 */
@Keep
data class TagAnalyzerInput(
  val hashtags: List<String>,
  val isServerReady: Boolean,
  val responses: List<JSONObject>?
) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf(
    "hashtags" to hashtags,
    "isServerReady" to isServerReady,
    "responses" to responses
  )

  override fun fieldsToHash(): List<Any?> = listOf(hashtags.joinToString(" "), isServerReady)
}
