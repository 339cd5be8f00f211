/*
 * Shows related tag collections in a RecyclerView, with one TagCollectionView per row. setItems
 * replaces the whole list and triggers a full rebind. For each row, onBindViewHolder looks up the
 * item by position and hands the view its title and tags, a fixed set of list and user actions,
 * and the adapter's source and place. It then shows the item's copy and list counts.
 */
package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.callables.output.RelatedCollectionsTagData
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions

class CollectionsAdapter(
    private val activity: BaseActivity,
    private val source: ETagSetSource,
    private val place: ETagPlace
) : RecyclerView.Adapter<CollectionViewHolder>() {

    /**
     * This list is replaced wholesale by setItems. It starts empty, so getItemCount is 0 until
     * data arrives.
     */
    private var items: List<RelatedCollectionsTagData> = listOf()

    //
    // Private
    //

    private fun getItem(index: Int): RelatedCollectionsTagData? {
        // This returns null instead of throwing when the index is out of range, which lets
        // onBindViewHolder skip that row.
        return this.items.getOrNull(index)
    }

    //
    // Public
    //

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        return CollectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_collection_list, parent, false))
    }

    fun setItems(items: List<RelatedCollectionsTagData>) {
        this.items = items
        // A full refresh is needed because setItems does not track which rows changed.
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        // For an out-of-range position, the holder keeps whatever content it showed before.
        val item = this.getItem(position) ?: return

        holder.collectionView.bind(
            ViewTagCollectionData(
                item.getTitle(),
                item.tags.map { ViewTagData(it) }.toMutableList(),
                listOf(TagListActions.ADD_TO_LIST, TagListActions.ANALYZE, TagListActions.COPY),
                this.source,
                currentPlace = this.place,
                sourceId = item.getId()
            ),
            listOf(EUserActions.COPY_TOP_LIST, EUserActions.SAVE_TOP_LIST, EUserActions.ANALYZE)
        )
        holder.collectionView.showCounts(item.copyCount, item.listCount)
    }

}

class CollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The !! makes construction fail at once if the inflated layout has no tag_collection view.
     */
    val collectionView = this.itemView.findViewById<TagCollectionView>(R.id.tag_collection)!!
}
