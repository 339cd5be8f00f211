package lanrozo.app.util.extensions

/** At most count items, starting at index from. */
fun <T> List<T>.takeLimited(from: Int, count: Int): List<T> = drop(from).take(count)

/** mCount items picked at random (all of them when there are fewer). */
fun <T> MutableList<T>.randomSample(mCount: Int): List<T> = shuffled().take(mCount)
