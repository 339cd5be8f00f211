package lanrozo.app.appdata.room.tables

/**
 * A saved list, a history entry, or neither; stored by name.
 */
enum class ETagSetType {
  LIST,
  HISTORY,
  NONE
}
