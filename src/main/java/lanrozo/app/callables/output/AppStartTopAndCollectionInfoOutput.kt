package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * Everything the app caches at start: tag and collection lists, the posts count, the banned-tags
 * count and the presets.
 */
@Keep
data class AppStartTopAndCollectionInfoOutput(
  val topTags: ListContainer<TopTagsOutput>,
  val trendingTags: ListContainer<TrendingTagsOutput>,
  val topCollections: ListContainer<RelatedCollectionsTagData>,
  val trendingCollections: ListContainer<RelatedCollectionsTagData>,
  val newCollections: ListContainer<RelatedCollectionsTagData>,
  val mediaCount: Long,
  val bannedTagsCount: BannedTagsCountOutput?,
  val presets: PresetsOutput
) {
  /**
   * The presets with their categories shuffled anew on each call.
   */
  fun getPresetsRandomOrdered(): PresetsOutput = presets.copy(categories = presets.categories.shuffled())
}

@Keep
data class BannedTagsCountOutput(val value: Long, val updatedAtMs: Long)

@Keep
data class PresetsOutput(val categories: List<PresetCategoryOutput> = listOf())

@Keep
data class PresetCategoryOutput(val title: String, val image: String, val tags: List<String> = listOf())
