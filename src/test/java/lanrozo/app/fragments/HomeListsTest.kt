/*
 * Tests MainActivity's list tabs under Robolectric. Top and Trending show tags from the app-start
 * data, and tapping a column header re-sorts them. My lists and History filter saved sets by
 * keyword, and the app-start refresh runs again only when its throttle allows or a refresh is
 * forced. Expected lists are read straight from Backend through backendList, so no tags are
 * hard-coded. rows reads the bound RecyclerView children in adapter order, and assertShows treats
 * the rows on screen as a prefix of the expected list.
 */
package lanrozo.app.fragments

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.activities.MainActivity
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditActivity
import lanrozo.app.appdata.room.models.TagItem
import lanrozo.app.appdata.room.tables.*
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM.TRENDING_TAGS
import lanrozo.app.callutil.CallableUtil
import lanrozo.app.customview.MyProgressDialog
import lanrozo.app.models.TrendingTagsModel
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import lanrozo.app.waitUntil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.server.Backend
import java.time.Duration

/** The app-start refresh and the My lists, History, Top and Trending tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeListsTest {

  /**
   * Each poll runs 100 ms of the paused main looper before testing cond, so the list updates can
   * arrive.
   */
  private fun waitFor(cond: () -> Boolean) =
    waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); cond() }

  private fun tab(a: MainActivity, tab: Int) = a.findViewById<TabLayout>(R.id.main_tabs).getTabAt(tab)!!.select()

  private fun start(tab: Int) = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { tab(it, tab) }

  private fun rows(a: MainActivity, id: Int): List<String> {
    // No RecyclerView yet on this tab gives an empty list, so waitFor keeps polling instead of
    // failing.
    val rv = a.findViewById<RecyclerView?>(R.id.recyclerView) ?: return listOf()
    // Child order need not match adapter order, so children are sorted by adapter position before
    // their text is read.
    return (0 until rv.childCount).map { rv.getChildAt(it) }.sortedBy { rv.getChildAdapterPosition(it) }
      .map { it.findViewById<TextView>(id).text.toString() }
  }

  @Suppress("UNCHECKED_CAST")
  private fun backendList(key: String): List<Map<String, Any?>> {
    // Calls Backend with the same call name the app uses; each list sits in the answer under its
    // key as a map with a "list" entry.
    val answer = Backend.call("hashtags-appStartTagAndCollectionInfo", mapOf("inputHash" to "0".repeat(64))) as Map<String, Any?>
    return (answer[key] as Map<String, Any?>)["list"] as List<Map<String, Any?>>
  }

  private fun List<Map<String, Any?>>.tags() = map { "#" + it["tag"] }

  private fun assertShows(a: MainActivity, expected: List<String>) = waitFor {
    val shown = rows(a, R.id.chip_view)
    // Only the bound rows are compared, as a prefix: for example, 5 rows on screen must equal the
    // first 5 expected. Fewer than 3 rows means the list has not loaded yet.
    shown.size >= 3 && shown == expected.take(shown.size)
  }

  @Test
  fun topAndTrendingListTheRefreshedTagsAndResortOnTap() {
    val top = backendList("topTags")
    val trending = backendList("trendingTags")
    val a = start(2)
    assertShows(a, top.tags())
    val posts = a.findViewById<View>(R.id.posts)
    posts.performClick()
    // After two taps on the posts header the rows run in ascending mediaCount; a third tap
    // restores the original order.
    posts.performClick()
    assertShows(a, top.sortedBy { it["mediaCount"] as Long }.tags())
    posts.performClick()
    assertShows(a, top.tags())
    val chip = a.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.chip_view)
    // Pressed state set as a real tap would; the tap must put exactly the first row's tag in the
    // pool.
    chip.isPressed = true
    chip.performClick()
    assertEquals(listOf(top[0]["tag"]), App.instance.getTagRepository().getPoolTags().value)

    tab(a, 3)
    assertShows(a, trending.tags())
    // One tap on dayChange sorts by it, largest first.
    a.findViewById<View>(R.id.dayChange).performClick()
    assertShows(a, trending.sortedByDescending { it["dayChange"] as Long }.tags())
    assertTrue(a.findViewById<TextView>(R.id.tv_last_update).text.isNotEmpty())

    // A tag losing posts shows its negative change, not the "-" of an unknown count.
    val falling = TrendingTagsModel("falling", -1200, -5400, -0.4, 90000, 0)
    runBlocking {
      // Replacing the TRENDING_TAGS cache rows alone makes the Trending tab show just that one
      // tag, with no Backend call.
      App.instance.database.dataCacheDao().replaceAll(listOf(TRENDING_TAGS),
        listOf(DataCacheEntity(type = TRENDING_TAGS, value = JsonUtils.toJson(falling), index = 0)))
    }
    waitFor { rows(a, R.id.chip_view) == listOf("#falling") }
    // Counts get thousands separators and keep their minus sign: -1200 shows as "-1,200".
    assertEquals(listOf("-1,200"), rows(a, R.id.tv_1))
    assertEquals(listOf("-5,400"), rows(a, R.id.tv_2))
  }

  @Test
  fun myListsShowSavedListsByFilterAndHistoryShowsHistory() {
    val dao = App.instance.database.tagSetDao()
    fun set(title: String, type: ETagSetType, vararg tags: String) =
      runBlocking { dao.insert(TagSet(title, ETagSetSource.USER_CREATED, type, tags.map { TagItem(it) })) }
    set("Summer", ETagSetType.LIST, "beach", "sun")
    set("Dinner", ETagSetType.LIST, "food", "yummy")
    set("Trip", ETagSetType.HISTORY, "travel", "wanderlust")

    val a = start(0)
    val keyword = a.findViewById<EditText>(R.id.main_keyword)
    // My lists shows only LIST sets. Their order is not pinned, so they are compared as a set.
    waitFor { rows(a, R.id.tv_title).toSet() == setOf("Summer", "Dinner") }
    // The keyword ignores '#' and case: '#Beach' finds Summer through its tag 'beach'.
    keyword.setText("#Beach")
    waitFor { rows(a, R.id.tv_title) == listOf("Summer") }
    keyword.setText("zzz")
    // No match shows the empty view, including its upgrade prompt.
    waitFor { rows(a, R.id.tv_title).isEmpty() && a.findViewById<View>(R.id.ly_nodata).isShown }
    assertTrue(a.findViewById<View>(R.id.tv_nodata_upgrade_to_pro).isShown)
    // add_tag in the empty view opens the editor.
    a.findViewById<View>(R.id.add_tag).performClick()
    assertEquals(AdvancedTagGenerateEditActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

    // The keyword field is shared by the tabs, so it is cleared before History is checked.
    keyword.setText("")
    tab(a, 1)
    waitFor { rows(a, R.id.tv_title) == listOf("Trip") }
    keyword.setText("sun")
    // 'sun' is a tag of a LIST set, not of Trip, so History shows nothing.
    waitFor { rows(a, R.id.tv_title).isEmpty() && a.findViewById<View>(R.id.ly_nodata).isShown }

    // A spinner hidden right after it is shown ends hidden.
    val box = FrameLayout(a)
    MyProgressDialog.showProgress(box)
    MyProgressDialog.hideProgress(box)
    // The spinner is attached on a later looper turn; its first child must end GONE even though
    // hide was called right after show.
    waitFor { box.childCount == 1 }
    assertEquals(View.GONE, (box.getChildAt(0) as ViewGroup).getChildAt(0).visibility)
  }

  @Test
  fun appStartRefreshRunsAgainOnlyPastItsThrottleOrWhenForced() {
    // App start's own refresh must be done first, so n already counts it.
    waitFor { DisplayUtils.getAppStartCachedLastTime() > 0 }
    fun calls() = Backend.received.count { it.first == "hashtags-appStartTagAndCollectionInfo" }
    val n = calls()
    // Unforced, and inside the throttle just after app start, so no call is sent.
    runBlocking { CallableUtil.getAndSaveAppInitialData(false) }
    assertEquals(n, calls())
    val last = DisplayUtils.getAppStartCachedLastTime()
    // refreshAppStart(0) forces a refresh: one more call and a newer saved time.
    DisplayUtils.refreshAppStart(0)
    waitFor { DisplayUtils.getAppStartCachedLastTime() > last }
    assertEquals(n + 1, calls())
    // Moving the last time 7 hours back puts it past the throttle, so an unforced refresh calls
    // again.
    DisplayUtils.saveAppStartCachedLastTime(System.currentTimeMillis() - 7 * 3600_000L)
    runBlocking { CallableUtil.getAndSaveAppInitialData(false) }
    assertEquals(n + 2, calls())
  }
}
