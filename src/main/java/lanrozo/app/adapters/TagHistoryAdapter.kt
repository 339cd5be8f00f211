/*
 * Pages TagSet records into a RecyclerView, drawing each row with a TagCollectionView. The diff
 * callback matches rows by setId and reports changed content when the title or the ordered tag
 * texts differ. Binding turns a TagSet into ViewTagCollectionData with add, analyze and copy
 * actions, the history place and the set id, and bolds the stored query. setQuery only stores the
 * value, so rows pick it up on their next bind.
 */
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

class TagHistoryAdapter(
    private val baseActivity: BaseActivity,
    private var query: String? = null
) : PagedListAdapter<TagSet, TagHistoryAdapter.HistoryViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<TagSet>() {
            override fun areItemsTheSame(
                oldItem: TagSet,
                newItem: TagSet
            ) = oldItem.setId == newItem.setId

            override fun areContentsTheSame(
                oldItem: TagSet,
                newItem: TagSet
            ): Boolean {
                // Only title and tag text are compared, so a change in source or other tag fields
                // alone does not trigger a rebind.
                if (oldItem.title != newItem.title) return false
                // Checked first so the indexed loop never reads past the new list; 3 tags against
                // 4 returns false here.
                if (oldItem.tags.size != newItem.tags.size) return false
                // Comparison is by position, so the same tags in a new order count as changed
                // content.
                for (i in oldItem.tags.indices) if (oldItem.tags[i].tag != newItem.tags[i].tag) return false
                return true
            }
        }
    }

    inner class HistoryViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val tagCollectionView: TagCollectionView = view.findViewById(R.id.tag_collection)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return HistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_tag_list_view, parent, false))
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val tagSet = getItem(position)
        // getItem returns null for a paging placeholder that has not loaded yet; such rows are
        // skipped and keep what the recycled view last showed.
        if (tagSet != null) {
            holder.tagCollectionView.bind(
                ViewTagCollectionData(
                    tagSet.title,
                    tagSet.tags
                        .map { ViewTagData(it.tag) }
                        .toMutableList(),
                    listOf(
                        TagListActions.ADD_TO_LIST,
                        TagListActions.ANALYZE,
                        TagListActions.COPY
                    ),
                    tagSet.source,
                    currentPlace = ETagPlace.HISTORY,
                    sourceId = tagSet.setId
                ),
                listOf(EUserActions.COPY_HISTORY, EUserActions.SAVE_HISTORY, EUserActions.ANALYZE),
                boldTag = query
            )
        }
    }

    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        // A missing item gives 0; RecyclerView only reads this id when stable ids are enabled.
        return item?.setId?.hashCode()?.toLong() ?: 0
    }

    /**
     * Nothing is redrawn here, so the caller must refresh the adapter for visible rows to bold the
     * new query.
     */
    fun setQuery(query: String?) {
        this.query = query
    }

}
