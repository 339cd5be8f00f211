package lanrozo.app.util.extensions

/** At most count items, starting at index from. */
fun <T> List<T>.takeLimited(from: Int, count: Int): List<T> = drop(from).take(count)

/** count items picked at random (all of them when there are fewer). */
fun <T> MutableList<T>.randomSample(count: Int): List<T> = shuffled().take(count)
