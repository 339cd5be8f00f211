/*
 * Shows tags as checkable chips, each with a formatted post count and a progress bar, with an
 * optional sort by post count and a post-count range filter. The full list lives in items. Every
 * change to the data, the sort order or the range runs applyFilterAndSort, which rebuilds
 * filteredItems and refreshes all rows. Positions, ids and counts all come from filteredItems.
 * Checked state is not stored here: isTagSelected supplies it on bind, and tagSelected receives
 * each toggle.
 */
package lanrozo.app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.customview.TagChipView
import lanrozo.app.enums.SortOrder
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.extensions.withDiaz

class TagAdvancedAdapter(
        private val activity: BaseActivity,
        private var items: List<TagAdvancedAdapterItem>,
        private val isTagSelected: (String) -> Boolean,
        private val tagSelected: (TagChipView, String, Boolean) -> Unit
) : RecyclerView.Adapter<TagAdvancedViewHolder>() {

    /**
     * When this is null, items keep their given order. BOTTOM_TOP sorts ascending, and any other
     * value sorts descending.
     */
    private var sortOrder: SortOrder? = null

    /**
     * Both bounds are inclusive. The defaults of 0 and Long.MAX_VALUE let every non-negative count
     * through.
     */
    private var minPostCount: Long = 0L
    private var maxPostCount: Long = Long.MAX_VALUE

    private var filteredItems: List<TagAdvancedAdapterItem> = listOf()

    /**
     * The toggle is forwarded together with this holder's chip and the item's raw tag.
     */
    private fun onChipChecked(holder: TagAdvancedViewHolder, data: TagAdvancedAdapterItem, button: CompoundButton, isChecked: Boolean) {
        this.tagSelected.invoke(holder.chip, data.tag, isChecked)
    }

    /**
     * Sorting happens first, then the range filter, then negatives are appended. For example,
     * counts [50, -1, 10] sorted descending with the range 20..MAX give [50, -1, 10], then [50],
     * and finally [50, -1].
     */
    private fun applyFilterAndSort() {
        this.filteredItems = when (this.sortOrder) {
            null -> this.items
            SortOrder.BOTTOM_TOP -> this.items.sortedWith(PostCountAscComparator())
            else -> this.items.sortedWith(PostCountDescComparator())
        }.let { items ->
            // Items with an unknown (negative) post count are always appended at the end
            items.filter { data -> minPostCount <= data.postCount && data.postCount <= maxPostCount }.toMutableList().apply {
                addAll(items.filter { data -> data.postCount < 0 })
            }
        }

        // All rows are rebound because both the order and the membership of the list can change.
        this.notifyDataSetChanged()
    }

    //
    // Public
    //

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagAdvancedViewHolder {
        return TagAdvancedViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tag_advanced, parent, false))
    }

    fun setData(data: List<TagAdvancedAdapterItem>, sortOrder: SortOrder?) {
        this.items = data
        // setSortOrder already filters and refreshes, so setData needs no separate refresh.
        this.setSortOrder(sortOrder)
    }

    fun setPostCountRange(min: Long, max: Long) {
        this.minPostCount = min
        this.maxPostCount = max
        this.applyFilterAndSort()
    }

    fun setSortOrder(sortOrder: SortOrder?) {
        this.sortOrder = sortOrder
        this.applyFilterAndSort()
    }

    override fun getItemId(position: Int): Long {
        // The id is derived from the item's hashCode, so two equal items in the list get the same
        // id.
        return this.filteredItems[position].hashCode().toLong()
    }

    override fun getItemCount(): Int {
        return this.filteredItems.size
    }

    override fun onBindViewHolder(holder: TagAdvancedViewHolder, position: Int) {
        val item = this.filteredItems[position]
        // The listener is cleared before isChecked is restored, so a recycled holder does not
        // report a toggle for the old item through tagSelected.
        holder.chip.setOnCheckedChangeListener(null)
        holder.chip.isChecked = this.isTagSelected.invoke(item.tag)
        holder.chip.setOnCheckedChangeListener { buttonView, isChecked -> onChipChecked(holder, item, buttonView, isChecked) }
        holder.postCountView.text = JsonUtils.formatCount(item.postCount)
        // This tests the formatted text, not the raw count; a "-" result hides the progress bar.
        if (holder.postCountView.text == "-") {
            holder.progressBar.visibility = View.GONE
        } else {
            holder.progressBar.visibility = View.VISIBLE
        }
        // The value is scaled by 100 and truncated, so for example 0.427 becomes 42.
        holder.progressBar.progress = (JsonUtils.postCountProgress(item.postCount) * 100).toInt()

        // The text is reassigned only when it differs, which avoids redundant updates when the
        // same tag is rebound.
        if (holder.chip.text != item.tag.withDiaz()) {
            holder.chip.text = item.tag.withDiaz()
        }
    }

    private class PostCountAscComparator : Comparator<TagAdvancedAdapterItem> {
        override fun compare(o1: TagAdvancedAdapterItem, o2: TagAdvancedAdapterItem): Int {
            // This sorts ascending by postCount, so unknown (negative) counts sort first, before
            // the filter runs.
            return compareValues(o1.postCount, o2.postCount)
        }
    }

    private class PostCountDescComparator : Comparator<TagAdvancedAdapterItem> {
        override fun compare(o1: TagAdvancedAdapterItem, o2: TagAdvancedAdapterItem): Int {
            // Negating both counts reverses the order: 10 and 50 compare as -10 and -50, so 50
            // comes first.
            return compareValues(-o1.postCount, -o2.postCount)
        }
    }
}

class TagAdvancedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each !! fails construction if the layout is missing that view.
     */
    val chip = this.itemView.findViewById<TagChipView>(R.id.chip_view)!!
    val postCountView = this.itemView.findViewById<TextView>(R.id.tv_post_count)!!
    val progressBar = this.itemView.findViewById<ProgressBar>(R.id.progress)!!
}
