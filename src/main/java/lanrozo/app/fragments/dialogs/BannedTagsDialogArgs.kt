package lanrozo.app.fragments.dialogs

import androidx.annotation.Keep

/**
 * What BannedTagsDialog shows: the normal tags (the tag pool, or the checked text's tags when
 * checkerTab) and the banned ones.
 */
@Keep
data class BannedTagsDialogArgs(
  val normalTags: List<String>,
  val checkerTab: Boolean = false,
  val bannedTags: List<String> = emptyList()
)
