/*
 * Shows a bottom-sheet list built from a title, items and a selected id, which the constructor
 * stores as JSON in the arguments. Each row shows an item's icon, header, description, pro badge
 * and radio state. Tapping a row passes its idItem to onPick, which PickerDialogFactory sets, and
 * then dismisses the sheet. The callback lives only in the instance, so onCreate closes any
 * recreated copy that lacks it.
 */
package lanrozo.app.fragments.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.PickerAdapterInfoData
import lanrozo.app.util.JsonUtils

/**
 * Bottom sheet with a single-choice list; a tap reports the item's idItem to onPick and closes.
 * The arguments travel in the Bundle as JSON.
 */
class PickerDialogFragment() : BottomSheetDialogFragment() {

  @Keep
  private data class Args(val title: String, val items: List<PickerAdapterInfoData>, val selectedId: String)

  /**
   * Only this constructor fills the arguments; the system recreates the fragment through the
   * no-argument one, which then finds them in its saved state.
   */
  constructor(title: String, items: List<PickerAdapterInfoData>, selectedId: String) : this() {
    arguments = bundleOf(ARGS to JsonUtils.gson.toJson(Args(title, items, selectedId)))
  }

  /** Set by PickerDialogFactory. */
  var onPick: ((String) -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A picker recreated by the system has lost its callback, so it closes.
    if (onPick == null) dismissAllowingStateLoss()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val args = JsonUtils.gson.fromJson(requireArguments().getString(ARGS), Args::class.java)
    val root = inflater.inflate(R.layout.dialog_picker, container, false)
    root.findViewById<TextView>(R.id.tv_picker_title).text = args.title
    val lyItems: LinearLayout = root.findViewById(R.id.ly_picker_items)
    args.items.forEach { item ->
      val row = inflater.inflate(R.layout.item_picker, lyItems, false)
      val ivIcon: ImageView = row.findViewById(R.id.iv_icon)
      // An icon of 0 means none, so the icon view is hidden rather than left empty.
      if (item.ivIcon != 0) ivIcon.setImageResource(item.ivIcon) else ivIcon.visibility = View.GONE
      row.findViewById<TextView>(R.id.tv_header).text = item.tvHeader
      row.findViewById<TextView>(R.id.tv_desc).text = item.tvDesc
      row.findViewById<View>(R.id.tv_pro).visibility = if (item.proNeeded) View.VISIBLE else View.GONE
      // A row is checked when its idItem equals selectedId; no row is checked if none matches.
      row.findViewById<RadioButton>(R.id.rb_selected).isChecked = item.idItem == args.selectedId
      row.setOnClickListener {
        // onPick is nullable; when it is unset, the tap only dismisses.
        onPick?.invoke(item.idItem)
        dismiss()
      }
      lyItems.addView(row)
    }
    return root
  }

  fun show(activity: BaseActivity) {
    show(activity.supportFragmentManager, TAG)
  }

  companion object {
    private const val ARGS = "args"
    private const val TAG = "PickerDialogFragment"
  }
}
