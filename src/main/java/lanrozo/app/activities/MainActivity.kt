/*
 * Every edit of the keyword field passes the raw text to the shared view model as the list filter,
 * while Find and Advanced both take the normalized keyword and stop with a message when it is
 * empty. Find runs TagFindRunner on the IO dispatcher, then opens the result screen with the found
 * set and its collections serialized by JsonUtils.gson into the "input" extra. Advanced opens the
 * editor in ADVANCE_CREATE mode with no TagSet. The tab bar maps each position either to a new
 * fragment in the container or, for the last title, to the settings view.
 */
package lanrozo.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.activity.viewModels
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import hashtagmanager.app.R
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditActivity
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditInput
import lanrozo.app.activities.tagview.EAdvanceViewType
import lanrozo.app.activities.tagview.TagsResultViewActivity
import lanrozo.app.activities.tagview.TagsResultViewActivityInput
import lanrozo.app.algorithm.TagFindRunner
import lanrozo.app.fragments.homepage.HomeCheckerFragment
import lanrozo.app.fragments.homepage.history.HistoryFragment
import lanrozo.app.fragments.homepage.tagcollection.list.HomePageMyListFragment
import lanrozo.app.fragments.homepage.toptags.top.TopTagsFragment
import lanrozo.app.fragments.homepage.toptags.trending.TrendingTagsFragment
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.viewmodel.CheckerViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Launcher: a keyword with Find (hashtags for it, shown in TagsResultViewActivity) and Advanced
 * (the editor, starting from it), and the home tabs over one container. The keyword also filters
 * the list tabs.
 */
class MainActivity : BaseActivity() {

  /**
   * Scoped to this activity by viewModels(), so it lives across configuration changes; setFilter
   * on it is the only path shown by which keyword edits reach the tabs.
   */
  private val viewModel: CheckerViewModel by viewModels()

  private lateinit var keywordText: EditText
  private lateinit var findButton: Button
  private lateinit var tabContainer: View
  private lateinit var settingsView: View

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    keywordText = findViewById(R.id.main_keyword)
    findButton = findViewById(R.id.main_find)
    tabContainer = findViewById(R.id.main_tab_container)
    settingsView = findViewById(R.id.main_settings)

    // The raw text goes to the filter, not keyword(), and on every change, so clearing the field
    // sends an empty filter.
    keywordText.doAfterTextChanged { viewModel.setFilter(keywordText.text.toString()) }
    findButton.setOnClickListener { onFindClicked() }
    findViewById<View>(R.id.main_advanced).setOnClickListener { onAdvancedClicked() }

    val tabs = findViewById<TabLayout>(R.id.main_tabs)
    // Registered before any tab is added; otherwise the automatic selection of the first tab would
    // fire with no listener and the container would stay empty.
    tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      // Only a new selection rebuilds the tab, so each switch creates a fresh fragment instance,
      // while tapping the current tab does nothing.
      override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
      override fun onTabUnselected(tab: TabLayout.Tab) {}
      override fun onTabReselected(tab: TabLayout.Tab) {}
    })
    // The first tab added is selected, which shows it.
    TAB_TITLES.forEach { tabs.addTab(tabs.newTab().setText(it)) }
  }

  /**
   * Settings is a view of this layout; every other tab is a fragment in the container.
   */
  private fun showTab(position: Int) {
    // TAB_TITLES has six entries, so lastIndex is 5 and only position 5 shows settings and hides
    // the container.
    val settings = position == TAB_TITLES.lastIndex
    settingsView.visibility = if (settings) View.VISIBLE else View.GONE
    tabContainer.visibility = if (settings) View.GONE else View.VISIBLE
    // Positions 0 to 4 follow the order of TAB_TITLES; settings reaches else and returns before
    // any transaction, so the last fragment stays, hidden, in the container.
    val fragment = when (position) {
      0 -> HomePageMyListFragment()
      1 -> HistoryFragment()
      2 -> TopTagsFragment()
      3 -> TrendingTagsFragment()
      4 -> HomeCheckerFragment()
      else -> return
    }
    supportFragmentManager.beginTransaction().replace(R.id.main_tab_container, fragment).commit()
  }

  /**
   * Both buttons use this form, so a keyword that normalizes to an empty string counts as missing.
   */
  private fun keyword(): String = keywordText.text.toString().normalizeTag()

  /**
   * Finds hashtags for the keyword off the main thread (the runner saves them to history) and
   * shows them with the related collections the find returned.
   */
  private fun onFindClicked() {
    val keyword = keyword()
    if (keyword.isEmpty()) {
      showMessage(R.string.main_enter_keyword)
      return
    }
    // Disabled for the whole search so a second tap cannot start a parallel run; it is enabled
    // again before the null check, so it also comes back after a failure.
    findButton.isEnabled = false
    // lifecycleScope cancels this coroutine when the activity is destroyed, so no result screen is
    // started from a finished activity.
    lifecycleScope.launch {
      val result = withContext(Dispatchers.IO) { TagFindRunner(keyword).run() }
      findButton.isEnabled = true
      if (result == null) {
        showMessage(R.string.main_find_failed)
        return@launch
      }
      // Handing over the collections the find returned lets the result screen skip its own server
      // call, which it makes only when this list is null.
      val input = TagsResultViewActivityInput(result.tagEntity, result.tagCollections)
      startActivity(
        Intent(this@MainActivity, TagsResultViewActivity::class.java)
          .putExtra("input", JsonUtils.gson.toJson(input))
      )
    }
  }

  private fun onAdvancedClicked() {
    val keyword = keyword()
    if (keyword.isEmpty()) {
      showMessage(R.string.main_enter_keyword)
      return
    }
    // ADVANCE_CREATE is the type that builds from the keyword alone, so tagEntity is null and
    // currentPlace keeps its default.
    val input = AdvancedTagGenerateEditInput(keyword, EAdvanceViewType.ADVANCE_CREATE, null)
    startActivity(
      Intent(this, AdvancedTagGenerateEditActivity::class.java)
        .putExtra("input", JsonUtils.gson.toJson(input))
    )
  }

  companion object {
    /**
     * Order is load-bearing: showTab picks fragments by index 0 to 4 and treats the last entry as
     * settings, so adding or moving a title means changing showTab as well.
     */
    private val TAB_TITLES = listOf(
      R.string.main_tab_my_lists,
      R.string.main_tab_history,
      R.string.main_tab_top,
      R.string.main_tab_trending,
      R.string.main_tab_checker,
      R.string.settings
    )
  }
}
