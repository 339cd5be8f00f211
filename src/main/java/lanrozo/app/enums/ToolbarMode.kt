package lanrozo.app.enums

/** Toolbar title placement: at the start, or centred. */
enum class ToolbarMode {
  TITLE,
  TITLE_CENTERED,
}
