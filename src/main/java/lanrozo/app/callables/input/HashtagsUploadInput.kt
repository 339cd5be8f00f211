package lanrozo.app.callables.input

import androidx.annotation.Keep
import org.json.JSONObject

/**
 * Hashtag pages retrieved on the client, for the server to read; responses may be fewer than
 * hashtags.
 */
@Keep
data class HashtagsUploadInput(val hashtags: List<String>, val responses: List<JSONObject>) : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> =
    mutableMapOf("hashtags" to hashtags, "responses" to responses)

  override fun fieldsToHash(): List<Any?> = listOf(hashtags.joinToString(" "))
}
