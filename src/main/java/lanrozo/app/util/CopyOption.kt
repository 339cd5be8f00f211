package lanrozo.app.util

import android.content.Context
import android.view.View
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.customview.CopyPickerOptionsView
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.models.SocialPlatformHandles

/**
 * One copy formatting option of a platform: a toggle (no choices) or a choice from a list. The
 * state is an Int kept in prefs per platform and kind (toggle: 1 = on; choice: the index).
 * CopyTextUtils.buildCopyText applies it.
 */
class CopyOption private constructor(
  val platform: SocialPlatforms,
  val kind: Kind,
  val choices: List<String>,
  private val defaultValue: Int
) {

  enum class Kind { LAYOUT, LIMIT, SIGNATURE }

  private val key = "${platform.value}_${kind.name.lowercase()}"

  val isToggle: Boolean
    get() = choices.isEmpty()

  var selected: Int
    get() = prefs().getInt(key, defaultValue)
    set(value) = prefs().edit().putInt(key, value).apply()

  var isChecked: Boolean
    get() = selected == 1
    set(value) {
      selected = if (value) 1 else 0
    }

  /** The handle a SIGNATURE option appends. */
  val handle: String
    get() = SocialPlatformHandles().getValueForPlatform(platform)

  val title: String
    get() = when (kind) {
      Kind.LAYOUT -> App.instance.getString(R.string.copy_option_layout)
      Kind.LIMIT -> App.instance.getString(R.string.copy_option_limit, platform.maxTags)
      Kind.SIGNATURE -> App.instance.getString(R.string.copy_option_signature, handle)
    }

  /** A second line under the title, or null; the limit tells how many of the tags are past it. */
  fun description(tags: List<String>): String? =
    if (kind == Kind.LIMIT && tags.size > platform.maxTags) {
      App.instance.getString(R.string.copy_option_limit_desc, tags.size - platform.maxTags)
    } else null

  fun createView(activity: BaseActivity, tags: List<String>): View = CopyPickerOptionsView(activity, this, tags)

  companion object {
    const val LAYOUT_ONE_LINE = 0
    const val LAYOUT_NEW_LINES = 1
    const val LAYOUT_BELOW_DOTS = 2

    private fun prefs() = App.instance.getSharedPreferences("copy_options", Context.MODE_PRIVATE)

    /** Layout for every platform, the limit where the platform has one, the signature where a handle is set. */
    fun forPlatform(platform: SocialPlatforms): List<CopyOption> {
      val layouts = listOf(R.string.copy_layout_one_line, R.string.copy_layout_new_lines, R.string.copy_layout_below_dots)
        .map { App.instance.getString(it) }
      val options = mutableListOf(CopyOption(platform, Kind.LAYOUT, layouts, LAYOUT_ONE_LINE))
      if (platform.maxTags > 0) options.add(CopyOption(platform, Kind.LIMIT, emptyList(), 1))
      if (SocialPlatformHandles().getValueForPlatform(platform).isNotEmpty()) {
        options.add(CopyOption(platform, Kind.SIGNATURE, emptyList(), 0))
      }
      return options
    }
  }
}
