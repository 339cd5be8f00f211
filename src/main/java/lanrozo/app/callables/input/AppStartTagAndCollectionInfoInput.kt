package lanrozo.app.callables.input

import androidx.annotation.Keep

/**
 * The app-start request carries no fields; the map holds only the hash.
 */
@Keep
class AppStartTagAndCollectionInfoInput : CallableInput {
  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf()

  override fun fieldsToHash(): List<Any?> = listOf()
}
