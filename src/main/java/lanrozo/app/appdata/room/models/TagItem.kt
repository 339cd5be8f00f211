package lanrozo.app.appdata.room.models

import androidx.annotation.Keep

/**
 * One hashtag of a TagSet; stored inside TagSet.tags as JSON.
 */
@Keep
data class TagItem(val tag: String)
