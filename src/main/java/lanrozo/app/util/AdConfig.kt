package lanrozo.app.util

/**
 * Ad, quota and timing settings (app_settings.json). Times are in seconds.
 */
object AdConfig {
  /** Containing-search source: 1 remote with the internal search as fallback, 2 internal only, else remote only. */
  val containingSource = ConfigEntry("containingSource", 1) { it.asInt }

  /** Chance (0..1) that an interstitial is shown. */
  val adChance = ConfigEntry("adChance", 0.25) { it.asDouble }

  /** Analyze rows from this index on are masked for free users. */
  val freeTagCount = ConfigEntry("freeTagCount", 5) { it.asInt }

  /** Tags a free user may copy in all. */
  val freeTagsLimit = ConfigEntry("freeTagsLimit", 300) { it.asInt }

  /** Minimum time between two sends of the same hashtag-set event. */
  val hashtagActionDelayConfig = ConfigEntry("hashtagActionDelay", 60L) { it.asLong }

  /** Time during which the same hashtag-set action is not sent again. */
  val tagsCacheTtlConfig = ConfigEntry("tagsCacheTtl", 3600L) { it.asLong }

  /** Minimum time between two app-start data refreshes. */
  val appStartCacheConfig = ConfigEntry("appStartCache", 21600L) { it.asLong }

  /** Cached containing-search results read per search upload. */
  val searchUploadLimit = ConfigEntry("searchUploadLimit", 20) { it.asInt }

  /** Delay before a failed device check is tried again. */
  val retryDelayConfig = ConfigEntry("retryDelay", 300L) { it.asLong }

  object analyze {
    /** Masked analyze rows the user may still reveal; at 0 they stay masked. */
    val unmaskQuota = ConfigEntry("analyzeUnmaskQuota", 0) { it.asInt }
  }
}
