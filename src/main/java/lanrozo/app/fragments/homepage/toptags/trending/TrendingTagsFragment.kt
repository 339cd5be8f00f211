/*
 * Shows trending tags read from a cached database table, with three sort buttons and a label
 * telling when that cache was last updated. initViews wires the views and starts three observers:
 * the TRENDING_TAGS cache, the update-time cache and a global notifyLiveData signal. Each tag
 * emission is parsed from JSON on the disk IO executor and handed to the adapter on the main
 * thread. The sort state lives in the adapter as sortType and sortOrder; button clicks change it,
 * redraw the icons and refresh the list.
 */
package lanrozo.app.fragments.homepage.toptags.trending

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.adapters.ETrendingTagsSortType
import lanrozo.app.adapters.TrendingTagsAdapter
import lanrozo.app.appdata.room.tables.DataCacheEntity
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.enums.SortOrder
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.models.TrendingTagsModel
import lanrozo.app.util.JsonUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class TrendingTagsFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var adapter: TrendingTagsAdapter
    private lateinit var lyNoData: LinearLayout

    /**
     * Holds the most recently observed TRENDING_TAGS LiveData, replaced on each
     * observeTrendingTags call.
     */
    private var trendingTagsLive: LiveData<List<DataCacheEntity>>? = null
    private lateinit var postSortButton: MaterialButton
    private lateinit var dailySortButton: MaterialButton
    private lateinit var weeklySortButton: MaterialButton
    private lateinit var tvLastUpdate: TextView

    /**
     * One listener serves all three sort buttons; onSortButtonClick tells them apart by comparing
     * the clicked view with each button field.
     */
    private val onSortClickListener = View.OnClickListener { v -> onSortButtonClick(v) }

    override fun getLayoutId(): Int =
        R.layout.fragment_trending_tags_content

    override fun getRefreshDelay(): Long =
        450L

    override fun initViews() {
        recyclerView = findView(R.id.recyclerView) as RecyclerView
        lyNoData = findView(R.id.ly_nodata) as LinearLayout
        postSortButton = findView(R.id.posts) as MaterialButton
        dailySortButton = findView(R.id.dayChange) as MaterialButton
        weeklySortButton = findView(R.id.weekChange) as MaterialButton
        tvLastUpdate = findView(R.id.tv_last_update) as TextView
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        adapter = TrendingTagsAdapter(requireBaseActivity())
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        observeTrendingTags()
        // Any emission redraws every row; the Boolean carried by notifyLiveData is ignored.
        App.instance.notifyLiveData.observe(this) { b -> notifyAdapterChanged(b) }

        postSortButton.setOnClickListener(onSortClickListener)
        weeklySortButton.setOnClickListener(onSortClickListener)
        dailySortButton.setOnClickListener(onSortClickListener)
        App.instance.database.dataCacheDao()
            .getCacheLiveData(DataCacheEntityTypeRM.TREND_TAGS_UPDATE_TIME)
            .observe(this) { list -> updateLastUpdateText(list) }
    }

    private fun notifyAdapterChanged(b: Boolean?) {
        adapter.notifyDataSetChanged()
    }

    /**
     * Reads only the first cached row and leaves the label as it is when the list is empty.
     */
    private fun updateLastUpdateText(list: List<DataCacheEntity>) {
        if (list.isEmpty()) return
        // timestamp holds the update time in epoch millis as text. A null value becomes 0, and the
        // method then returns without touching the label.
        val lastUpdate = list[0].timestamp?.toLong() ?: 0L
        if (lastUpdate <= 0) return

        // Updates older than exactly 24 hours show a calendar date; newer ones show an hour count.
        val oneDayAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
        if (lastUpdate < oneDayAgo) {
            val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            tvLastUpdate.text = getString(R.string.last_update_days, sdf.format(Date(lastUpdate)))
        } else {
            val diff = System.currentTimeMillis() - lastUpdate
            val hours = TimeUnit.MILLISECONDS.toHours(diff)
            // Hours are rounded down with a floor of 1: 30 minutes gives 0 hours and becomes 1, 90
            // minutes gives 1, and 5 h 59 min gives 5, so only a value of 1 picks the singular
            // string.
            val hoursInt = if (hours < 1) 1 else hours.toInt()
            tvLastUpdate.text = if (hoursInt == 1)
                getString(R.string.last_update_hour, hoursInt)
            else
                getString(R.string.last_update_hours, hoursInt)
        }
    }

    private fun updateSortIcons() {
        // All three icons are reset first, so only the active button shows a direction; with
        // DEFAULT every button keeps sort_none.
        postSortButton.icon = ContextCompat.getDrawable(context ?: App.instance, R.drawable.sort_none)
        dailySortButton.icon = ContextCompat.getDrawable(context ?: App.instance, R.drawable.sort_none)
        weeklySortButton.icon = ContextCompat.getDrawable(context ?: App.instance, R.drawable.sort_none)

        val activeButton = when (adapter.sortType) {
            ETrendingTagsSortType.WEEKLY -> weeklySortButton
            ETrendingTagsSortType.DAILY -> dailySortButton
            ETrendingTagsSortType.POST -> postSortButton
            ETrendingTagsSortType.DEFAULT -> null
        }

        activeButton?.let {
            val ctx = context ?: App.instance
            val iconRes = when (adapter.sortOrder) {
                SortOrder.TOP_BOTTOM -> R.drawable.sort_up_down
                SortOrder.BOTTOM_TOP -> R.drawable.sort_down_up
                else -> R.drawable.sort_none
            }
            it.icon = ContextCompat.getDrawable(ctx, iconRes)
        }
    }

    private fun observeTrendingTags() {
        showLoading()
        val liveData = App.instance.database.dataCacheDao().getCacheLiveData(DataCacheEntityTypeRM.TRENDING_TAGS)
        trendingTagsLive?.removeObservers(requireBaseActivity())
        trendingTagsLive = liveData

        // The observer is tied to this fragment's lifecycle, and the JSON parsing is moved off the
        // main thread.
        liveData.observe(this) { list ->
            App.instance.appExecutors.getDiskIO().execute { bindTagsToAdapter(list) }
        }
    }

    /**
     * Parses each entity's value as a TrendingTagsModel JSON object, keeping the list order.
     */
    private fun bindTagsToAdapter(list: List<DataCacheEntity>) {
        val result = ArrayList<TrendingTagsModel>(list.size)
        for (entity in list) {
            val item = JsonUtils.gson.fromJson(entity.value, TrendingTagsModel::class.java)
            result.add(item)
        }

        // Parsing stays on the disk IO thread; the views are updated on the main thread.
        App.instance.appExecutors.mainThread().execute {
            // The fragment may have been detached while parsing ran, so views are not touched in
            // that case.
            if (!isAdded) return@execute

            onDataLoaded(true)

            // Data is set even for an empty list, which clears the adapter; the no-data layout is
            // only hidden here, never shown again.
            adapter.setData(result)
            if (!isRemoving) {
                // The scroll is posted 200 ms later so it runs after the adapter has applied the
                // new data.
                recyclerView.postDelayed({ scrollToTop() }, 200)
            }

            if (list.isNotEmpty()) {
                onDataLoaded(true)
                lyNoData.visibility = View.GONE
            }
        }
    }

    private fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    /**
     * Cycles the sort state per button: a first click sorts TOP_BOTTOM, a second click on the same
     * button switches to BOTTOM_TOP, and a third resets the type to DEFAULT. For example, daily,
     * daily, daily gives DAILY/TOP_BOTTOM, then DAILY/BOTTOM_TOP, then DEFAULT.
     */
    private fun onSortButtonClick(v: View) {
        val sortType = when {
            v == dailySortButton -> ETrendingTagsSortType.DAILY
            v == weeklySortButton -> ETrendingTagsSortType.WEEKLY
            v == postSortButton -> ETrendingTagsSortType.POST
            else -> ETrendingTagsSortType.DEFAULT
        }

        if (sortType == adapter.sortType) {
            when (adapter.sortOrder) {
                // The order stays BOTTOM_TOP here; the next click on any button sets TOP_BOTTOM
                // again through the else branch.
                SortOrder.BOTTOM_TOP -> adapter.sortType = ETrendingTagsSortType.DEFAULT
                SortOrder.TOP_BOTTOM -> adapter.sortOrder = SortOrder.BOTTOM_TOP
                else -> {}
            }
        } else {
            adapter.sortType = sortType
            adapter.sortOrder = SortOrder.TOP_BOTTOM
        }

        updateSortIcons()
        // Icons are updated before the refresh so both reflect the same adapter state.
        adapter.notifyDataSetChanged()
    }
}
