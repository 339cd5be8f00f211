/*
 * Holds a fixed default list of twenty tags and picks a random subset of showCount tags from it.
 */
package lanrozo.app.models

import androidx.annotation.Keep

import lanrozo.app.util.extensions.randomSample

@Keep
data class TryTheseTags (
    val showCount: Int = 4,
    val tags: List<String> = listOf(
        "catlife",
        "travel",
        "food",
        "bitcoin",
        "vegan",
        "fitness",
        "makeup",
        "picoftheday",
        "followme",
        "photographer",
        "basketball",
        "dogs",
        "wedding",
        "nature",
        "fashion",
        "blogger",
        "money",
        "yoga",
        "art",
        "music"
    )
){
    /**
     * Shuffles a copy of tags and then samples showCount of them. Any Throwable from shuffling or
     * sampling gives an empty list instead of propagating to the caller.
     */
    fun getRandomList(): List<String> {
        return try {
            tags.shuffled().toMutableList().randomSample(count = showCount)
        } catch (x: Throwable) { listOf() }

    }
}
