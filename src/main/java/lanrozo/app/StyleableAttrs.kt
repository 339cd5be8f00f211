package lanrozo.app

import hashtagmanager.app.R

/** The styleables the custom views read their XML attributes with. */
object StyleableAttrs {
  @JvmField
  val SettingsListView = R.styleable.SettingsListView

  @JvmField
  val ProRequiredSummaryView = R.styleable.ProRequiredSummaryView
}
