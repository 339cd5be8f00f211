/*
 * Asks the server for hashtags related to one starting hashtag, queues any client retrieval
 * requests with the upload worker, and builds a history tag set titled with the starting hashtag.
 * Each of the three stages (remote call, result building, database insert) reports its own failure
 * to Crashlytics. The first two stages return null when they fail, while a failed insert still
 * returns the built result.
 */
package lanrozo.app.algorithm

import com.google.firebase.crashlytics.FirebaseCrashlytics
import lanrozo.app.App
import lanrozo.app.appdata.room.models.TagItem
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSet
import lanrozo.app.callables.input.TagFinderInput
import lanrozo.app.callutil.CallableServices
import lanrozo.app.models.TagFinderResultModel
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.workers.TagUploadWorker

class TagFindRunner(private val initialHashtag: String) : AbstractRunner() {
  suspend fun run(): TagFinderResultModel? {
    val output = try {
      CallableServices.callHashtagFind(TagFinderInput(initialHashtag))
    } catch (tx: Throwable) {
      FirebaseCrashlytics.getInstance().recordException(tx)
      null
    }

    if (output == null) {
      return null
    }

    val result = try {
      // The requests are queued before the result is built, so a later failure while mapping
      // leaves the retrieval work queued.
      output.clientRetrievalRequests?.let {
        TagUploadWorker.enqueue(it)
      }

      val hashtags: List<TagItem> =
        output.hashtags.map { TagItem(it.normalizeTag()) }

      val tagEntity: TagSet =
        TagSet(
          title = initialHashtag,
          source = ETagSetSource.APP_CREATED,
          type = ETagSetType.HISTORY,
          tags = hashtags,
          tagString = TagSet.toTagString(hashtags),
        )

      TagFinderResultModel(tagEntity = tagEntity, tagCollections = output.collections)
    } catch (tx: Throwable) {
      FirebaseCrashlytics.getInstance().recordException(tx)
      null
    }

    if (result == null) {
      return null
    }

    try {
      App.instance.database.tagSetDao().insert(result.tagEntity)
    } catch (tx: Throwable) {
      FirebaseCrashlytics.getInstance().recordException(tx)
    }

    return result
  }
}
