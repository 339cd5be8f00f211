/*
 * Limits how often hashtag actions are sent and fills the local data cache at app start.
 * checkIfActionInputCanBeProcessed compares two stored timestamps with delays that are configured
 * in seconds. getAndSaveAppInitialData skips its work if it ran recently, unless told to bypass
 * that check. It then calls the start-up service, turns each list into indexed cache rows, and
 * adds single rows for update times, the posts count, presets and banned-tag data. All rows go to
 * the cache DAO in one call, and the run time is saved only after that.
 */
package lanrozo.app.callutil

import gplibrary.soc.src.ImagePreloader
import lanrozo.app.App
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.callables.input.HashtagSetActionInput
import lanrozo.app.callables.output.AppStartTopAndCollectionInfoOutput
import lanrozo.app.callables.output.BannedTagData
import lanrozo.app.models.TopTagsModel
import lanrozo.app.models.TopTrendCollectionsModel
import lanrozo.app.models.TrendingTagsModel
import lanrozo.app.util.AdConfig
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import java.util.concurrent.TimeUnit

public object CallableUtil {

    /**
     * Returns false while either of two windows is still open: the last send for this event is
     * within the action delay, or the action id was logged within the tags cache TTL. For example,
     * with a 30 s delay and a last send 10 s ago, lastSentMs is greater than now minus 30000, so
     * the result is false.
     */
    suspend fun checkIfActionInputCanBeProcessed(input: HashtagSetActionInput): Boolean {
        val lastSentMs = DisplayUtils.getLastHashtagActionSentTime(input.event)
        val actionDelayMs = TimeUnit.SECONDS.toMillis(
            AdConfig.hashtagActionDelayConfig.value()
        )
        // The comparison is strict, so a send exactly actionDelayMs ago counts as old enough.
        if (lastSentMs > System.currentTimeMillis() - actionDelayMs) {
            return false
        }
        val loggedAction = App.instance.database.logsDao().getTimestamp(input.generateActionId())
        // An action id with no log entry becomes 0, so it passes this check whenever the TTL is
        // shorter than the current epoch time.
        val loggedAtMs = loggedAction?.timestampMs ?: 0L
        val tagsCacheTtlMs = TimeUnit.SECONDS.toMillis(
            AdConfig.tagsCacheTtlConfig.value()
        )
        if (loggedAtMs > System.currentTimeMillis() - tagsCacheTtlMs) {
            return false
        }
        return true
    }

