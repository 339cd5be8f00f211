package lanrozo.app.customview

import hashtagmanager.app.R

/**
 * A group of settings rows. text is the header string (0 hides the header) and drawableRes its
 * icon. The XML attribute settingsListType picks a value 1-based, so keep the order.
 */
enum class SettingsListType(val text: Int, val drawableRes: Int) {
  MAIN(R.string.settings, R.drawable.ic_settings)
}
