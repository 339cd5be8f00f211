package lanrozo.app.adapters

import androidx.annotation.Keep
import lanrozo.app.billing.BillingManager
import lanrozo.app.enums.EUserActions
import lanrozo.app.util.AdConfig

/**
 * Counts start at -1 and are mutable. With freeTagCount 3, indices 0 to 2 are never masked.
 */
@Keep
data class TagAnalyzeContentAdapterElement(
    val index: Int,
    val tag: String,
    var comments: Long = -1,
    var likes: Long = -1,
    var postCount: Long = -1,
) {
    val tagLength: Int
        get() = tag.length

    // Tags past the free limit stay hidden unless the user is pro or analysis is free
    val isMasked: Boolean
        get() = index >= AdConfig.freeTagCount.value() && !BillingManager.isPro() && !EUserActions.ANALYZE.isFree()
}
