/*
 * Data for one picker entry; ivIcon defaults to 0, proNeeded to false.
 */
package lanrozo.app.adapters

import androidx.annotation.Keep

@Keep
data class PickerAdapterInfoData(
    val tvHeader: String,
    val tvDesc: String,
    val idItem: String,
    val ivIcon: Int = 0,
    val proNeeded: Boolean = false
)
