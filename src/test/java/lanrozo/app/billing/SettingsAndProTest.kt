/*
 * Tests MainActivity's Settings tab and the pro gate, using BillingClient's paid switch to move
 * between unpaid and paid states. settingsRows opens a new MainActivity on tab index 5 and maps
 * each row by its header text, so tests reach rows by label, and click presses a row's content
 * view. dialog and message read the newest AlertDialog. reset restores the unpaid state, the
 * follow-system night mode and Backend.
 */
package lanrozo.app.billing

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.MainActivity
import lanrozo.app.activities.TagAnalyzeTest
import lanrozo.app.adapters.TagAnalyzeContentAdapter
import lanrozo.app.enums.DarkLightModes
import lanrozo.app.util.AppConfig
import lanrozo.app.util.JsonUtils
import lanrozo.app.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.billing.BillingClient
import standin.server.Backend

/** MainActivity's Settings tab, the pro gates and the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsAndProTest {

  private lateinit var main: MainActivity

  @After
  fun reset() {
    // Only a paid test waits for the pro state: idling after the theme change would also run the
    // night-mode recreation of earlier tests' activities, which the host never destroyed.
    if (BillingManager.isPro()) {
      BillingClient.setPaidForTest(false)
      waitUntil { App.instance.getProState().value == false }
    }
    // Night mode is global to AppCompatDelegate, so a dark choice would otherwise carry into later
    // tests.
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    Backend.reset()
  }

  /** The Settings tab rows of a new MainActivity, by text. */
  private fun settingsRows(): Map<String, View> {
    main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<TabLayout>(R.id.main_tabs).getTabAt(5)!!.select()
    return main.findViewById<ViewGroup>(R.id.ly_items).children
      .associateBy { it.findViewById<TextView>(R.id.tv_text_header).text.toString() }
  }

  private fun click(row: View?) = row!!.findViewById<View>(R.id.main_content).performClick()

  private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

  private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

  @Test
  fun rowsOpenTheirLinksAndTheThemeChoiceAppliesDark() {
    val rows = settingsRows()
    // This also fixes the row order for an unpaid user.
    assertEquals(listOf("Upgrade to PRO", "Manage subscription", "Restore purchases", "Rate us", "FAQ",
      "Terms of use", "Privacy policy", "Theme"), rows.keys.toList())
    click(rows["Terms of use"])
    // The started intent wraps the VIEW intent in EXTRA_INTENT, as a chooser does.
    val link = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(Intent.ACTION_VIEW to AppConfig.getTermsUrl(), link.action to link.dataString)
    click(rows["Theme"])
    // Item 1 of the theme list is DARK, and picking it both stores the mode and sets night mode to
    // YES.
    dialog().listView.performItemClick(null, 1, 1)
    assertEquals(DarkLightModes.DARK, JsonUtils.getDarkLightMode())
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
  }

  @Test
  fun aGatedActionOpensTheProScreenUntilPaid() {
    val an = TagAnalyzeTest.open("travel", "zzqx", "nature")
    val adapter = an.findViewById<RecyclerView>(R.id.recyclerView).adapter as TagAnalyzeContentAdapter
    fun order() = adapter.elements.map { it.tag }
    // Two of the three tags get counts, while zzqx stays unknown.
    waitUntil { adapter.elements.count { it.postCount > 0 } == 2 }

    // Sorting is not free: the pro screen opens, the stand-in answers unpaid, the order stays.
    an.findViewById<View>(R.id.posts).performClick()
    assertEquals(an.getString(R.string.main_pro_message), message())
    // The positive button starts a purchase, and the unpaid answer replaces the message with the
    // not-completed text.
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    waitUntil { message() == an.getString(R.string.main_purchase_not_completed) }
    assertFalse(BillingManager.isPro())
    assertEquals(listOf("travel", "zzqx", "nature"), order())
    // The unlock button opens the same pro message.
    an.findViewById<View>(R.id.unlock_bt).performClick()
    assertEquals(an.getString(R.string.main_pro_message), message())

    BillingClient.setPaidForTest(true)
    // Paying hides pro_required once the pro state updates.
    waitUntil { an.findViewById<View>(R.id.pro_required).visibility == View.GONE }
    an.findViewById<View>(R.id.posts).performClick()
    // The sort now runs, descending by posts with the unknown tag last.
    assertEquals(listOf("nature", "travel", "zzqx"), order())

    val rows = settingsRows()
    // A new MainActivity in the pro state has no Upgrade row.
    assertFalse("Upgrade to PRO" in rows)
    click(rows["Restore purchases"])
    assertEquals(main.getString(R.string.main_restore_done), message())
  }
}
