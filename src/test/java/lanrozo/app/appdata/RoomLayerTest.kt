/*
 * Exercises the Room DAOs through App.instance.database the way the screens use them: paged TagSet
 * queries, tag stats written by TagAnalyzeRunner, the app-start cache refresh and the action
 * throttle. titles builds a LivePagedList, observes it forever and returns the titles of the first
 * delivered page. Backend is reset after every test.
 */
package lanrozo.app.appdata

import androidx.paging.LivePagedListBuilder
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.algorithm.TagAnalyzeRunner
import lanrozo.app.appdata.room.models.TagItem
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM.CONTAINING_RESULTS
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM.TOP_TAGS
import lanrozo.app.appdata.room.tables.ETagSetSource.USER_CREATED
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.ETagSetType.HISTORY
import lanrozo.app.appdata.room.tables.ETagSetType.LIST
import lanrozo.app.appdata.room.tables.TagSet
import lanrozo.app.appdata.room.tables.TagStats
import lanrozo.app.callables.input.HashtagSetActionInput
import lanrozo.app.callables.input.HashtagSetActionType
import lanrozo.app.callutil.CallableServices
import lanrozo.app.callutil.CallableUtil
import lanrozo.app.models.TopTagsModel
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import lanrozo.app.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.Backend

/** The Room layer through App.instance.database, as the app's screens and calls use it. */
@RunWith(RobolectricTestRunner::class)
class RoomLayerTest {
  private val db get() = App.instance.database

  @After
  fun resetBackend() = Backend.reset()

  /** Titles of one paged query, as the My lists and History tabs page it. */
  private fun titles(type: ETagSetType, filter: String): List<String> {
    var got: List<String>? = null
    LivePagedListBuilder(db.tagSetDao().getTagSetsPaged(type, filter), 20).build()
      .observeForever { got = it.map { s -> s.title } }
    waitUntil { got != null }
    return got!!
  }

  @Test
  fun listSetsArePagedByTypeAndFilterAndDeletedByTagString() {
    val dao = db.tagSetDao()
    var shown = listOf<String>()
    // shown follows the live paged list, so later inserts and deletes reach it without a new
    // query.
    LivePagedListBuilder(dao.getTagSetsPaged(LIST, ""), 20).build().observeForever { shown = it.map { s -> s.title } }
    val beach = listOf(TagItem("travel"), TagItem("beach"))
    runBlocking {
      // creationTime 1 and 2 order the LIST sets, and the newer Lunch comes first.
      dao.insert(TagSet("Summer", USER_CREATED, LIST, beach, creationTime = 1))
      dao.insert(TagSet("Lunch", USER_CREATED, LIST, listOf(TagItem("food")), creationTime = 2))
      dao.insert(TagSet("Trip", USER_CREATED, HISTORY, beach))
    }
    waitUntil { shown == listOf("Lunch", "Summer") }
    // The filter matches either a tag, as beach does for Summer, or part of a title, as lun does
    // for Lunch.
    assertEquals(listOf("Summer"), titles(LIST, "beach"))
    assertEquals(listOf("Lunch"), titles(LIST, "lun"))
    assertEquals(listOf("Trip"), titles(HISTORY, ""))
    assertTrue(App.instance.getTagRepository().containsList("travel,beach"))

    // Deleting by tag string removes the LIST set, while the HISTORY set with the same tags stays.
    runBlocking { dao.deleteByTagString("travel,beach") }
    waitUntil { shown == listOf("Lunch") }
    assertFalse(App.instance.getTagRepository().containsList("travel,beach"))
    assertEquals(listOf("Trip"), titles(HISTORY, ""))
  }

  @Test
  fun analyzedStatsReachAnObserverOfThoseTags() {
    var stats: List<TagStats>? = null
    db.tagAnalysisDao().getTagStats(listOf("travel", "traveltheworld")).observeForever { stats = it }
    // traveltheworld has no stats on the server: the runner retrieves its page in a second round.
    runBlocking { TagAnalyzeRunner(listOf("#Travel", "traveltheworld", "food")).run() }
    waitUntil { stats?.size == 2 && stats!!.all { it.likes > 0 } }
    // food is analysed but not observed, so only the two observed tags arrive.
    assertEquals(mapOf("travel" to 1843L, "traveltheworld" to 871L), stats!!.associate { it.tag to it.likes })
  }

  @Test
  fun appStartRefreshReplacesItsTypesAndKeepsTheOthers() = runBlocking {
    waitUntil { DisplayUtils.getAppStartCachedLastTime() > 0 }
    val dao = db.dataCacheDao()
    // Seeds one stale TOP_TAGS row and one CONTAINING_RESULTS row. After the refresh, TOP_TAGS
    // holds only new rows, while the CONTAINING_RESULTS row survives.
    dao.insertAll(DataCacheEntity("old", TOP_TAGS, "{}", 0), DataCacheEntity("seen", CONTAINING_RESULTS, "{}", 0))
    CallableUtil.getAndSaveAppInitialData(true)
    // Each TOP_TAGS value is TopTagsModel JSON, and only the first three are read.
    val top = dao.getAllByType(TOP_TAGS, 3).map { JsonUtils.gson.fromJson(it.value, TopTagsModel::class.java).tag }
    assertEquals(listOf("love", "instagood", "fashion"), top)
    assertEquals(listOf("seen"), dao.getAllByType(CONTAINING_RESULTS, 10).map { it.dataId })
  }

  @Test
  fun actionThrottleRefusesWithinEachWindowAndAcceptsAfter() = runBlocking {
    val input = HashtagSetActionInput(HashtagSetActionType.CREATE, "Trip", listOf("travel", "beach"), null, null)
    // Wraps the throttle check so that every assertion asks again.
    val canSend = suspend { CallableUtil.checkIfActionInputCanBeProcessed(input) }
    assertTrue(canSend())
    CallableServices.callHashtagSetActionCore(input)
    assertFalse(canSend())
    // The event's own delay (60 s) is over; the same action is still logged within 3600 s.
    val now = System.currentTimeMillis()
    // Back-dating the event's last-sent time by 61 s clears only the 60 s event delay.
    App.instance.getSharedPreferences("app_util", 0).edit().putLong("event_sent_" + input.event, now - 61_000).commit()
    assertFalse(canSend())
    // Once the action's log entry dated 3601 s back is inserted, the check accepts again.
    db.logsDao().insertAll(input.mapToLogsREntity().copy(creationTime = now - 3_601_000))
    assertTrue(canSend())
    // Logging the event anew closes the event window again.
    DisplayUtils.logEvent(input.event)
    assertFalse(canSend())
  }
}
