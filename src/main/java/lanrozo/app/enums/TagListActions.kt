package lanrozo.app.enums

import hashtagmanager.app.R

/** The action buttons of a tag collection, with their label and icon. */
enum class TagListActions(val stringRes: Int, val drawableRes: Int) {
  ADD_TO_LIST(R.string.add_to_list, R.drawable.add_to_list),
  ANALYZE(R.string.analyze, R.drawable.ic_analyze),
  COPY(R.string.copy, R.drawable.ic_copy),
  EDIT(R.string.edit, R.drawable.ic_edit),
}
