/*
 * Holds a list of named items, empty by default, without extending BaseOutput.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class TagContainingInternalOutput(
        val results:List<TagContainingItemOutput> = listOf()
)
