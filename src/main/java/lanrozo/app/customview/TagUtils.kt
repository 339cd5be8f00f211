package lanrozo.app.customview

import lanrozo.app.util.JsonUtils

internal fun List<ViewTagData>.joinTags(): String = buildTagString(this)

/**
 * An empty list returns an empty string without calling joinTags.
 */
private fun buildTagString(list: List<ViewTagData>): String =
    if (list.isEmpty()) {
        ""
    } else {
        JsonUtils.joinTags(list.map { it.tag })
    }
