/*
 * Shows trending tags in a RecyclerView, one row per tag, with its rank, media count, day change,
 * week change and a chip that puts the tag in or takes it out of the repository's tag pool.
 * setData replaces the list and rebinds every row. Each bind gets its model through getModelAt,
 * which re-sorts a copy of the list whenever sortOrder is set. The chip's checked state is read
 * from the repository on bind and again when the chip's pool refresh callback fires, and user
 * presses write back through addToPool and removeFromPool.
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
import lanrozo.app.models.TrendingTagsModel
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.util.extensions.withDiaz
import lanrozo.app.util.JsonUtils

class TrendingTagsAdapter(private val baseActivity: BaseActivity) : RecyclerView.Adapter<TrendingTagsAdapter.ViewHolder>() {
    /**
     * Kept in the order it was given; every sorted order is derived from it at read time.
     */
    private var data = listOf<TrendingTagsModel>()
    /**
     * The setters of sortOrder and sortType only store the value and do not notify the adapter, so
     * rows keep their old order until they are rebound.
     */
    var sortOrder: SortOrder? = null
        set(sortMode) {
            field = sortMode
        }

    var sortType: ETrendingTagsSortType = ETrendingTagsSortType.DEFAULT
        set(value) {
            field = value
        }

    /**
     * With no sortOrder, the position indexes data directly. Otherwise a sorted copy is built on
     * every call, and TOP_BOTTOM negates the key so larger values come first. For example, media
     * counts 5, 9, 2 give 9, 5, 2 for TOP_BOTTOM and 2, 5, 9 for any other order. DEFAULT and any
     * other type keep the input order, and a position out of range gives null.
     */
    private fun getModelAt(position: Int): TrendingTagsModel? {
        if (sortOrder == null)
            return data.getOrNull(position)
        return when (sortType) {
            ETrendingTagsSortType.POST -> {
                if (sortOrder == SortOrder.TOP_BOTTOM) {
                    data.sortedBy { -it.mediaCount }.getOrNull(position)
                } else {
                    data.sortedBy { it.mediaCount }.getOrNull(position)
                }
            }
            ETrendingTagsSortType.DAILY -> {
                if (sortOrder == SortOrder.TOP_BOTTOM) {
                    data.sortedBy { -it.dayChange }.getOrNull(position)
                } else {
                    data.sortedBy { it.dayChange }.getOrNull(position)
                }
            }
            ETrendingTagsSortType.WEEKLY -> {
                if (sortOrder == SortOrder.TOP_BOTTOM) {
                    data.sortedBy { -it.weekChange }.getOrNull(position)
                } else {
                    data.sortedBy { it.weekChange }.getOrNull(position)
                }
            }
            else -> data.getOrNull(position)
        }
    }

    override fun onBindViewHolder(holder: TrendingTagsAdapter.ViewHolder, position: Int) {
        val model = getModelAt(position)
        holder.let {
            if (model != null) {
                // The number comes from the model's zero-based order, not the position, so order 0
                // shows "1" and a tag keeps its rank after re-sorting.
                it.orderView.text = "${model.order + 1}"
                it.mediaCountView.text = JsonUtils.formatCount(model.mediaCount)
                // A recycled holder still carries the previous row's listener, so it is detached
                // before isChecked is set for this row's tag.
                it.chipView.setOnCheckedChangeListener(null)
                // A null tag is looked up as the empty string.
                it.chipView.isChecked = App.instance.getTagRepository().isInPool(model.tag?.normalizeTag() ?: "")
                val listener = object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                        // Only react to user presses, not to programmatic changes
                        if (button?.isPressed == true) {
                            if (isChecked) {
                                // When the pool is full a press never adds the tag here. The
                                // chip is just unchecked again.
                                if (App.instance.getTagRepository().isPoolFull()) {
                                    // Revert the check without re-triggering this listener
                                    holder.chipView.setOnCheckedChangeListener(null)
                                    holder.chipView.isChecked = false
                                    holder.chipView.setOnCheckedChangeListener(this)
                                } else {
                                    App.instance.getTagRepository().addToPool(model.tag?.normalizeTag() ?: "")
                                }
                            } else {
                                // Unchecking by hand removes the normalized tag, with the same
                                // empty-string fallback for a null tag.
                                App.instance.getTagRepository().removeFromPool(model.tag?.normalizeTag() ?: "")
                            }
                        }
                    }
                }
                it.chipView.setOnCheckedChangeListener(listener)
                it.chipView.text = (model.tag ?: "").withDiaz()
                it.dayChangeView.text = JsonUtils.formatNumber(model.dayChange)
                it.weekChangeView.text = JsonUtils.formatNumber(model.weekChange)
                // Re-reads pool membership while the listener is detached, then reattaches the
                // same listener so that later presses still work.
                it.chipView.setTagPoolRefreshListener {
                    it.chipView.setOnCheckedChangeListener(null)
                    it.chipView.isChecked = App.instance.getTagRepository().isInPool(model.tag?.normalizeTag() ?: "")
                    it.chipView.setOnCheckedChangeListener(listener)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrendingTagsAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trending_tags, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(data: List<TrendingTagsModel>) {
        // Stores the list as given, and notifyDataSetChanged rebinds every row against it.
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once per inflated layout so that each bind reuses them.
     */
    inner class ViewHolder(private var view: View) : RecyclerView.ViewHolder(view) {
        val chipView: TagChipView = view.findViewById(R.id.chip_view)
        val orderView: TextView = view.findViewById(R.id.tv_order)
        val dayChangeView: TextView = view.findViewById(R.id.tv_1)
        val weekChangeView: TextView = view.findViewById(R.id.tv_2)
        val mediaCountView: TextView = view.findViewById(R.id.tv_3)
    }
}
