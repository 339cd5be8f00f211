package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * The hashtags of the checked text, split into allowed and banned.
 */
@Keep
data class CheckBannedTagsOutput(
  val normalTags: List<String> = listOf(),
  val bannedTags: List<String> = listOf()
) : BaseOutput()
