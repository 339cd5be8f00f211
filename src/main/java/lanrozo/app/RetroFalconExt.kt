/*
 * Runs a tag search in a coroutine and reports the result through callbacks, choosing the source
 * by AdConfig.containingSource. Value 2 uses only the internal service. Other values query
 * TagSearchClient, turning its callback API into a suspending call. Non-empty network results are
 * normalized, cached as JSON and queued for upload before success is called. With value 1, an
 * empty result or an exception falls back to the internal service.
 */
package lanrozo.app

import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.callables.input.SearchUploadInput
import lanrozo.app.callables.input.SearchUploadInputData
import lanrozo.app.callables.input.TagContainingInternalInput
import lanrozo.app.callutil.CallableServices
import lanrozo.app.util.AdConfig
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.workers.TagSearchUploadWorker

import tagsearch.api.TagSearchClient

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retro.falconapi.errors.FalconError
import retro.falconapi.models.output.Containers.TagResultContainer
import retro.falconapi.models.output.FalconTagOutput

import retrofit2.Response

import kotlin.coroutines.suspendCoroutine

fun TagSearchClient.callTagSearchWithCollectAndSave(
    query: String,
    success: (Response<TagResultContainer>) -> Unit,
    failure: ((FalconError) -> Unit)? = null,
) {
    // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so both callbacks arrive
    // on a background thread, not the caller's.
    GlobalScope.launch {
        try {
            if (AdConfig.containingSource.value() == 2) {
                success(Response.success(getFromInternal(query)))
            } else {
                val containerResp = suspendCoroutine<Response<TagResultContainer>> { cont ->
                    this@callTagSearchWithCollectAndSave.searchTags(
                        query.trim(),
                        { cont.resumeWith(Result.success(it)) },
                        {
                            // Resuming with failure rethrows the error inside the coroutine; the
                            // catch block below then skips it, since the failure callback is
                            // invoked here directly.
                            cont.resumeWith(Result.failure(it))
                            failure?.invoke(it)
                        }
                    )
                }

                // Blank names are dropped. A media_count that String.toLong cannot parse throws
                // NumberFormatException, which ends in the catch block.
                val tagsFiltered = containerResp.body()?.results.orEmpty().filter { !it.name.isNullOrEmpty() }.map {
                    SearchUploadInputData(
                        it.name.trim().normalizeTag(),
                        it.media_count.toLong()
                    )
                }
                if (tagsFiltered.isNotEmpty()) {
                    // Cache the collected tags; the row order is the time in 10-second units
                    val entity = DataCacheEntity(
                        "containing_${query.trim()}",
                        DataCacheEntityTypeRM.CONTAINING_RESULTS,
                        JsonUtils.gson.toJson(SearchUploadInput(tagsFiltered)),
                        (System.currentTimeMillis() / 10000).toInt()
                    )

                    // The cache row is written before the upload work is enqueued.
                    App.instance.database.dataCacheDao().insertAll(entity)
                    TagSearchUploadWorker.enqueue()
                    success(containerResp)
                } else {
                    // Source 1 replaces an empty network result with internal data; other sources
                    // pass the original response through, even if it was unsuccessful.
                    if (AdConfig.containingSource.value() == 1) {
                        success(Response.success(getFromInternal(query)))
                    } else {
                        success(containerResp)
                    }
                }
            }
        } catch (e: Throwable) {
            // Only source 1 answers after an exception. Otherwise an error that searchTags has not
            // already reported reaches the failure callback.
            if (AdConfig.containingSource.value() == 1) {
                success(Response.success(getFromInternal(query)))
            } else if (e !is FalconError) {
                failure?.invoke(FalconError(e.message, e))
            }
        }
    }
}

private suspend fun getFromInternal(query: String) : TagResultContainer {
    // The internal service's results are converted into the network container type, so callers
    // handle both sources alike.
    return CallableServices.callHashtagContainingInternal(
        TagContainingInternalInput(
            query
        )
    ).let {
        TagResultContainer().apply {
            results = it.results.map {
                FalconTagOutput(it.name).apply {
                    id = it.id
                    // A missing count becomes "-1".
                    media_count = (it.media_count ?: -1L).toString()
                }
            }.toMutableList()
        }
    }
}
