package lanrozo.app.util

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import lanrozo.app.App
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.util.extensions.toUniqueList

/**
 * The tag pool (normalised tags, kept in prefs, at most AppConfig.getPoolSizeLimit() of them),
 * saved-list lookups, and the list-added, copy and edit events of collections. Pool changes run
 * on the main thread.
 */
class TagRepository(context: Context) {
  private val prefs = context.getSharedPreferences("tag_pool", Context.MODE_PRIVATE)
  private val poolTags = MutableLiveData(load())
  private val listAddedEvent = MutableLiveData<ViewTagCollectionData>()
  private val copyEvent = MutableLiveData<Pair<ViewTagCollectionData, Int>>()
  private val editEvent = MutableLiveData<ViewTagCollectionData>()

  fun getPoolTags(): LiveData<List<String>> = poolTags

  fun isInPool(tag: String): Boolean = tag.normalizeTag() in current()

  fun isPoolFull(): Boolean = current().size >= AppConfig.getPoolSizeLimit()

  fun addToPool(tag: String) {
    val normalized = tag.normalizeTag()
    if (normalized !in current()) save(current() + normalized)
  }

  fun removeFromPool(tag: String) {
    save(current() - tag.normalizeTag())
  }

  /** Replaces the pool with tags (an edited pool). */
  fun updateTags(tags: List<String>) {
    save(tags.map { it.normalizeTag() }.toUniqueList())
  }

  fun resetTagPool() {
    save(emptyList())
  }

  /** Whether a saved list (type LIST) has this tag string. Reads the database synchronously. */
  fun containsList(tagString: String): Boolean =
    App.instance.database.tagSetDao().countByTagString(tagString, ETagSetType.LIST) > 0

  /** A collection was added to the saved lists. */
  fun getListAddedEvent(): MutableLiveData<ViewTagCollectionData> = listAddedEvent

  /** Copy a collection: the collection and how many of its tags may be copied. */
  fun getCopyEvent(): MutableLiveData<Pair<ViewTagCollectionData, Int>> = copyEvent

  /** A collection is being edited. */
  fun getEditEvent(): MutableLiveData<ViewTagCollectionData> = editEvent

  private fun current(): List<String> = poolTags.value ?: emptyList()

  private fun save(tags: List<String>) {
    prefs.edit().putString(KEY_TAGS, JsonUtils.toJson(tags)).apply()
    poolTags.value = tags
  }

  private fun load(): List<String> =
    prefs.getString(KEY_TAGS, null)
      ?.let { JsonUtils.gson.fromJson(it, Array<String>::class.java).toList() }
      ?: emptyList()

  private companion object {
    const val KEY_TAGS = "tags"
  }
}
