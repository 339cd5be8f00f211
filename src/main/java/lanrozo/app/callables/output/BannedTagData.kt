package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * The banned-tags header: how many are known and when that count was updated (epoch ms).
 */
@Keep
data class BannedTagData(val bannedMediaCount: Long, val bannedMediaUpdate: Long)
