/*
 * Shows analysis rows for tags, each with a checkable chip plus length, comments, likes and post
 * count, and blurs the figures of masked elements. The chip's checked state mirrors membership in
 * the tag repository's pool. Binding reads that membership, user taps add or remove the tag, and a
 * pool-refresh listener on the chip resyncs it. Alongside this, uncheckedTags records tags the
 * user unticked so that getCheckedTags can return the rest. Tags are normalized before every pool
 * or list lookup.
 */
package lanrozo.app.adapters

import android.graphics.BlurMaskFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.customview.TagChipView
import lanrozo.app.util.AdConfig
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.util.extensions.withDiaz

class TagAnalyzeContentAdapter(
    private val activity: BaseActivity,
    var elements: List<TagAnalyzeContentAdapterElement>,
    blurEnabled: Boolean
) : RecyclerView.Adapter<TagAnalyzeViewHolder>() {

    /**
     * The radius is half of 12dp converted to pixels, and it is shared by every row.
     */
    private val blurRadius = DisplayUtils.dpToPx(12f) / 2f
    /**
     * A single filter instance is reused so that applyBlur can tell by equality that a view is
     * already blurred.
     */
    private val blurFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)

    /**
     * This is only read during binding.
     */
    private var blurEnabled = blurEnabled
    /**
     * Holds the normalized tags the user has unticked; getCheckedTags excludes them.
     */
    private val uncheckedTags: MutableList<String?> = mutableListOf()

    fun getCheckedTags(): List<String> {
        // Returns each element's normalized tag that is absent from uncheckedTags, in element
        // order. For example, elements a, b, c with b unticked give [a, c].
        return this.elements.map { it.tag.normalizeTag() }.filter { this.uncheckedTags.indexOf(it) == -1 }
    }

    fun applyBlur(view: TextView, masked: Boolean) {
        if (!masked) {
            view.paint.maskFilter = null
            return
        }

        // The software layer is set together with the filter because mask filters such as
        // BlurMaskFilter are not drawn under hardware acceleration. The check skips both steps
        // when the view already carries this filter.
        if (view.paint.maskFilter != this.blurFilter) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            view.paint.maskFilter = this.blurFilter
        }
    }

    //
    // Public
    //

    fun setBlurEnabled(enabled: Boolean) {
        // Rows do not refresh here; bound rows pick up the change only on their next bind.
        this.blurEnabled = enabled
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagAnalyzeViewHolder {
        return TagAnalyzeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_tag_analyze, parent, false))
    }

    override fun getItemCount(): Int {
        return this.elements.size
    }

    override fun onBindViewHolder(holder: TagAnalyzeViewHolder, position: Int) {
        val element = this.elements[position]

        // The previous bind's listener may still be attached here, but it ignores changes not made
        // by a press, so the pool is left alone.
        holder.chip.isChecked = true
        holder.lengthView.text = element.tagLength.toString()
        holder.commentsView.text = JsonUtils.formatCount(element.comments)
        holder.likesView.text = JsonUtils.formatCount(element.likes)
        holder.postCountView.text = JsonUtils.formatCount(element.postCount)

        // Figures are shown when all three counts have text other than "-", when blur is off, or
        // when the element is masked. Otherwise a progress bar replaces them. For example, with
        // blur on, an unmasked element and likes shown as "-", the progress bar appears.
        if ((holder.commentsView.text != "-" && holder.likesView.text != "-" && holder.postCountView.text != "-") || !this.blurEnabled || element.isMasked) {
            holder.progressBar.visibility = View.GONE
            holder.postCountView.visibility = View.VISIBLE
            holder.likesView.visibility = View.VISIBLE
            holder.commentsView.visibility = View.VISIBLE
            holder.lengthView.visibility = View.VISIBLE
        } else {
            holder.progressBar.visibility = View.VISIBLE
            holder.postCountView.visibility = View.GONE
            holder.likesView.visibility = View.GONE
            holder.commentsView.visibility = View.GONE
            holder.lengthView.visibility = View.GONE
        }

        // The tag text is masked only while the unmask quota is spent (≤ 0). Otherwise a masked
        // element still shows its real tag.
        if (element.isMasked && AdConfig.analyze.unmaskQuota.value() <= 0) {
            holder.chip.text = JsonUtils.maskTag(element.tag.normalizeTag()).withDiaz()
        } else {
            holder.chip.text = element.tag.withDiaz()
        }

        // The listener is detached so that syncing with the pool does not fire the listener left
        // from the row's previous element.
        holder.chip.setOnCheckedChangeListener(null)
        holder.chip.isChecked = App.instance.getTagRepository().isInPool(element.tag.normalizeTag())

        val onCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only pressed changes count, so programmatic isChecked updates from binding or
                // refresh leave both the pool and uncheckedTags untouched.
                if (buttonView?.isPressed != true) {
                    return
                }

                if (isChecked) {
                    this@TagAnalyzeContentAdapter.uncheckedTags.remove(element.tag.normalizeTag())
                } else {
                    this@TagAnalyzeContentAdapter.uncheckedTags.add(element.tag.normalizeTag())
                }

                if (isChecked) {
                    // When the pool is full, the check is undone with the listener detached, so
                    // nothing is added and the tag counts as unchecked again.
                    if (App.instance.getTagRepository().isPoolFull()) {
                        this@TagAnalyzeContentAdapter.uncheckedTags.add(element.tag.normalizeTag())
                        holder.chip.setOnCheckedChangeListener(null)
                        holder.chip.isChecked = false
                        // The same listener object is reattached, so later taps on this chip are
                        // still handled.
                        holder.chip.setOnCheckedChangeListener(this)
                    } else {
                        App.instance.getTagRepository().addToPool(element.tag.normalizeTag())
                    }
                } else {
                    App.instance.getTagRepository().removeFromPool(element.tag.normalizeTag())
                }
            }
        }

        // Runs when the pool changes elsewhere. It re-reads membership with the listener detached,
        // so the resync makes no pool call of its own.
        holder.chip.setTagPoolRefreshListener {
            holder.chip.setOnCheckedChangeListener(null)
            holder.chip.isChecked = App.instance.getTagRepository().isInPool(element.tag.normalizeTag())
            holder.chip.setOnCheckedChangeListener(onCheckedChangeListener)
        }

        holder.chip.setOnCheckedChangeListener(onCheckedChangeListener)

        // Blur depends on isMasked alone, so a recycled view that was blurred is cleared when its
        // new element is unmasked.
        this.applyBlur(holder.lengthView, element.isMasked)
        this.applyBlur(holder.commentsView, element.isMasked)
        this.applyBlur(holder.likesView, element.isMasked)
        this.applyBlur(holder.postCountView, element.isMasked)
    }

}

class TagAnalyzeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each !! fails construction if item_tag_analyze lacks that view.
     */
    val chip = this.itemView.findViewById<TagChipView>(R.id.chip_view)!!
    val lengthView = this.itemView.findViewById<TextView>(R.id.tv_1)!!
    val commentsView = this.itemView.findViewById<TextView>(R.id.tv_2)!!
    val likesView = this.itemView.findViewById<TextView>(R.id.tv_3)!!
    val postCountView = this.itemView.findViewById<TextView>(R.id.tv_4)!!
    val progressBar = this.itemView.findViewById<ProgressBar>(R.id.progress_bar)!!
}
