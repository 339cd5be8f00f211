/*
 * Tests MainActivity's Find button and defines follow, which the other activity tests share.
 * follow polls until the given activity has started another one, checks the started class, and
 * builds that activity from the same intent, so a test can walk from screen to screen. find types
 * a keyword and presses Find on a fresh MainActivity, and message reads the newest dialog's text.
 */
package lanrozo.app.activities

import android.app.Activity
import android.content.Intent
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.tagview.TagsResultViewActivity
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.util.DisplayUtils
import lanrozo.app.waitUntil
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.Backend

/** Starts the screen that [from] started, of [type]. */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
  var next: Intent? = null
  // nextStartedActivity removes the intent from Robolectric's queue, so the intent is kept in next
  // as soon as it is non-null.
  waitUntil { shadowOf(from).nextStartedActivity?.also { next = it } != null }
  assertEquals(type.name, next!!.component!!.className)
  return Robolectric.buildActivity(type, next).setup().get()
}

/** Find runs TagFindRunner, which saves the set to history, and shows it with related collections. */
@RunWith(RobolectricTestRunner::class)
class FindTagsTest {
  @After
  fun tearDown() = Backend.reset()

  private fun find(keyword: String) = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
    findViewById<EditText>(R.id.main_keyword).setText(keyword)
    findViewById<TextView>(R.id.main_find).performClick()
  }

  private fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

  @Test
  fun findShowsTheFoundTagsSavedToHistoryWithRelatedCollections() {
    // Spaces, the # sign and capitals are dropped: " #Travel " becomes the title travel.
    val result = follow(find(" #Travel "), TagsResultViewActivity::class.java)
    assertEquals("travel", result.title)
    val tags = result.findViewById<TagCollectionView>(R.id.tag_collection).tagList
    assertTrue(tags.containsAll(listOf("travelgram", "wanderlust", "instatravel")))
    // The HISTORY row is found by the shown tags joined with commas.
    assertEquals(1, App.instance.database.tagSetDao().countByTagString(tags.joinToString(","), ETagSetType.HISTORY))
    val related = result.findViewById<RecyclerView>(R.id.main_related_list)
    waitUntil { related.childCount > 0 }
    assertTrue("travel" in related.getChildAt(0).findViewById<TagCollectionView>(R.id.tag_collection).tagList)
  }

  @Test
  fun emptyKeywordOrFailedFindOpensNothingAndSaysWhy() {
    val main = find("  ")
    // A blank keyword starts nothing and opens a dialog that says why.
    assertNull(shadowOf(main).nextStartedActivity)
    assertEquals(main.getString(R.string.main_enter_keyword), message())

    // The app-start load must have finished before failNext is set, so that the find call is the
    // one that meets the failure.
    waitUntil { DisplayUtils.getAppStartCachedLastTime() > 0 }
    Backend.failNext = 1
    main.findViewById<EditText>(R.id.main_keyword).setText("travel")
    val button = main.findViewById<TextView>(R.id.main_find)
    button.performClick()
    // The button is disabled while the find runs, so its return to enabled marks the end of the
    // call.
    waitUntil { button.isEnabled }
    assertNull(shadowOf(main).nextStartedActivity)
    assertEquals(main.getString(R.string.main_find_failed), message())
  }
}
