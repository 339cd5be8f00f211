/*
 * Pairs a list with its update time, as ISO text and milliseconds.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep

@Keep
data class ListContainer<T>(val updatedAtIso:String,val updatedAtMs:Long,val list:List<T>)
