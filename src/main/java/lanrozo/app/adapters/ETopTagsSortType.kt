/*
 * Sort modes for top tags, each mapped to an integer code.
 */
package lanrozo.app.adapters

enum class ETopTagsSortType(val type: Int) {
    DEFAULT(1),
    POST(2)
}
