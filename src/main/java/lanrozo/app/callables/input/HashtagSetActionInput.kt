/*
 * Describes one action on a hashtag set in three forms: the request body from manualMap, the hash
 * fields from fieldsToHash, and a local LogsREntity row from mapToLogsREntity. generateActionId
 * links them, serving as the body's actionId and the row's primary key, so logging the same action
 * on the same tags again replaces the earlier row. of builds an input from ViewTagCollectionData.
 */
package lanrozo.app.callables.input

import androidx.annotation.Keep
import lanrozo.app.appdata.room.tables.LogsREntity
import lanrozo.app.customview.ViewTagCollectionData

/**
 * An action on a hashtag set, sent as "hashtags-event" and logged locally under generateActionId().
 */
@Keep
data class HashtagSetActionInput(
  val type: HashtagSetActionType,
  val title: String,
  val tags: List<String>,
  val source: String?,
  val sourceId: String?
) : CallableInput {
  val event: String
    get() = type.event

  /**
   * Same tags and same action give the same id, so a repeat is recognised.
   */
  fun generateActionId(): String = type.name.lowercase() + "_" + sha256Hex(tags.joinToString(" "))

  /**
   * object1 holds the tags joined by spaces and number1 their count, e.g. 3 for three tags;
   * creationTime takes its default, the current time.
   */
  fun mapToLogsREntity(): LogsREntity = LogsREntity(
    logId = generateActionId(),
    type = event,
    message = title,
    object1 = tags.joinToString(" "),
    object2 = sourceId,
    number1 = tags.size.toLong()
  )

  override fun manualMap(): MutableMap<String, Any?> = mutableMapOf(
    "actionId" to generateActionId(),
    "event" to event,
    "type" to type.name,
    "title" to title,
    "tags" to tags,
    "source" to source,
    "sourceId" to sourceId
  )

  /**
   * Tag order matters: the same tags in another order give another hash, as they do another action
   * id.
   */
  override fun fieldsToHash(): List<Any?> = listOf(type.name, tags.joinToString(" "))

  companion object {
    fun of(data: ViewTagCollectionData, type: HashtagSetActionType): HashtagSetActionInput =
      HashtagSetActionInput(
        type = type,
        title = data.title,
        tags = data.list.map { it.tagWithoutDiaz },
        source = data.source?.name,
        sourceId = data.sourceId
      )
  }
}
