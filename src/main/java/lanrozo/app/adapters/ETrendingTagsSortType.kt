/*
 * Four sort modes for trending tags, each with an integer code.
 */
package lanrozo.app.adapters

enum class ETrendingTagsSortType(val type: Int) {
    DEFAULT(1),

    POST(2),

    DAILY(3),

    WEEKLY(4)
}
