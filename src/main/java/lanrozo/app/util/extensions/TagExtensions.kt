package lanrozo.app.util.extensions

/** The pool and database key of a tag: trimmed, without the leading "#", lower case. */
fun String.normalizeTag(): String = trim().withoutDiaz().lowercase()

/** The tag with a leading "#" (the sharp sign). */
fun String.withDiaz(): String = if (startsWith("#")) this else "#$this"

/** The tag without its leading "#". */
fun String.withoutDiaz(): String = removePrefix("#")

/** The distinct tags, first occurrence kept, in order. */
fun List<String>.toUniqueList(): List<String> = distinct()
