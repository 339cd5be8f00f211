/*
 * Holds a titled, mutable tag list with optional source, place and edit settings for one tag
 * collection.
 */
package lanrozo.app.customview

import androidx.annotation.Keep
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.enums.TagListActions

@Keep
data class ViewTagCollectionData(val title: String, val list: MutableList<ViewTagData>, val actions: List<TagListActions> = emptyList(), val source: ETagSetSource? = null, val sourceId: String? = null, val isEditable: Boolean = false, val currentPlace: ETagPlace? = null, val originalTagString: String? = null, val titleVisible: Boolean = true) {
	/**
	 * The string is rebuilt from the current list on every call, so edits to the list show up.
	 */
	fun tagListString(): String = list.joinTags()
}
