/*
 * Tests MainActivity's Checker tab (tab 4): checking a text's tags for bans, refusing empty or
 * tagless input, and searching banned tags. checker opens the tab and waits until the check button
 * has a click listener, so the tab's views are wired before any input. Results come from Backend,
 * which is reset after each test. The chip helpers walk the view tree, so chips nested in any
 * layout are read in view order.
 */
package lanrozo.app.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R
import lanrozo.app.activities.MainActivity
import lanrozo.app.fragments.dialogs.BannedTagsDialog
import lanrozo.app.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.server.Backend

/** MainActivity's Checker tab and the banned-tags dialog it opens. */
@RunWith(RobolectricTestRunner::class)
class HomeCheckerTest {

  @After
  fun reset() = Backend.reset()

  private fun checker() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a ->
    a.findViewById<TabLayout>(R.id.main_tabs).getTabAt(4)!!.select()
    // The tab's views exist before they are wired, so the listener, not the button, is the sign
    // that the tab is ready.
    waitUntil { a.findViewById<View>(R.id.bt_check_tags)?.hasOnClickListeners() == true }
  }

  /**
   * Depth-first: a Chip gives itself, a ViewGroup gives its children's chips in child order, and
   * any other view gives nothing.
   */
  private fun chipViews(v: View): List<Chip> =
    if (v is Chip) listOf(v) else (v as? ViewGroup)?.children?.flatMap { chipViews(it) }?.toList().orEmpty()

  private fun chips(v: View) = chipViews(v).map { it.text.toString() }

  private fun MainActivity.enter(field: Int, text: String, button: Int) {
    findViewById<EditText>(field).setText(text)
    findViewById<View>(button).performClick()
  }

  /**
   * Message of the latest AlertDialog, or null when the latest dialog is not an AlertDialog or has
   * no message view.
   */
  private fun message() = (ShadowDialog.getLatestDialog() as? AlertDialog)
    ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

  @Test
  fun checkShowsBannedApartFromNormalUnderTheAppStartHeader() {
    val a = checker()
    // The ban count of 6 and the 'Updated 5 hours ago' text come from the app-start data that
    // Backend answers.
    waitUntil { a.findViewById<TextView>(R.id.tv_ban_count).text.toString() == "6" }
    assertEquals("Updated 5 hours ago", a.findViewById<TextView>(R.id.tv_last_update).text.toString())

    // Only words with '#' are checked, and they are shown lower-cased with '#': banned tags go to
    // tags_banned and the rest to tags_normal.
    a.enter(R.id.et_checkban, "Trip #travel #FollowForFollow and #like4like", R.id.bt_check_tags)
    waitUntil { BannedTagsDialog.currentInstance()?.view != null }
    val dialog = BannedTagsDialog.currentInstance()!!
    val normal = dialog.requireView().findViewById<View>(R.id.tags_normal)
    val banned = dialog.requireView().findViewById<View>(R.id.tags_banned)
    assertEquals(listOf("#travel"), chips(normal))
    assertEquals(listOf("#followforfollow", "#like4like"), chips(banned))
    // Only normal chips are checkable; banned chips cannot be picked.
    assertEquals(listOf(true, false, false), (chipViews(normal) + chipViews(banned)).map { it.isCheckable })
    // As the editor does while the dialog is open.
    dialog.setTags(listOf("cat", "dog"))
    // setTags replaces the normal chips outright.
    assertEquals(listOf("#cat", "#dog"), chips(normal))
    dialog.dismiss()
    // currentInstance must clear on dismiss, or a later check would find this dialog.
    waitUntil { BannedTagsDialog.currentInstance() == null }
  }

  @Test
  fun emptyOrTaglessInputIsRefusedAndSearchListsBannedOrNone() {
    val a = checker()
    // Blank text, text without '#' and an empty search each get their own message dialog.
    a.enter(R.id.et_checkban, " ", R.id.bt_check_tags)
    assertEquals(a.getString(R.string.no_text_to_check), message())
    a.enter(R.id.et_checkban, "no hashtags here", R.id.bt_check_tags)
    assertEquals(a.getString(R.string.no_tag_in_text_to_check), message())
    a.enter(R.id.tag_search, "", R.id.bt_search_tags)
    assertEquals(a.getString(R.string.no_text_to_search), message())
    // No call with 'BannedTags' in its name was sent, so all three refusals happen before any
    // call.
    assertNull(Backend.received.firstOrNull { it.first.contains("BannedTags") })

    val results = a.findViewById<View>(R.id.ly_banneds)
    val header = a.findViewById<TextView>(R.id.tv_header3)
    // '#Like' finds both like tags with its '#' and capital letter ignored.
    a.enter(R.id.tag_search, "#Like", R.id.bt_search_tags)
    waitUntil { results.visibility == View.VISIBLE }
    assertEquals(a.getString(R.string.banned_tags_found), header.text.toString())
    assertEquals(listOf("#like4like", "#likeforlike"), chips(a.findViewById(R.id.banned_tags)))
    a.enter(R.id.tag_search, "travel", R.id.bt_search_tags)
    // With no match, the header changes and the chip group is hidden rather than left holding the
    // old chips.
    waitUntil { header.text.toString() == a.getString(R.string.no_banneds_search) }
    assertEquals(View.GONE, a.findViewById<View>(R.id.banned_tags).visibility)

    // Clear hides the results and empties the search field.
    a.findViewById<View>(R.id.bt_clear).performClick()
    assertEquals(View.GONE, results.visibility)
    assertEquals("", a.findViewById<EditText>(R.id.tag_search).text.toString())
  }
}
