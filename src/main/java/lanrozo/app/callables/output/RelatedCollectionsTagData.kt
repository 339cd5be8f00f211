/*
 * One tag group with copy and list counts, identified by its joined tags.
 */
package lanrozo.app.callables.output

import androidx.annotation.Keep
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.extensions.normalizeTag

@Keep
data class RelatedCollectionsTagData(
    val tags:List<String> = listOf(),
    val copyCount : Long = 0L,
    val listCount : Long = 0L) {
    fun getId():String{
        return JsonUtils.joinTags(tags)
    }
    fun getTitle():String{
        // Empty tags yield an empty title; otherwise only the first tag is used.
        return if(tags.isEmpty()) ""
        else tags[0].normalizeTag().capitalize()
    }
}
