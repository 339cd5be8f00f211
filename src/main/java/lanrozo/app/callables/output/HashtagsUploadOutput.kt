/*
 * Holds nothing beyond BaseOutput; its optional parameter meets the data-class one-parameter rule.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class HashtagsUploadOutput(private val unused: String? = null) : BaseOutput()
