/*
 * Result holding a list of tag groups, each with copy and list counts.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep data class RelatedCollectionsOutput(val collections:List<RelatedCollectionsTagData>):BaseOutput()
