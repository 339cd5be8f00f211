/*
 * Builds a settings section with a header row and a container that it fills with one
 * SettingsItemView per visible SettingsListItem of a given list type. A list can be bound from the
 * settingsListType XML attribute during construction or later through bindList. Each bind clears
 * and rebuilds the rows, then calls updateExpansion. The header click toggles the expanded state
 * only when the list was bound as expandable.
 */
package lanrozo.app.customview

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.util.ActivityProvider

class SettingsListView : LinearLayout {
    private val activityProvider = ActivityProvider(this.context)
    private lateinit var content: ViewGroup
    private lateinit var ivHeader: ImageView
    private lateinit var ivArrow: ImageView
    private lateinit var tvHeader: TextView
    private lateinit var lyItems: LinearLayout
    private lateinit var ly_header: RelativeLayout

    /**
     * Both flags are set by bindList. Through updateExpansion, expanded is forced back to true
     * whenever expandable is false.
     */
    private var expandable: Boolean = false
    private var expanded: Boolean = true

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        inflate(context, R.layout.setting_list, this)
        content = this
        ivHeader = content.findViewById(R.id.iv_header)
        tvHeader = content.findViewById(R.id.tv_header)
        lyItems = content.findViewById(R.id.ly_items)
        ly_header = content.findViewById(R.id.ly_header)
        ivArrow = content.findViewById(R.id.iv_arrow)

        if (attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.SettingsListView, 0, 0
            )

            // The attribute is 1-based: an unset attribute (-1) or 0 binds nothing, and 1 maps to
            // values()[0]. Binding here uses the default non-expandable, expanded state.
            val listType: Int = typedArray.getInt(R.styleable.SettingsListView_settingsListType, -1)
            if (listType > 0)
                bindList(SettingsListType.values()[(listType - 1)])
            typedArray.recycle()

        }
    }

    /**
     * Taps are ignored for non-expandable lists, so their rows cannot be collapsed.
     */
    private fun onHeaderClicked() {
        if (expandable) {
            expanded = !expanded
            updateExpansion()
        }
    }

    /**
     * Makes the arrow icon and the rows' visibility match the two flags. A non-expandable list
     * always hides the arrow and shows its rows. An expandable one shows a down arrow when open
     * and a left arrow with the rows gone when collapsed.
     */
    private fun updateExpansion() {
        if (!expandable) {
            expanded = true
            ivArrow.visibility = View.GONE
            lyItems.visibility = View.VISIBLE

        } else {
            ivArrow.visibility = View.VISIBLE

            if (expanded) {
                expanded = true
                ivArrow.setImageResource(R.drawable.ic_arrow_down)
                ivArrow.imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.color_secondary
                    )
                )
                lyItems.visibility = View.VISIBLE
            } else {
                expanded = false
                ivArrow.setImageResource(R.drawable.ic_arrow_left)
                ivArrow.imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.color_secondary
                    )
                )
                lyItems.visibility = View.GONE
            }
        }
    }

    /**
     * Can be called again to rebind. Rows are rebuilt from scratch each time, so isVisible is
     * re-evaluated, for example after the user becomes pro.
     */
    fun bindList(
        listType: SettingsListType,
        expandable: Boolean = false,
        expanded: Boolean = true
    ) {
        this.expandable = expandable
        this.expanded = expanded

        // A list type whose text resource is 0 has no header, so the header row is hidden and the
        // icon and title stay unset.
        if (listType.text == 0)
            ly_header.visibility = View.GONE
        else {
            ivHeader.setImageResource(listType.drawableRes)
            tvHeader.setText(listType.text)
        }

        // Clearing first keeps a second bind from appending duplicate rows.
        lyItems.removeAllViews()
        val items: List<SettingsListItem> =
            SettingsListItem.values().filter { it -> it.listType == listType }
        for (item in items)
            // Entries that fail isVisible get no row at all, rather than a hidden one.
            if (item.isVisible()) {
                val w = SettingsItemView(context)
                w.bind(item)
                lyItems.addView(w)
            }

        // Applied after the rows are added so a collapsed initial state hides the freshly filled
        // container.
        updateExpansion()

        ly_header.setOnClickListener {
            onHeaderClicked()
        }

    }

    val baseActivity: BaseActivity
        get() = activityProvider.getBaseActivity()
}
