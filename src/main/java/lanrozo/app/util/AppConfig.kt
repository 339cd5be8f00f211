package lanrozo.app.util

/**
 * App settings (app_settings.json), read through functions.
 */
object AppConfig {
  private val freeActions = ConfigEntry("freeActions", emptyList<String>()) { e -> e.asJsonArray.map { it.asString } }
  private val freeTagLimit = ConfigEntry("freeTagLimit", 15) { it.asInt }
  private val analyzeLimitEntry = ConfigEntry("analyzeLimit", 5) { it.asInt }
  private val analyzeCountEntry = ConfigEntry("analyzeCount", 3L) { it.asLong }
  private val tagRegex = ConfigEntry("tagRegex", "#?([\\p{L}\\p{N}_]+)") { it.asString }
  private val poolSizeLimit = ConfigEntry("poolSizeLimit", 30) { it.asInt }
  private val faqUrl = ConfigEntry<String?>("faqUrl", null) { it.asString }
  private val termsUrl = ConfigEntry("termsUrl", "") { it.asString }
  private val privacyUrl = ConfigEntry("privacyUrl", "") { it.asString }

  fun getConfig(): AppConfig = this

  /** EUserActions values that need no pro. */
  fun getFreeActions(): List<String> = freeActions.value()

  /** Tags of a collection a free user may use. */
  fun getFreeTagLimit(): Int = freeTagLimit.value()

  /** Tags analysed for a free user. */
  fun analyzeLimit(): Int = analyzeLimitEntry.value()

  /** Analysis rounds at most. */
  fun analyzeCount(): Long = analyzeCountEntry.value()

  /** Finds the tags in typed text; group 1 is the tag. */
  fun getTagRegex(): String = tagRegex.value()

  /** Tags the tag pool holds at most. */
  fun getPoolSizeLimit(): Int = poolSizeLimit.value()

  fun getFaqUrl(): String? = faqUrl.value()

  fun getTermsUrl(): String = termsUrl.value()

  fun getPrivacyUrl(): String = privacyUrl.value()
}
