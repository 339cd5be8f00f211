package lanrozo.app.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import hashtagmanager.app.R
import lanrozo.app.App

/**
 * One setting of res/raw/app_settings.json. value() reads it from the loaded file each time, so a
 * reload shows at once; a key missing from the file gives default.
 */
class ConfigEntry<T>(
  private val key: String,
  private val default: T,
  private val read: (JsonElement) -> T
) {
  fun value(): T = ConfigStore.get(key)?.let(read) ?: default
}

/**
 * The parsed settings file: read on first use, again on DisplayUtils.refreshConfig(true).
 */
internal object ConfigStore {
  @Volatile
  private var settings: JsonObject? = null

  fun load(force: Boolean) {
    if (force || settings == null) {
      settings = App.instance.resources.openRawResource(R.raw.app_settings).reader().use {
        JsonParser.parseReader(it).asJsonObject
      }
    }
  }

  fun get(key: String): JsonElement? {
    load(false)
    return settings?.get(key)?.takeUnless { it.isJsonNull }
  }
}
