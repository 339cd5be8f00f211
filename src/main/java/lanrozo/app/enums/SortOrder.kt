package lanrozo.app.enums

/** TOP_BOTTOM: highest first; BOTTOM_TOP: lowest first. */
enum class SortOrder {
  TOP_BOTTOM,
  BOTTOM_TOP,
}
