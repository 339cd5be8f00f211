package lanrozo.app.appdata.room.tables

/**
 * The screen a tag collection is shown on, and how its chips behave there: isPoolEnabled checks
 * chips into the tag pool, isChecked shows every chip checked, isCheckable lets chips toggle,
 * haveBackground draws the collection as a raised card.
 */
enum class ETagPlace(
  val isPoolEnabled: Boolean = false,
  val isChecked: Boolean = false,
  val isCheckable: Boolean = false,
  val haveBackground: Boolean = false
) {
  MY_LIST(isPoolEnabled = true, haveBackground = true),
  BAN_CHECKER(isPoolEnabled = true),
  TAG_POOL(isPoolEnabled = true),
  ADVANCE_CREATE(isChecked = true, isCheckable = true),
  EDIT(isChecked = true, isCheckable = true),
  PRESET(isPoolEnabled = true, haveBackground = true),
  HISTORY(isPoolEnabled = true, haveBackground = true),
  ANALYZE
}
