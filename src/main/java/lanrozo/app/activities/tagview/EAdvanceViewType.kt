package lanrozo.app.activities.tagview

/**
 * CREATE starts a new empty list from tagEntity, EDIT edits tagEntity, and ADVANCE_CREATE builds a
 * new set from the input tag alone.
 */
enum class EAdvanceViewType {
  CREATE,
  EDIT,
  ADVANCE_CREATE
}
