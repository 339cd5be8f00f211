/*
 * Result listing the tag strings reported as banned.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep data class SearchBannedTagsOutput(val bannedTags:List<String>):BaseOutput()
