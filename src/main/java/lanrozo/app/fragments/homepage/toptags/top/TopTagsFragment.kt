/*
 * Shows the top hashtags cached in the local database by watching two cache entries: the tag rows,
 * each a JSON TopTagsModel, and the time of their last update. The spinner shown in initViews
 * hides on the first tag emission. The posts button cycles the adapter between server order and
 * post-count order in both directions, and swaps its icon to match.
 */
package lanrozo.app.fragments.homepage.toptags.top

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.adapters.ETopTagsSortType
import lanrozo.app.adapters.TopTagsAdapter
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.enums.SortOrder
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.models.TopTagsModel
import lanrozo.app.util.JsonUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Top tab: the top hashtags saved at app start, in server order or sorted by post count, with the
 * time of the last update.
 */
class TopTagsFragment : BaseFragment() {

  private lateinit var recyclerView: RecyclerView
  private lateinit var adapter: TopTagsAdapter
  private lateinit var lyNoData: LinearLayout
  private lateinit var postSortButton: MaterialButton
  private lateinit var tvLastUpdate: TextView

  override fun getLayoutId(): Int = R.layout.fragment_top_tags

  override fun initViews() {
    recyclerView = findView(R.id.recyclerView) as RecyclerView
    lyNoData = findView(R.id.ly_nodata) as LinearLayout
    postSortButton = findView(R.id.posts) as MaterialButton
    tvLastUpdate = findView(R.id.tv_last_update) as TextView
    recyclerView.layoutManager = LinearLayoutManager(context)
    adapter = TopTagsAdapter(requireBaseActivity())
    recyclerView.setHasFixedSize(true)
    recyclerView.adapter = adapter
    postSortButton.setOnClickListener { onSortButtonClick() }

    showLoading()
    val dao = App.instance.database.dataCacheDao()
    dao.getCacheLiveData(DataCacheEntityTypeRM.TOP_TAGS).observe(this) { list -> bindTags(list) }
    dao.getCacheLiveData(DataCacheEntityTypeRM.TOP_TAGS_UPDATE_TIME).observe(this) { list -> updateLastUpdateText(list) }
  }

  /**
   * Every row's value is one JSON-encoded TopTagsModel; rows come in server order.
   */
  private fun bindTags(list: List<DataCacheEntity>) {
    onDataLoaded(true)
    // Each row decodes on its own; the spinner hides even for an empty list.
    adapter.setData(list.map { JsonUtils.gson.fromJson(it.value, TopTagsModel::class.java) })
    lyNoData.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
  }

  /**
   * Same text as the trending tab: a date for updates older than a day, else whole hours (at
   * least 1).
   */
  private fun updateLastUpdateText(list: List<DataCacheEntity>) {
    // Leaves the previous text when there is no update row, or when its timestamp is missing or
    // not positive.
    if (list.isEmpty()) return
    val lastUpdate = list[0].timestamp?.toLong() ?: 0L
    if (lastUpdate <= 0) return

    // The cut-off is exactly 24 hours before now: at 30 hours a yyyy/MM/dd date in the device
    // locale shows, at 23 hours the hour text.
    if (lastUpdate < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)) {
      val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
      tvLastUpdate.text = getString(R.string.last_update_days, sdf.format(Date(lastUpdate)))
    } else {
      // toHours truncates: 90 minutes gives 1 and 5 h 59 min gives 5; under an hour gives 0, which
      // is raised to 1.
      val hours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastUpdate)
      val hoursInt = if (hours < 1) 1 else hours.toInt()
      // Exactly one hour takes the singular string, and any other count the plural.
      tvLastUpdate.text = if (hoursInt == 1)
        getString(R.string.last_update_hour, hoursInt)
      else
        getString(R.string.last_update_hours, hoursInt)
    }
  }

  /**
   * Each tap cycles the post column: most posts first, fewest first, then server order again.
   */
  private fun onSortButtonClick() {
    // Returning to server order changes only sortType; sortOrder stays BOTTOM_TOP, and the next
    // tap's first branch resets it to TOP_BOTTOM.
    if (adapter.sortType != ETopTagsSortType.POST) {
      adapter.applySortType(ETopTagsSortType.POST)
      adapter.applySortOrder(SortOrder.TOP_BOTTOM)
    } else if (adapter.sortOrder == SortOrder.TOP_BOTTOM) {
      adapter.applySortOrder(SortOrder.BOTTOM_TOP)
    } else {
      adapter.applySortType(ETopTagsSortType.DEFAULT)
    }

    // sortType is checked first, so after the return to server order the leftover BOTTOM_TOP still
    // yields the neutral icon.
    val iconRes = when {
      adapter.sortType == ETopTagsSortType.DEFAULT -> R.drawable.sort_none
      adapter.sortOrder == SortOrder.TOP_BOTTOM -> R.drawable.sort_up_down
      else -> R.drawable.sort_down_up
    }
    postSortButton.icon = ContextCompat.getDrawable(requireContext(), iconRes)
    // Redraws every row once the new sort is applied.
    adapter.notifyDataSetChanged()
  }
}
