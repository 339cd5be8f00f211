/*
 * Lists top hashtags in a RecyclerView, each row showing a rank, a formatted media count and a
 * chip. The chip is checked when the tag is in the tag repository's pool. Rows are resolved
 * through getSortedModel, which re-sorts the data by media count only when a sort order has been
 * set and the sort type is POST. Checking a chip by hand adds the normalized tag to the pool,
 * unless the pool is full, and unchecking removes it. setData refreshes the rows itself, but the
 * two sort setters do not, so callers must trigger a rebind after using them.
 */
package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import hashtagmanager.app.R

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.customview.TagChipView
import lanrozo.app.enums.SortOrder
import lanrozo.app.models.TopTagsModel
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.util.extensions.withDiaz

class TopTagsAdapter(private val baseActivity: BaseActivity) :
    RecyclerView.Adapter<TopTagsAdapter.ViewHolder>() {

    private var items: List<TopTagsModel> = emptyList()
    /**
     * Null until applySortOrder is first called; while null, items keep their given order whatever
     * sortType is.
     */
    var sortOrder: SortOrder? = null
        private set
    var sortType = ETopTagsSortType.DEFAULT
        private set

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sortedModel = getSortedModel(position) ?: return
        // The rank comes from the model's own order field, not from the row position, so it stays
        // with its tag after re-sorting.
        holder.orderView.text = (sortedModel.order + 1).toString()
        holder.mediaCountView.text = JsonUtils.formatCount(sortedModel.mediaCount)
        // Detached before isChecked is set, so restoring a recycled row's state does not fire the
        // listener of the tag it showed before.
        holder.chipView.setOnCheckedChangeListener(null)
        val chipView = holder.chipView
        val tagRepository = App.instance.getTagRepository()
        val normalizedTag = sortedModel.tag?.normalizeTag().orEmpty()
        chipView.isChecked = tagRepository.isInPool(normalizedTag)
        val onCheckListener = TagCheckedListener(holder, sortedModel)
        holder.chipView.setOnCheckedChangeListener(onCheckListener)
        holder.chipView.text = sortedModel.tag.orEmpty().withDiaz()
        // Re-syncs the chip when the pool changes, again with the listener detached during the
        // update.
        holder.chipView.setTagPoolRefreshListener {
            holder.chipView.setOnCheckedChangeListener(null)
            val refreshedTag = sortedModel.tag?.normalizeTag().orEmpty()
            chipView.isChecked = App.instance.getTagRepository().isInPool(refreshedTag)
            holder.chipView.setOnCheckedChangeListener(onCheckListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = (LayoutInflater.from(parent.context)
            .inflate(R.layout.item_top_tags, parent, false))
        val holder = ViewHolder(view)
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setData(data: List<TopTagsModel>) {
        items = data
        notifyDataSetChanged()
    }

    /**
     * Does not notify; rows keep their old order until they are rebound.
     */
    fun applySortOrder(sortMode: SortOrder) {
        sortOrder = sortMode
    }

    fun applySortType(sortType: ETopTagsSortType) {
        this.sortType = sortType
    }

    // Items are only reordered once a sort order has been chosen
    private fun getSortedModel(position: Int): TopTagsModel? {
        if (sortOrder == null) {
            return items.getOrNull(position)
        }
        return when (sortType) {
            ETopTagsSortType.POST -> {
                // TOP_BOTTOM sorts descending and any other order ascending; e.g. counts 5, 20, 10
                // become 20, 10, 5, so position 0 shows the tag with 20.
                if (sortOrder == SortOrder.TOP_BOTTOM) {
                    items.sortedWith(MediaCountDescComparator()).getOrNull(position)
                } else {
                    items.sortedWith(MediaCountAscComparator()).getOrNull(position)
                }
            }
            else -> items.getOrNull(position)
        }
    }

    private class TagCheckedListener(
        private val holder: ViewHolder,
        private val model: TopTagsModel
    ) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Ignores changes not made by pressing the chip, such as isChecked being set during
            // binding or a pool refresh.
            if (buttonView?.isPressed != true) {
                return
            }
            when (isChecked) {
                true -> {
                    if (App.instance.getTagRepository().isPoolFull()) {
                        // Undo the check without re-entering this listener
                        holder.chipView.setOnCheckedChangeListener(null)
                        holder.chipView.isChecked = false
                        holder.chipView.setOnCheckedChangeListener(this)
                        return
                    }
                    App.instance.getTagRepository().addToPool(model.tag?.normalizeTag().orEmpty())
                }
                false -> {
                    // A null tag is passed to the pool as an empty string, the same as in
                    // addToPool.
                    App.instance.getTagRepository().removeFromPool(model.tag?.normalizeTag().orEmpty())
                }
            }
        }
    }

    private class MediaCountAscComparator : Comparator<TopTagsModel> {
        override fun compare(tag1: TopTagsModel, tag2: TopTagsModel): Int {
            return compareValues(
                tag1.mediaCount,
                tag2.mediaCount
            )
        }
    }

    private class MediaCountDescComparator : Comparator<TopTagsModel> {
        override fun compare(tag1: TopTagsModel, tag2: TopTagsModel): Int {
            // Negating both counts reverses the natural order, so larger counts come first.
            return compareValues(
                -tag1.mediaCount,
                -tag2.mediaCount
            )
        }
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val chipView: TagChipView = v.findViewById(R.id.chip_view)
        val orderView: TextView = v.findViewById(R.id.tv_order)
        val mediaCountView: TextView = v.findViewById(R.id.tv_1)
    }
}
