package lanrozo.app.callables.input

/**
 * What was done with a hashtag set; event is the analytics event name sent for it.
 */
enum class HashtagSetActionType {
  CREATE;

  val event: String
    get() = "hashtag_set_" + name.lowercase()
}
