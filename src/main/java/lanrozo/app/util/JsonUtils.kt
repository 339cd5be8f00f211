package lanrozo.app.util

import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.Gson
import lanrozo.app.enums.DarkLightModes
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.concurrent.TimeUnit
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * Gson, number and tag formatting, random ids, and the saved light/dark mode.
 */
object JsonUtils {
  private const val KEY_DARK_LIGHT = "dark_light_mode"
  private const val ID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

  /** The post-count scale: fraction 0 is 10^3 (1K) and 1 is 10^8 (100M). */
  private const val MIN_POWER = 3.0
  private const val POWER_SPAN = 5.0

  val gson: Gson = Gson()

  fun toJson(any: Any?): String = gson.toJson(any)

  /**
   * "-" for a negative (unknown) count. The short form gives 950, 1.5K, 100M; the long form has
   * digit grouping.
   */
  fun formatCount(count: Long, short: Boolean = false): String {
    if (count < 0) return "-"
    if (!short) return NumberFormat.getIntegerInstance().format(count)
    val (value, suffix) = when {
      count >= 1_000_000_000 -> Pair(count / 1e9, "B")
      count >= 1_000_000 -> Pair(count / 1e6, "M")
      count >= 1_000 -> Pair(count / 1e3, "K")
      else -> return count.toString()
    }
    return DecimalFormat("#.#").format(value) + suffix
  }

  /** Digit grouping with the sign kept: a day or week change of -1200 gives "-1,200". */
  fun formatNumber(number: Long): String = NumberFormat.getIntegerInstance().format(number)

  /** Where count sits on the 1K..100M log scale, 0..1. */
  fun postCountProgress(count: Long): Double {
    if (count <= 0) return 0.0
    return ((log10(count.toDouble()) - MIN_POWER) / POWER_SPAN).coerceIn(0.0, 1.0)
  }

  /** The inverse of postCountProgress: 0..1 to 1K..100M. */
  fun fractionToPostCount(fraction: Double): Long = 10.0.pow(MIN_POWER + POWER_SPAN * fraction).roundToLong()

  /** Keeps the first letter and stars the rest: "travel" gives "t*****". */
  fun maskTag(tag: String): String = tag.take(1) + "*".repeat((tag.length - 1).coerceAtLeast(0))

  fun joinTags(tags: List<String>): String = tags.joinToString(",")

  /** How long to wait before trying a failed device check again, in ms. */
  fun delayBeforeRetry(): Long = TimeUnit.SECONDS.toMillis(AdConfig.retryDelayConfig.value())

  fun randomString(len: Int): String = (1..len).map { ID_CHARS.random() }.joinToString("")

  fun getDarkLightMode(): DarkLightModes {
    val name = utilPrefs().getString(KEY_DARK_LIGHT, null)
    return DarkLightModes.values().firstOrNull { it.name == name } ?: DarkLightModes.DEFAULT
  }

  /** Saves the mode and applies it to the app. */
  fun setDarkLightMode(mode: DarkLightModes) {
    utilPrefs().edit().putString(KEY_DARK_LIGHT, mode.name).apply()
    AppCompatDelegate.setDefaultNightMode(
      when (mode) {
        DarkLightModes.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
        DarkLightModes.DARK -> AppCompatDelegate.MODE_NIGHT_YES
        DarkLightModes.DEFAULT -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
      }
    )
  }
}
