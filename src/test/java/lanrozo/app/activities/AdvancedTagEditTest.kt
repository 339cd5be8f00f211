/*
 * Drives AdvancedTagGenerateEditActivity under Robolectric, opened either from MainActivity or
 * directly with a JSON "input" extra, and checks what it saves to Room and sends to Backend. The
 * row helpers bind every adapter position by hand, so a test sees rows that the RecyclerView never
 * laid out. Loads and saves finish on background threads and post back, so each step is followed
 * by idle or waitUntil. tearDown resets Backend after every test.
 */
package lanrozo.app.activities

import android.app.Activity
import android.content.DialogInterface.*
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.android.material.chip.ChipGroup
import hashtagmanager.app.R
import io.apptik.widget.MultiSlider
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.activities.tagview.*
import lanrozo.app.activities.tagview.EAdvanceViewType.*
import lanrozo.app.adapters.TagAdvancedAdapter
import lanrozo.app.appdata.room.models.TagItem
import lanrozo.app.appdata.room.tables.*
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.enums.TagListActions
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import lanrozo.app.waitUntil
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.Backend
import java.time.Duration

/** AdvancedTagGenerateEditActivity creates and edits collections. */
@RunWith(RobolectricTestRunner::class)
class AdvancedTagEditTest {
  @After
  fun tearDown() = Backend.reset()

  private val dao get() = App.instance.database.tagSetDao()
  /**
   * Advances the paused main looper's clock by ms and runs the tasks due in that time, so idle(0)
   * runs only what is already due.
   */
  private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
  /**
   * Counts saved LIST sets whose tag string equals tags, in the comma-joined form such as
   * "travel,beach".
   */
  private fun saved(tags: String) = dao.countByTagString(tags, ETagSetType.LIST)
  private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
  /**
   * Returns the payloads of every Backend.received pair whose first element is the call name, in
   * the order they were recorded.
   */
  private fun sent(call: String) = Backend.received.filter { it.first == call }.map { it.second }
  private fun tags(a: Activity) = a.findViewById<TagCollectionView>(R.id.tag_collection).tagList

  private val editor = AdvancedTagGenerateEditActivity::class.java

  /**
   * Opens the editor directly with the JSON input it reads, always with the MY_LIST place.
   */
  private fun editor(type: EAdvanceViewType, tag: String, set: TagSet? = null) = Robolectric.buildActivity(
    editor, Intent(App.instance, editor)
      .putExtra("input", JsonUtils.gson.toJson(AdvancedTagGenerateEditInput(tag, type, set, ETagPlace.MY_LIST)))
  ).setup().get()

