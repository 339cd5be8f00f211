package lanrozo.app.activities

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.billing.BillingManager
import lanrozo.app.customview.CopySummaryView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.util.AdConfig
import lanrozo.app.util.DisplayUtils

/**
 * Base of every screen. setContentView puts the screen's layout under the shared toolbar inside
 * rootLayout, where overlays such as the copy sheet are added. It shows the copy sheet for copy
 * events, gates user actions behind pro and decides when an interstitial follows.
 */
abstract class BaseActivity : AppCompatActivity() {

  /**
   * A CoordinatorLayout: CopySummaryView adds its overlay here and reads the overlay's
   * CoordinatorLayout.LayoutParams.
   */
  lateinit var rootLayout: ViewGroup
    private set
  private lateinit var contentLayout: ViewGroup
  private var titleView: TextView? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Delivered only while this screen is started, and cleared once handled, so no later screen
    // shows the same copy again.
    App.instance.getTagRepository().getCopyEvent().observe(this) { onCopyEvent(it) }
  }

  override fun setContentView(layoutResID: Int) {
    super.setContentView(R.layout.activity_base)
    rootLayout = findViewById(R.id.main_base_root)
    contentLayout = findViewById(R.id.main_base_content)
    titleView = findViewById<TextView>(R.id.main_toolbar_title).apply {
      gravity = if (getToolbarMode() == ToolbarMode.TITLE_CENTERED) Gravity.CENTER
      else Gravity.START or Gravity.CENTER_VERTICAL
      text = this@BaseActivity.title
    }
    layoutInflater.inflate(layoutResID, contentLayout, true)
  }

  override fun onTitleChanged(title: CharSequence?, color: Int) {
    super.onTitleChanged(title, color)
    titleView?.text = title
  }

  /**
   * The area under the toolbar that holds the screen's layout.
   */
  fun getContentLayout(): View = contentLayout

  open fun getToolbarMode(): ToolbarMode = ToolbarMode.TITLE

  fun showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
  }

  fun showMessage(resId: Int) {
    showMessage(getString(resId))
  }

  fun showMessage(msg: String) {
    if (isFinishing) return
    AlertDialog.Builder(this)
      .setMessage(msg)
      .setPositiveButton(android.R.string.ok, null)
      .show()
  }

  /**
   * Pro users and free actions pass. Anything else opens the pro screen and is refused.
   */
  fun canDoAction(action: EUserActions): Boolean {
    if (BillingManager.isPro() || action.isFree()) return true
    BillingManager.showProScreen(this, action)
    return false
  }

  /**
   * Never for pro users; otherwise with the configured ad chance.
   */
  fun shouldShowAd(): Boolean = !BillingManager.isPro() && Math.random() < AdConfig.adChance.value()

  /**
   * Called when an interstitial closes.
   */
  open fun onAdDismissed() {
  }

  /**
   * Shows the copy sheet with the first limit tags. For a user who is not pro, those tags count
   * against the free tags.
   */
  private fun onCopyEvent(event: Pair<ViewTagCollectionData, Int>?) {
    if (event == null) return
    App.instance.getTagRepository().getCopyEvent().value = null
    val (data, limit) = event
    val tags = data.list.take(limit).map { it.tagWithoutDiaz }
    if (!BillingManager.isPro()) DisplayUtils.addFreeTagsUsed(tags.size)
    CopySummaryView.show(this, tags)
  }
}
