/*
 * Looks up a search response for each hashtag passed in the work input and uploads the hashtags
 * together with those responses. enqueue packs the tag list into the input data under dataKey.
 * doWorkCore reads it back, calls getResponsesForHashtags, then sends one upload.
 */
package lanrozo.app.workers

import android.content.Context

import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import lanrozo.app.App
import lanrozo.app.callables.input.HashtagsUploadInput
import lanrozo.app.callutil.CallableServices

import remote.api.hashtagService

import org.json.JSONObject

import retro.falconapi.errors.NotFoundError

class TagUploadWorker(
    context: Context,
    params: WorkerParameters
) : BaseWorker(context, params) {

    override suspend fun doWorkCore(): Result {
        // Input without the array ends the work as successful with no network calls.
        val list = inputData.getStringArray(dataKey)?.asList() ?: return Result.success()
        val responses = getResponsesForHashtags(list)
        // The response list can be shorter than the tag list because failed lookups are dropped,
        // so positions in the two lists need not match.
        CallableServices.callHashtagsUpload(HashtagsUploadInput(list, responses))
        return Result.success()
    }

    companion object {
        val workName = "TAG_UPLOAD"
        val dataKey = "KEY_DATA_HASHTAGS"

        /**
         * Lookups run one after another in tag order. A NotFoundError becomes a placeholder
         * object, and any other error yields null, which filterNotNull removes.
         */
        suspend fun getResponsesForHashtags(hashtags: List<String>): List<JSONObject> {
            return hashtags.map { tag ->
                try {
                    App.instance
                        .client()
                        .hashtagService()
                        .searchForHashtag(tag)
                } catch (e: Throwable) {
                    // an unknown hashtag still gets a minimal response carrying its name
                    if (e is NotFoundError) {
                        return@map JSONObject(
                            mapOf(
                                "graphql" to mapOf(
                                    "hashtag" to mapOf(
                                        "name" to tag
                                    )
                                )
                            )
                        )
                    }
                    return@map null
                }
            }.filterNotNull()
        }

        fun enqueue(hashtags: List<String>) {
            // An empty list schedules nothing, so the worker is never started without tags.
            if (hashtags.isEmpty()) {
                return
            }
            WorkManager.getInstance(App.instance)
                .also {
                    // Plain enqueue, not unique work, so each call adds its own request, all
                    // sharing the workName tag.
                    it.enqueue(
                        OneTimeWorkRequestBuilder<TagUploadWorker>()
                            .setInputData(
                                Data.Builder()
                                    .putStringArray(dataKey, hashtags.toTypedArray())
                                    .build()
                            )
                            .addTag(workName)
                            .build()
                    )
                }
        }
    }
}