    /**
     * Pass bypassCheck = true to refetch even when the saved run time is still inside the
     * app-start cache window.
     */
    suspend fun getAndSaveAppInitialData(bypassCheck: Boolean) {
        if (!bypassCheck) {
            val nowMs = System.currentTimeMillis()
            val cachedLast = DisplayUtils.getAppStartCachedLastTime()
            val appStartCacheMs = TimeUnit.SECONDS.toMillis(
                AdConfig.appStartCacheConfig.value()
            )
            // With a 600 s window and a last run 300 s ago, 300000 < 600000, so it returns before
            // any network call. A saved time of 0 lets the fetch go ahead.
            if (nowMs - cachedLast < appStartCacheMs) return
        }

        // A null response returns before anything is written and before the run time is saved, so
        // the next call tries again.
        val res: AppStartTopAndCollectionInfoOutput =
            CallableServices.callAppStartTagAndCollectionInfo() ?: return

        // idx is the position in the server list. It is stored both inside the JSON model and as
        // the row index.
        val topTagsData = res.topTags.list.mapIndexed { idx, t ->
            val value = JsonUtils.gson.toJson(TopTagsModel(t.tag, t.mediaCount, idx))
            DataCacheEntity(
                type = DataCacheEntityTypeRM.TOP_TAGS,
                value = value,
                index = idx
            )
        }

        val trendingTagsData = res.trendingTags.list.mapIndexed { idx, t ->
            val value = JsonUtils.gson.toJson(TrendingTagsModel(t.tag, t.dayChange, t.weekChange, t.trend, t.mediaCount, idx))
            DataCacheEntity(
                type = DataCacheEntityTypeRM.TRENDING_TAGS,
                value = value,
                index = idx
            )
        }

        // Update-time rows keep an empty value and carry the server's millisecond time as a string
        // in the timestamp field.
        val topTagsUpdateTime = DataCacheEntity(
            type = DataCacheEntityTypeRM.TOP_TAGS_UPDATE_TIME,
            value = "",
            timestamp = res.topTags.updatedAtMs.toString(),
            index = 0
        )

        val trendingTagsUpdateTime = DataCacheEntity(
            type = DataCacheEntityTypeRM.TREND_TAGS_UPDATE_TIME,
            value = "",
            timestamp = res.trendingTags.updatedAtMs.toString(),
            index = 0
        )

        val topCollectionsData = res.topCollections.list.mapIndexed { idx, c ->
            val value = JsonUtils.gson.toJson(TopTrendCollectionsModel(c.tags, c.copyCount, c.listCount, idx))
            DataCacheEntity(
                type = DataCacheEntityTypeRM.TOP_COLLECTIONS,
                value = value,
                index = idx
            )
        }

        val trendingCollectionsData = res.trendingCollections.list.mapIndexed { idx, c ->
            val value = JsonUtils.gson.toJson(TopTrendCollectionsModel(c.tags, c.copyCount, c.listCount, idx))
            DataCacheEntity(
                type = DataCacheEntityTypeRM.TRENDING_COLLECTIONS,
                value = value,
                index = idx
            )
        }

        val newCollectionsData = res.newCollections.list.mapIndexed { idx, c ->
            val value = JsonUtils.gson.toJson(TopTrendCollectionsModel(c.tags, c.copyCount, c.listCount, idx))
            DataCacheEntity(
                type = DataCacheEntityTypeRM.NEW_COLLECTIONS,
                value = value,
                index = idx
            )
        }

        val topCollectionsUpdateTime = DataCacheEntity(
            type = DataCacheEntityTypeRM.TOP_COLLECTIONS_UPDATE_TIME,
            value = "",
            timestamp = res.topCollections.updatedAtMs.toString(),
            index = 0
        )

        val trendingCollectionsUpdateTime = DataCacheEntity(
            type = DataCacheEntityTypeRM.TREND_COLLECTIONS_UPDATE_TIME,
            value = "",
            timestamp = res.trendingCollections.updatedAtMs.toString(),
            index = 0
        )

        val newCollectionsUpdateTime = DataCacheEntity(
            type = DataCacheEntityTypeRM.NEW_COLLECTIONS_UPDATE_TIME,
            value = "",
            timestamp = res.newCollections.updatedAtMs.toString(),
            index = 0
        )

        // This row reuses the timestamp field to hold the media count, not a time.
        val postsAnalyzed = DataCacheEntity(
            type = DataCacheEntityTypeRM.POSTS_ANALYZED,
            value = "",
            timestamp = res.mediaCount.toString(),
            index = 0
        )

        val presets = DataCacheEntity(
            type = DataCacheEntityTypeRM.PRESETS,
            value = JsonUtils.gson.toJson(res.getPresetsRandomOrdered()),
            index = 0
        )

        // If the server sends no banned-tags count, the row stores a count of 0 stamped with the
        // current time.
        val bannedTagsDataEntity = DataCacheEntity(
            type = DataCacheEntityTypeRM.BANNED_TAGS_DATA,
            value = JsonUtils.gson.toJson(
                BannedTagData(
                    res.bannedTagsCount?.value ?: 0L,
                    res.bannedTagsCount?.updatedAtMs ?: System.currentTimeMillis()
                )
            ),
            index = 0
        )

        // Preload the preset category images
        val urls = res.getPresetsRandomOrdered().categories.map { it.image }
        // Preloading starts before the database write, so it goes ahead even if that write later
        // fails.
        ImagePreloader.preload(urls, App.instance)

        // Names every type built above, 13 in all, including types whose server list may be empty.
        val allTypes = listOf(
            DataCacheEntityTypeRM.TOP_TAGS,
            DataCacheEntityTypeRM.TRENDING_TAGS,
            DataCacheEntityTypeRM.TOP_COLLECTIONS,
            DataCacheEntityTypeRM.TRENDING_COLLECTIONS,
            DataCacheEntityTypeRM.NEW_COLLECTIONS,
            DataCacheEntityTypeRM.TOP_TAGS_UPDATE_TIME,
            DataCacheEntityTypeRM.TREND_TAGS_UPDATE_TIME,
            DataCacheEntityTypeRM.TOP_COLLECTIONS_UPDATE_TIME,
            DataCacheEntityTypeRM.TREND_COLLECTIONS_UPDATE_TIME,
            DataCacheEntityTypeRM.NEW_COLLECTIONS_UPDATE_TIME,
            DataCacheEntityTypeRM.POSTS_ANALYZED,
            DataCacheEntityTypeRM.PRESETS,
            DataCacheEntityTypeRM.BANNED_TAGS_DATA
        )

        // Flattens the five indexed lists and the eight single rows into one list in a single
        // step.
        val allData = listOf(
            topTagsData,
            trendingTagsData,
            topCollectionsData,
            trendingCollectionsData,
            newCollectionsData,
            listOf(
                topTagsUpdateTime,
                trendingTagsUpdateTime,
                topCollectionsUpdateTime,
                trendingCollectionsUpdateTime,
                newCollectionsUpdateTime,
                postsAnalyzed,
                presets,
                bannedTagsDataEntity
            )
        ).flatten()

        App.instance.database.dataCacheDao().replaceAll(allTypes, allData)

        // Saved only after replaceAll returns; if the write throws, the old time stays and the
        // next call fetches again.
        DisplayUtils.saveAppStartCachedLastTime(System.currentTimeMillis())
    }
}
