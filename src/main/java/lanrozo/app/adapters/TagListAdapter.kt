package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.TagSet
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions

/**
 * Shows the saved lists (My lists) page by page, each as a tag collection that can be analyzed,
 * copied and edited. A chip equal to the filter is shown bold.
 */
class TagListAdapter(
  private val baseActivity: BaseActivity,
  private var filter: String? = null
) : PagedListAdapter<TagSet, TagListAdapter.ListViewHolder>(diffCallback) {

  companion object {
    private val diffCallback = object : DiffUtil.ItemCallback<TagSet>() {
      override fun areItemsTheSame(oldItem: TagSet, newItem: TagSet) = oldItem.setId == newItem.setId

      override fun areContentsTheSame(oldItem: TagSet, newItem: TagSet) = oldItem == newItem
    }
  }

  inner class ListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tagCollectionView: TagCollectionView = view.findViewById(R.id.tag_collection)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder {
    return ListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_tag_list_view, parent, false))
  }

  override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
    // Placeholder positions not yet loaded are null and stay unbound.
    val tagSet = getItem(position) ?: return
    // Three actions at most: TagCollectionView lays out one to three buttons. Deleting a list is
    // done from EDIT.
    holder.tagCollectionView.bind(
      ViewTagCollectionData(
        tagSet.title,
        tagSet.tags.map { ViewTagData(it.tag) }.toMutableList(),
        listOf(TagListActions.ANALYZE, TagListActions.COPY, TagListActions.EDIT),
        tagSet.source,
        tagSet.setId,
        currentPlace = ETagPlace.MY_LIST,
        originalTagString = tagSet.originalTagString
      ),
      listOf(EUserActions.COPY_SAVED, EUserActions.ANALYZE),
      boldTag = filter
    )
  }

  override fun getItemId(position: Int): Long = getItem(position)?.setId.hashCode().toLong()

  /**
   * Rows already on screen keep the old filter until they are bound again.
   */
  fun setFilter(filter: String) {
    this.filter = filter
  }
}
