package lanrozo.app.appdata.room.tables

/**
 * Where a tag set came from; stored by name.
 */
enum class ETagSetSource {
  USER_CREATED,
  PRESET,
  ADVANCE_CREATED,
  APP_CREATED,
  TAG_POOL
}
