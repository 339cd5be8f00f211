/*
 * Reads cached search results, merges their tags and uploads them in one call, then clears the
 * cache of that type. enqueue schedules the worker under a unique name. doWorkCore runs the read,
 * merge, upload and delete steps in that order.
 */
package lanrozo.app.workers

import android.content.Context

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import lanrozo.app.App
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.callables.input.SearchUploadInput
import lanrozo.app.callutil.CallableServices
import lanrozo.app.util.AdConfig
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils

class TagSearchUploadWorker(
    context: Context,
    params: WorkerParameters
) : BaseWorker(context, params) {

    override suspend fun doWorkCore(): Result {
        DisplayUtils.prepare()
        // Caps how many cached entries are read and merged, while the delete below removes every
        // entry of this type.
        val count = AdConfig.searchUploadLimit.value()
        val inputs = App.instance
            .database
            .dataCacheDao()
            .getAllByType(DataCacheEntityTypeRM.CONTAINING_RESULTS, count)
            .map { JsonUtils.gson.fromJson(it.value, SearchUploadInput::class.java) }
        // Tags from all inputs are grouped by name. For example, two entries named x with media
        // counts 5 and 9 collapse to the one with 9.
        inputs.map { it.tags }
            .flatten()
            .groupBy { it.name }
            .values
            // keep only the entry with the highest media count per tag name
            .mapNotNull { list -> list.maxByOrNull { it.mediaCount } }
            .let { SearchUploadInput(tags = it) }
            .also { input ->
                if (input.tags.isNotEmpty()) {
                    // Skipped when the merged list is empty, so an empty cache makes no call.
                    CallableServices.callSearchDataUpload(input)
                }
            }
        // Runs whether or not an upload happened, so each pass that reaches this point empties the
        // cache of this type.
        App.instance
            .database
            .dataCacheDao()
            .deleteHavingType(listOf(DataCacheEntityTypeRM.CONTAINING_RESULTS))
        return Result.success()
    }

    companion object {
        val workName = "TAG_SEARCH_UPLOAD"

        fun enqueue() {
            // KEEP means a request made while one with this name is still queued or running is
            // dropped.
            WorkManager.getInstance(App.instance)
                .enqueueUniqueWork(
                    workName,
                    ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequestBuilder<TagSearchUploadWorker>()
                        .setInputData(workDataOf())
                        .addTag(workName)
                        .build()
                )
        }
    }
}
