/*
 * Reads its TagsResultViewActivityInput from the JSON "input" extra, titles the screen with the
 * set, and binds the set to the tag collection view as a history entry. Below it, a list of
 * related collections is filled either at once from the input or, when the input has none, after a
 * server call made on the IO dispatcher.
 */
package lanrozo.app.activities.tagview

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.CollectionsAdapter
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.callables.input.RelatedCollectionsInput
import lanrozo.app.callutil.CallableServices
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions
import lanrozo.app.util.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a found or created set (already saved to history) with its actions, and below it the
 * related collections: those passed in the input, or else the server's for the set's tags.
 */
class TagsResultViewActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_tags_result)

    // The extra has to hold JSON written with the same gson instance, as MainActivity does.
    val input = JsonUtils.gson.fromJson(
      intent.extras?.getString("input"),
      TagsResultViewActivityInput::class.java
    )
    val entity = input.entity
    // Also updates the toolbar text through BaseActivity.onTitleChanged.
    title = entity.title

    // The chips take the bare tag strings of the set, and place HISTORY matches where the shown
    // set was saved.
    findViewById<TagCollectionView>(R.id.tag_collection).bind(
      ViewTagCollectionData(
        entity.title,
        entity.tags.map { ViewTagData(it.tag) }.toMutableList(),
        listOf(TagListActions.ADD_TO_LIST, TagListActions.ANALYZE, TagListActions.COPY),
        entity.source,
        entity.setId,
        currentPlace = ETagPlace.HISTORY,
        originalTagString = entity.originalTagString
      ),
      listOf(EUserActions.COPY_CREATED, EUserActions.SAVE_CREATED, EUserActions.ANALYZE)
    )

    // Each related collection is shown as app-created and opened from history, the same place as
    // the set above.
    val collectionsAdapter = CollectionsAdapter(this, ETagSetSource.APP_CREATED, ETagPlace.HISTORY)
    val relatedList = findViewById<RecyclerView>(R.id.main_related_list)
    relatedList.layoutManager = LinearLayoutManager(this)
    relatedList.adapter = collectionsAdapter

    val collections = input.collections
    // A non-null list is used as given, even when empty; only null makes the server call.
    if (collections != null) {
      collectionsAdapter.setItems(collections)
    } else {
      // The call runs on IO and setItems back on the main thread; the coroutine ends with the
      // activity.
      lifecycleScope.launch {
        val tags = entity.tags.map { it.tag }
        val output = withContext(Dispatchers.IO) {
          CallableServices.callRelatedCollections(RelatedCollectionsInput(tags))
        }
        collectionsAdapter.setItems(output.collections)
      }
    }
  }
}
