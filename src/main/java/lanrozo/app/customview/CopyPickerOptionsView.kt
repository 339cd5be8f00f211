package lanrozo.app.customview

import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.util.CopyOption
import lanrozo.app.util.DisplayUtils

/**
 * One row of the copy sheet for a platform's CopyOption: a switch for a toggle, or the chosen value
 * that opens a list to choose from. Every change tells CopySummaryView to rebuild the copy text.
 */
class CopyPickerOptionsView(
  private val activity: BaseActivity,
  val option: CopyOption,
  tags: List<String>
) : LinearLayout(activity) {

  private val tvValue: TextView
  private val swOption: SwitchMaterial
  private var choiceDialog: AlertDialog? = null

  init {
    layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    View.inflate(activity, R.layout.view_copy_picker_options, this)
    val row: View = findViewById(R.id.ly_option_row)
    val tvDesc: TextView = findViewById(R.id.tv_option_desc)
    findViewById<TextView>(R.id.tv_option_title).text = option.title
    tvValue = findViewById(R.id.tv_option_value)
    swOption = findViewById(R.id.sw_option)

    val desc = option.description(tags)
    tvDesc.visibility = if (desc == null) View.GONE else View.VISIBLE
    tvDesc.text = desc

    if (option.isToggle) {
      tvValue.visibility = View.GONE
      // Set before the listener, so binding does not count as a change.
      swOption.isChecked = option.isChecked
      swOption.setOnCheckedChangeListener(CopyPickerCheckedListener(option))
      row.setOnClickListener(CopyPickerHelperClickListener(option, this))
    } else {
      swOption.visibility = View.GONE
      bindValue()
      row.setOnClickListener(CopyPickerClickListener(this))
    }
  }

  private fun bindValue() {
    tvValue.text = option.choices[option.selected]
  }

  /** The choice list; each choice and the dismiss go through the Java listeners. */
  private fun showChoices() {
    val group = RadioGroup(activity)
    val padding = DisplayUtils.dpToPx(20)
    group.setPadding(padding, padding, padding, 0)
    val items = option.choices.mapIndexed { index, choice ->
      RadioButton(activity).apply {
        id = View.generateViewId()
        text = choice
        group.addView(this)
        isChecked = index == option.selected
      }
    }
    items.forEach { it.setOnClickListener(CopyPickerListClickListener(option, items, this)) }
    choiceDialog = AlertDialog.Builder(activity)
      .setTitle(option.title)
      .setView(group)
      .setOnDismissListener(CopyPickerDismissListener(this, option))
      .show()
  }

  companion object {
    private fun notifyChanged() {
      App.instance.getViewModel().copiedLiveData.postValue(true)
    }

    /** A toggle's switch changed. */
    @JvmStatic
    fun onOptionCheckedChanged(option: CopyOption, button: CompoundButton, isChecked: Boolean) {
      option.isChecked = isChecked
      notifyChanged()
    }

    /** A choice row was tapped: open its list. */
    @JvmStatic
    fun onPickerClick(picker: CopyPickerOptionsView, view: View) {
      picker.showChoices()
    }

    /** The list closed: show the value now chosen. */
    @JvmStatic
    fun onPickerDismiss(picker: CopyPickerOptionsView, option: CopyOption, dialog: DialogInterface) {
      picker.choiceDialog = null
      picker.bindValue()
    }

    /** A toggle row was tapped: flip its switch, whose listener saves the change. */
    @JvmStatic
    fun onToggleClick(option: CopyOption, picker: CopyPickerOptionsView, view: View) {
      picker.swOption.toggle()
    }

    /** A choice was picked from the list. */
    @JvmStatic
    fun onOptionListClick(option: CopyOption, items: List<*>, picker: CopyPickerOptionsView, view: View) {
      val index = items.indexOf(view)
      if (index != option.selected) {
        option.selected = index
        notifyChanged()
      }
      picker.choiceDialog?.dismiss()
    }
  }
}
