/*
 * Tests a saved collection's actions on MainActivity under Robolectric: copying its tags to the
 * clipboard for a chosen platform, checking chips into the tag pool, and the add-to-list, analyze
 * and edit actions. Each test writes a TagSet straight into the Room tagSetDao. start then builds
 * the activity, selects a tab and waits until the first RecyclerView row is a TagCollectionView
 * with a title. Action buttons are found by their TagListActions view tag. waitFor keeps advancing
 * the main looper while it polls, so posted UI work runs between checks.
 */
package lanrozo.app.customview

import android.content.*
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R
import kotlinx.coroutines.runBlocking
import lanrozo.app.App
import lanrozo.app.activities.MainActivity
import lanrozo.app.activities.taganalyze.TagAnalyzeActivity
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditActivity
import lanrozo.app.appdata.room.models.TagItem
import lanrozo.app.appdata.room.tables.*
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.enums.TagListActions
import lanrozo.app.fragments.dialogs.BannedTagsDialog
import lanrozo.app.util.CopyOption
import lanrozo.app.util.DisplayUtils
import lanrozo.app.waitUntil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A collection's actions on My lists and History, copying for a platform, the tag pool. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CollectionActionsTest {

  /**
   * Each poll runs 100 ms of the paused main looper before testing cond; without this, posted UI
   * updates would never run and cond would not change.
   */
  private fun waitFor(cond: () -> Boolean) =
    waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); cond() }

  /**
   * Saved as a user-created set straight through the DAO, bypassing the UI; the tests then wait
   * for the lists to show it.
   */
  private fun save(title: String, type: ETagSetType, tags: List<String>) = runBlocking {
    App.instance.database.tagSetDao().insert(TagSet(title, ETagSetSource.USER_CREATED, type, tags.map { TagItem(it) }))
  }

  private fun tab(a: MainActivity, tab: Int) = a.findViewById<TabLayout>(R.id.main_tabs).getTabAt(tab)!!.select()

  /** MainActivity on a tab showing its first collection. */
  private fun start(tab: Int = 0) = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
    tab(it, tab)
    waitFor { collection(it) != null }
  }

  private fun TagCollectionView.act(action: TagListActions) = findViewWithTag<View>(action).performClick()

  /**
   * Only the first row counts. A row whose title is still empty is treated as not yet bound, and
   * null keeps waitFor polling.
   */
  private fun collection(a: MainActivity): TagCollectionView? =
    (a.findViewById<RecyclerView?>(R.id.recyclerView)?.getChildAt(0) as? TagCollectionView)?.takeIf { it.title() != "" }

  private fun TagCollectionView.title() = findViewById<TextView>(R.id.tv_title).text.toString()

  /**
   * Text of the first clip item. With no clip, toString on the null turns it into the string
   * "null" rather than throwing.
   */
  private fun clip(a: MainActivity) =
    (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text.toString()

  private fun pool() = App.instance.getTagRepository().getPoolTags().value!!

  /**
   * The expected clipboard text: tags in order, each given a '#', joined by spaces; for example,
   * [one, two] gives "#one #two".
   */
  private fun List<String>.asCopy() = joinToString(" ") { "#$it" }

  @Test
  fun copyPutsThePlatformTextOnTheClipboardAndAnotherPlatformOrOptionRebuildsIt() {
    // Twelve tags, so the Instagram Stories copy, which keeps only the first 10, differs from the
    // full copy.
    val tags = (1..12).map { "tag$it" }
    save("Mix", ETagSetType.LIST, tags)
    val a = start()
    val carousel = a.findViewById<SocialPlatformsView>(R.id.main_platforms)
    // The carousel must settle on Instagram first, so the first copy is built under that
    // platform's rules.
    waitFor { carousel.currentItemLiveData.value == SocialPlatforms.INSTA }
    collection(a)!!.act(TagListActions.COPY)
    waitFor { clip(a) == tags.asCopy() }
    assertNotNull(a.rootLayout.findViewWithTag<View>("CopySummaryBottomSheetView"))
    // Copying all 12 tags adds 12 to the count of free tags used.
    assertEquals(12, DisplayUtils.getFreeTagsUsed())

    // Picking another platform in the open copy sheet rewrites the clipboard at once, here with
    // only the first 10 tags, and moves the carousel to match.
    pickPlatform(a, "Instagram Stories")
    waitFor { clip(a) == tags.take(10).asCopy() }
    assertEquals("Instagram Stories", a.findViewById<TextView>(R.id.tv_platform_title).text)
    waitFor { carousel.currentItemLiveData.value == SocialPlatforms.INSTA_STORIES }

    // The stories limit switched off: every tag again.
    a.findViewById<ViewGroup>(R.id.ly_platform_pickers).children.map { it as CopyPickerOptionsView }
      .first { it.option.kind == CopyOption.Kind.LIMIT }.findViewById<View>(R.id.ly_option_row).performClick()
    waitFor { clip(a) == tags.asCopy() }

    a.findViewById<View>(R.id.bt_open_platform).performClick()
    // The open-platform button starts an activity on the platform's web address.
    assertEquals("https://www.instagram.com/", shadowOf(a).nextStartedActivity.dataString)

    // A closed sheet leaves the clipboard alone when a later sheet changes platform.
    a.findViewById<View>(R.id.close).performClick()
    save("Pair", ETagSetType.LIST, listOf("one", "two"))
    // The new set shows as the first row; its title is awaited before copying from it.
    waitFor { collection(a)?.title() == "Pair" }
    collection(a)!!.act(TagListActions.COPY)
    waitFor { clip(a) == "#one #two" }
    // Records every clipboard write from here on. All writes must be the Pair text, so the closed
    // 12-tag sheet must not write when the platform changes.
    val written = mutableListOf<String>()
    (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).addPrimaryClipChangedListener { written += clip(a) }
    pickPlatform(a, "Instagram")
    waitFor { written.isNotEmpty() }
    assertEquals(listOf("#one #two"), written.distinct())
  }

  /**
   * Opens the picker from the sheet, waits for the PickerDialogFragment's view to exist, then
   * clicks the item whose header equals title; first throws if no header matches.
   */
  private fun pickPlatform(a: MainActivity, title: String) {
    a.findViewById<View>(R.id.ly_platform_click).performClick()
    var picker: DialogFragment? = null
    waitFor { picker = a.supportFragmentManager.findFragmentByTag("PickerDialogFragment") as DialogFragment?; picker?.view != null }
    picker!!.requireView().findViewById<ViewGroup>(R.id.ly_picker_items).children
      .first { it.findViewById<TextView>(R.id.tv_header).text == title }.performClick()
  }

  @Test
  fun checkedChipsFillThePoolToItsLimitTheButtonCountsAndResetEmptiesIt() {
    // 31 tags, one more than the pool's limit of 30, so the last check must be refused.
    save("Big", ETagSetType.LIST, (1..31).map { "pool$it" })
    val a = start()
    val fab = a.findViewById<View>(R.id.tag_pool)
    // The pool button stays hidden while the pool is empty.
    assertFalse(fab.isShown)
    val chips = collection(a)!!.findViewById<ViewGroup>(R.id.chip_group).children.filterIsInstance<Chip>().toList()
    // Each click is wrapped in isPressed true and false, as a real tap would be, before the chip's
    // check state is read.
    chips.forEach { it.isPressed = true; it.performClick(); it.isPressed = false }
    assertEquals(30, pool().size)
    // The 31st chip stays unchecked because the pool was already full.
    assertFalse(chips.last().isChecked)
    assertEquals("30", a.findViewById<TextView>(R.id.tv_count).text)
    assertTrue(fab.isShown)

    // A short click opens BannedTagsDialog. A long click shows the reset control, whose confirm
    // dialog must be accepted before the pool empties.
    fab.performClick()
    waitFor { a.supportFragmentManager.fragments.any { it is BannedTagsDialog } }
    fab.performLongClick()
    a.findViewById<View>(R.id.tag_pool_reset).performClick()
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Emptying the pool hides the button again.
    waitFor { pool().isEmpty() && !fab.isShown }
  }

  @Test
  fun addToListAnalyzeAndEditActAndTypedTagsBecomeChips() {
    // Saved as HISTORY, so it is on tab 1 and reaches My lists only through ADD_TO_LIST.
    save("Trip", ETagSetType.HISTORY, listOf("travel", "explore"))
    val a = start(1)
    collection(a)!!.act(TagListActions.ADD_TO_LIST)
    tab(a, 0)
    // The test waits for the first My lists row to show an EDIT button, as a sign that the row is
    // bound.
    waitFor { collection(a)?.findViewWithTag<View>(TagListActions.EDIT) != null }
    assertEquals("Trip", collection(a)!!.title())

    collection(a)!!.act(TagListActions.ANALYZE)
    // ANALYZE starts TagAnalyzeActivity, with the tags carried in the 'input' string extra.
    shadowOf(a).nextStartedActivity.let {
      assertEquals(TagAnalyzeActivity::class.java.name, it.component!!.className)
      assertTrue(it.getStringExtra("input")!!.contains("explore"))
    }

    collection(a)!!.act(TagListActions.EDIT)
    // The editor is built from the very intent that EDIT started, so it opens on this collection's
    // tags.
    val editor = Robolectric.buildActivity(AdvancedTagGenerateEditActivity::class.java, shadowOf(a).nextStartedActivity)
      .setup().get()
    val view = editor.findViewById<TagCollectionView>(R.id.tag_collection)
    val field = view.findViewById<ViewGroup>(R.id.chip_group).children.filterIsInstance<AppCompatEditText>().first()
    // Typed text becomes chips at each space, with '#' dropped and case kept ('Sea' stays
    // capitalised), appended after the existing tags.
    field.setText("#Sea #sun ")
    assertEquals(listOf("travel", "explore", "Sea", "sun"), view.tagList)
    // One press of Delete in the empty field removes one tag.
    field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
    field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
    assertEquals(listOf("travel", "explore", "Sea"), view.tagList)
  }
}
