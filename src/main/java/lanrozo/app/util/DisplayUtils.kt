package lanrozo.app.util

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lanrozo.app.App
import lanrozo.app.callutil.CallableUtil
import lanrozo.app.enums.SocialPlatforms
import kotlin.math.roundToInt

/**
 * The prefs file of the util state (event times, chosen platform, free tags, theme, FCM token).
 */
internal fun utilPrefs(): SharedPreferences =
  App.instance.getSharedPreferences("app_util", Context.MODE_PRIVATE)

/**
 * Pixel helpers, plus app state kept in prefs: event send times, app-start refresh time, chosen
 * platform and free tags used; and the settings file's (re)load.
 */
object DisplayUtils {
  private const val KEY_EVENT = "event_sent_"
  private const val KEY_APP_START = "app_start_cached"
  private const val KEY_PLATFORM = "chosen_platform"
  private const val KEY_FREE_TAGS = "free_tags_used"

  @JvmStatic
  fun dpToPx(dp: Int): Int = (dp * density()).roundToInt()

  @JvmStatic
  fun dpToPx(dp: Float): Float = dp * density()

  private fun density(): Float = App.instance.resources.displayMetrics.density

  /** The view's x and y on the screen. */
  fun getLocation(view: View): Pair<Int, Int> {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return Pair(location[0], location[1])
  }

  /** Records that event was sent now; getLastHashtagActionSentTime reads it back. */
  fun logEvent(event: String) {
    utilPrefs().edit().putLong(KEY_EVENT + event, System.currentTimeMillis()).apply()
  }

  /** When event was last sent (epoch ms), 0 if never. */
  fun getLastHashtagActionSentTime(event: String): Long = utilPrefs().getLong(KEY_EVENT + event, 0L)

  fun getAppStartCachedLastTime(): Long = utilPrefs().getLong(KEY_APP_START, 0L)

  fun saveAppStartCachedLastTime(ms: Long) {
    utilPrefs().edit().putLong(KEY_APP_START, ms).apply()
  }

  /** The platform the copy text is made for; INSTA until one is chosen. */
  fun getChosenPlatform(): SocialPlatforms {
    val value = utilPrefs().getString(KEY_PLATFORM, null)
    return SocialPlatforms.values().firstOrNull { it.value == value } ?: SocialPlatforms.INSTA
  }

  fun saveChosenPlatform(platform: SocialPlatforms) {
    utilPrefs().edit().putString(KEY_PLATFORM, platform.value).apply()
  }

  /** Tags a free user has copied so far. */
  fun getFreeTagsUsed(): Int = utilPrefs().getInt(KEY_FREE_TAGS, 0)

  fun addFreeTagsUsed(count: Int) {
    utilPrefs().edit().putInt(KEY_FREE_TAGS, getFreeTagsUsed() + count).apply()
  }

  /** Loads the settings file; force reloads it even when already loaded. */
  fun refreshConfig(force: Boolean) {
    ConfigStore.load(force)
  }

  /** Refreshes the app-start data in the background after delayMs, skipping its throttle. */
  fun refreshAppStart(delayMs: Long) {
    GlobalScope.launch(Dispatchers.IO) {
      delay(delayMs)
      CallableUtil.getAndSaveAppInitialData(true)
    }
  }

  /** Readies the app state for work outside a screen (a worker): loads the settings. */
  fun prepare() {
    refreshConfig(false)
  }
}
