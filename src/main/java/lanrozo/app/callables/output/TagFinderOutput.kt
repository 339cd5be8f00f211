/*
 * Holds found hashtags plus nullable retrieval requests and related collections; @Keep shields it
 * from code shrinking.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagFinderOutput(
    val hashtags: List<String>,
    val clientRetrievalRequests: List<String>?,
    val collections: List<RelatedCollectionsTagData>?
) : BaseOutput()
