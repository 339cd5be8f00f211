package lanrozo.app.enums

/** The kind of an EUserActions entry. */
enum class EUserActionType {
  COPY,
  SAVE,
  ANALYZE,
  CREATE,
}
