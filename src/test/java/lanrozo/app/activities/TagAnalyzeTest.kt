/*
 * Opens TagAnalyzeActivity with the JSON input that a collection's ANALYZE action builds, and
 * checks the rows it fills from Backend's analyze calls, the free-count masking, sorting and
 * copying. rows forces a layout of fixed size and renders each child as text, and the tests poll
 * it until the expected rows appear. reset switches paid state off and waits for the pro state to
 * become false before resetting Backend, so a paid test does not carry pro features into later
 * tests.
 */
package lanrozo.app.activities

import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.taganalyze.TagAnalyzeActivity
import lanrozo.app.activities.taganalyze.TagAnalyzeActivityInput
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import lanrozo.app.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.billing.BillingClient
import standin.server.Backend

/** The analyze screen, opened with the "input" extra a collection's ANALYZE action builds. */
@RunWith(RobolectricTestRunner::class)
class TagAnalyzeTest {

  @After
  fun reset() {
    BillingClient.setPaidForTest(false)
    waitUntil { App.instance.getProState().value == false }
    Backend.reset()
  }

  /** Each row laid out as "chip=posts", or "chip=..." while its progress bar shows. */
  private fun rows(a: TagAnalyzeActivity): List<String> {
    val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
    // A fixed 1080 × 4000 size is measured and laid out so the RecyclerView creates children for
    // the rows checked here.
    rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY))
    rv.layout(0, 0, 1080, 4000)
    return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
      val posts = it.findViewById<TextView>(R.id.tv_4)
      "${it.findViewById<TextView>(R.id.chip_view).text}=${if (posts.visibility == View.VISIBLE) posts.text else "..."}"
    }
  }

  @Test
  fun runnerFillsStatsMasksPastFreeCountAndCopies() {
    val a = open("travel", "#Nature", "traveltheworld", "zzqv", "hiking", "cat")
    // traveltheworld has stats after its page is fetched (round 2); unknown zzqv shows "-" when
    // done. cat is past the free count: masked, blurred, not analysed.
    waitUntil {
      rows(a) == listOf("#travel=652,310,457", "#nature=781,220,934", "#traveltheworld=20,331,908",
        "#zzqv=-", "#hiking=48,221,870", "#c**=-")
    }
    // zzqv's not-found page counts as fetched: no third round.
    val rounds = Backend.received.filter { it.first == "hashtags-analyze" && "zzqv" in it.second["hashtags"] as List<*> }
    assertEquals(2, rounds.size)
    val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
    // Only the masked row's post count carries a mask filter.
    assertNull(rv.getChildAt(0).findViewById<TextView>(R.id.tv_4).paint.maskFilter)
    assertNotNull(rv.getChildAt(5).findViewById<TextView>(R.id.tv_4).paint.maskFilter)
    assertEquals(View.VISIBLE, a.findViewById<View>(R.id.pro_required).visibility)

    // A chip tapped into the pool and out again is left out of the copy.
    val chip = rv.getChildAt(0).findViewById<View>(R.id.chip_view)
    // A pressed chip toggles its tag in the repository's pool, and a second click takes it back
    // out.
    chip.isPressed = true
    chip.performClick()
    assertTrue(App.instance.getTagRepository().isInPool("travel"))
    chip.performClick()
    assertFalse(App.instance.getTagRepository().isInPool("travel"))
    val copy = a.findViewById<View>(R.id.copy)
    assertEquals(View.VISIBLE, copy.visibility)
    copy.performClick()
    // Copying uses up free tags: five of them, one for each unmasked row.
    waitUntil { DisplayUtils.getFreeTagsUsed() == 5 }
  }

  @Test
  fun sortCyclesPerColumnWithUnknownLast() {
    // With paid state on, sorting is allowed and no row is masked.
    BillingClient.setPaidForTest(true)
    val a = open("travel", "zzqx", "nature", "traveltheworld")
    waitUntil { rows(a) == listOf("#travel=652,310,457", "#zzqx=-", "#nature=781,220,934", "#traveltheworld=20,331,908") }
    fun sortByPosts(): List<String> {
      a.findViewById<View>(R.id.posts).performClick()
      return rows(a).map { it.substringBefore("=") }
    }
    // The first tap sorts by posts descending (781M, 652M, 20M), the second ascending, and the
    // third restores the input order. zzqx, whose count is unknown, stays last in both sorted
    // orders.
    assertEquals(listOf("#nature", "#travel", "#traveltheworld", "#zzqx"), sortByPosts())
    assertEquals(listOf("#traveltheworld", "#travel", "#nature", "#zzqx"), sortByPosts())
    assertEquals(listOf("#travel", "#zzqx", "#nature", "#traveltheworld"), sortByPosts())

    // A long list with many unknown tags sorts without breaking the comparator's contract.
    val known = listOf("outdoors", "photography", "adventure", "photooftheday", "nature", "naturephotography",
      "vacation", "hiking", "instatravel", "travelphotography", "landscape", "wanderlust", "explore",
      "travelgram", "travel", "portrait")
    // Sixteen known tags, each followed by an unknown zzq variant, give 32 rows, half of them
    // without counts.
    val b = open(*known.flatMap { listOf(it, "zzq$it") }.toTypedArray())
    waitUntil { rows(b).first() == "#outdoors=36,508,110" }
    b.findViewById<View>(R.id.posts).performClick()
    // Descending by posts puts the largest count, photooftheday, first, ahead of all 16 unknown
    // rows.
    assertEquals("#photooftheday=1,012,004,993", rows(b).first())
  }

  companion object {
    /**
     * Builds the input from the tags, their space-joined text, the APP_CREATED source and the
     * title Trip, then starts the activity; SettingsAndProTest uses it too.
     */
    fun open(vararg tags: String): TagAnalyzeActivity {
      val input = TagAnalyzeActivityInput(tags.toList(), tags.joinToString(" "), ETagSetSource.APP_CREATED, "Trip")
      val intent = Intent(App.instance, TagAnalyzeActivity::class.java).putExtra("input", JsonUtils.gson.toJson(input))
      return Robolectric.buildActivity(TagAnalyzeActivity::class.java, intent).setup().get()
    }
  }
}