  /** All rows of a tag list, bound. */
  private fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).let { rv ->
    val ad = rv.adapter as TagAdvancedAdapter
    (0 until ad.itemCount).map { p -> ad.createViewHolder(rv, 0).also { ad.bindViewHolder(it, p) } }
  }

  /**
   * Returns each row's chip text with the leading # removed, so it compares with plain names.
   */
  private fun names(a: Activity, id: Int) = rows(a, id).map { it.chip.text.toString().removePrefix("#") }

  /** Presses a chip of the edited collection. */
  private fun unpick(a: Activity, tag: String) = a.findViewById<ChipGroup>(R.id.chip_group).findViewWithTag<View>(
    a.findViewById<TagCollectionView>(R.id.tag_collection).data.list.first { it.tag == tag }
  ).apply { isPressed = true }.performClick()

  /**
   * Presses a button of the newest AlertDialog, then runs due main-looper tasks so the choice
   * takes effect before the test checks it.
   */
  private fun answer(which: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    idle(0)
  }

  @Test
  fun advancedCreatePicksFromBothListsSavesToHistoryAndShowsResult() {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<EditText>(R.id.main_keyword).setText("travel")
    click(main, R.id.main_advanced)
    val edit = follow(main, editor)
    // Both suggestion lists load asynchronously, and each needs more than two rows so that two
    // unchecked chips can be picked from it.
    waitUntil { rows(edit, R.id.rv_containing).size > 2 && rows(edit, R.id.rv_related).size > 2 }
    for (id in listOf(R.id.rv_containing, R.id.rv_related)) repeat(2) {
      rows(edit, id).first { !it.chip.isChecked }.chip.performClick()
    }
    val picked = tags(edit)
    // Four picks give five tags, so the collection already held one tag before any picking.
    assertEquals(5, picked.size)
    click(edit, R.id.bt_complete)
    assertTrue(edit.isFinishing)
    val result = follow(edit, TagsResultViewActivity::class.java)
    // The result screen gets the saved set as JSON in its own input extra, and its tag order must
    // match the picking order.
    val set = JsonUtils.gson.fromJson(result.intent.getStringExtra("input"), TagsResultViewActivityInput::class.java).entity
    assertEquals(picked, set.tags.map { it.tag })
    // The HISTORY save and the CREATE event both happen in the background, so they are polled for.
    waitUntil {
      dao.countByTagString(set.tagString, ETagSetType.HISTORY) == 1 &&
        sent("hashtags-event").any { it["type"] == "CREATE" }
    }
    // No collections in its input: the result screen asks the server.
    waitUntil { result.findViewById<RecyclerView>(R.id.main_related_list).childCount > 0 }
  }

  @Test
  fun myListsAddCreatesAListAndItsEditActionChangesIt() {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    idle(1100)
    click(main, R.id.add_tag)
    val create = follow(main, editor)
    create.findViewById<EditText>(R.id.tv_title).setText("Trip")
    val group = create.findViewById<ChipGroup>(R.id.chip_group)
    (group.getChildAt(group.childCount - 1) as EditText).setText("#travel #beach ")
    click(create, R.id.bt_complete)
    waitUntil { create.isFinishing && saved("travel,beach") == 1 }

    val lists = main.findViewById<RecyclerView>(R.id.recyclerView)
    waitUntil { lists.childCount == 1 }
    // Finds the EDIT action by its view tag in the first list row.
    lists.getChildAt(0).findViewWithTag<View>(TagListActions.EDIT).performClick()
    val edit = follow(main, editor)
    // Removing beach and completing replaces the saved list: the old tag string disappears instead
    // of staying beside the new one.
    unpick(edit, "beach")
    click(edit, R.id.bt_complete)
    waitUntil { saved("travel") == 1 && saved("travel,beach") == 0 }
  }

  @Test
  fun backWithChangesAsksAndDeleteRemovesTheListAndCloses() {
    val set = TagSet("Trip", ETagSetSource.USER_CREATED, ETagSetType.LIST, listOf(TagItem("travel"), TagItem("beach")))
    runBlocking { dao.insert(set) }
    val edit = editor(EDIT, "", set)
    unpick(edit, "beach")
    // The first back press with an unsaved change opens a dialog. The neutral button keeps the
    // screen open, and the negative button closes it without saving, so the stored set keeps both
    // tags.
    edit.onBackPressed()
    answer(BUTTON_NEUTRAL)
    assertFalse(edit.isFinishing)
    edit.onBackPressed()
    answer(BUTTON_NEGATIVE)
    assertTrue(edit.isFinishing)
    assertEquals(1, saved("travel,beach"))

    val again = editor(EDIT, "", set)
    // In EDIT mode with a stored set, the delete button is shown.
    assertTrue(again.findViewById<View>(R.id.tb_delete).isShown)
    click(again, R.id.tb_delete)
    answer(BUTTON_POSITIVE)
    // Each poll advances the clock 250 ms, so the confirmed deletion can finish and the screen can
    // close.
    waitUntil { idle(250); again.isFinishing }
    assertEquals(0, saved("travel,beach"))
  }

  @Test
  fun sortAndPostCountRangeKeepUnknownCountsLast() {
    val edit = editor(ADVANCE_CREATE, "sea")
    waitUntil { rows(edit, R.id.rv_related).size == 3 && rows(edit, R.id.rv_containing).size == 1 }
    // Index 0 reads the initial order, and each later index first taps the posts header, giving
    // the order after zero, one and two taps.
    val orders = List(3) { if (it > 0) click(edit, R.id.tv_posts2); names(edit, R.id.rv_related) }
    // After two taps the first order returns, and ocean, whose count shows as "-", stays last
    // every time.
    assertEquals(listOf(listOf("beach", "summer", "ocean"), listOf("summer", "beach", "ocean"), listOf("beach", "summer", "ocean")), orders)
    assertEquals("-", rows(edit, R.id.rv_related)[2].postCountView.text)
    // Upper thumb at 90% (about 31.6M posts): every known count is above.
    edit.findViewById<MultiSlider>(R.id.range_slider).getThumb(1).setValue(9000)
    idle(200)
    // Only ocean, whose count is unknown, stays in the related list, while the single containing
    // row is filtered out.
    assertEquals(listOf("ocean"), names(edit, R.id.rv_related))
    assertEquals(0, rows(edit, R.id.rv_containing).size)
  }

  @Test
  fun pickingStopsAtThirtyTagsAndUnpickingRemoves() {
    val edit = editor(ADVANCE_CREATE, "o")
    waitUntil { rows(edit, R.id.rv_related).size > 30 }
    // Clicking every row checks only the first thirty, so later chips, the last one included, stay
    // unchecked.
    rows(edit, R.id.rv_related).forEach { it.chip.performClick() }
    assertEquals(30, tags(edit).size)
    val rows = rows(edit, R.id.rv_related)
    assertFalse(rows.last().chip.isChecked)
    // Unpicking the first row frees one slot, taking the count from 30 to 29.
    rows[0].chip.performClick()
    assertEquals(29, tags(edit).size)
  }

  @Test
  fun searchSuggestsFromTwoLettersAndResultsAreCachedThenUploaded() {
    val upload = WorkManager.getInstance(App.instance)
    // Polls until every work under the unique name TAG_SEARCH_UPLOAD has finished before the
    // editor opens, so the first recorded upload checked below comes from this editor.
    waitUntil { upload.getWorkInfosForUniqueWork("TAG_SEARCH_UPLOAD").get().all { it.state.isFinished } }
    val edit = editor(ADVANCE_CREATE, "travel")
    waitUntil { sent("hashtags-searchUpload").isNotEmpty() }
    // The uploaded tags are maps with name and mediaCount, and travelgram must carry its count.
    assertTrue((sent("hashtags-searchUpload")[0]["tags"] as List<*>).any { (it as Map<*, *>)["name"] == "travelgram" && (it["mediaCount"] as Number).toLong() == 198772310L })
    waitUntil { runBlocking { App.instance.database.dataCacheDao().getAllByType(DataCacheEntityTypeRM.CONTAINING_RESULTS, 9) }.isEmpty() }

    val search = edit.findViewById<AutoCompleteTextView>(R.id.tag_search)
    search.setText("c")
    // Each round sleeps in real time so background threads can post, then advances the main clock
    // 700 ms; after one letter the adapter is still empty.
    repeat(2) { Thread.sleep(300); idle(700) }
    assertEquals(0, search.adapter.count)
    // The tag search fails once: the suggestions come from the internal search.
    waitUntil { DisplayUtils.getAppStartCachedLastTime() > 0 && rows(edit, R.id.rv_related).isNotEmpty() }
    Backend.failNext = 1
    search.setText("ca")
    waitUntil { idle(700); search.adapter.count > 0 }
    // The suggestions then come from the containingInternal call, which is made exactly once.
    assertEquals(listOf("cat", "catsofinstagram", "landscape", "vacation"), (0 until search.adapter.count).map { "${search.adapter.getItem(it)}" })
    assertEquals(1, sent("hashtags-containingInternal").size)
    // Choosing position 1, catsofinstagram, leaves that tag as the only row of the containing
    // list.
    search.onItemClickListener.onItemClick(null, null, 1, 0)
    waitUntil { names(edit, R.id.rv_containing) == listOf("catsofinstagram") }
  }
}
