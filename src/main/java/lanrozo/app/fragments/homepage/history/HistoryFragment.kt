/*
 * Lists the history-type tag sets from the database in pages of getPageSize() rows, narrowed by
 * the keyword that the shared CheckerViewModel holds. Each time the normalized keyword changes, a
 * new paged list is built and the old one's observers are removed. Each emitted list hides the
 * spinner, hands the keyword to the adapter and shows the no-data layout when empty.
 */
package lanrozo.app.fragments.homepage.history

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.adapters.TagHistoryAdapter
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSet
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.viewmodel.CheckerViewModel

/**
 * History tab: the found and created sets, page by page, filtered by the home keyword.
 */
class HistoryFragment : BaseFragment() {

  private val viewModel: CheckerViewModel by activityViewModels()

  private lateinit var recyclerView: RecyclerView
  private lateinit var lyNoData: LinearLayout
  private lateinit var adapter: TagHistoryAdapter
  private var pagedListLive: LiveData<PagedList<TagSet>>? = null
  private var filter = ""

  override fun getLayoutId(): Int = R.layout.fragment_history

  override fun initViews() {
    recyclerView = findView(R.id.recyclerView) as RecyclerView
    lyNoData = findView(R.id.ly_nodata) as LinearLayout
    recyclerView.layoutManager = LinearLayoutManager(context)
    adapter = TagHistoryAdapter(requireBaseActivity())
    // Stable ids must be set before the adapter is attached to the RecyclerView.
    adapter.setHasStableIds(true)
    recyclerView.adapter = adapter

    viewModel.getFilter().observe(this) { onFilterChanged(it) }
    // Loads with the empty starting filter, so the list appears even before a keyword arrives.
    loadPagedList()
  }

  private fun onFilterChanged(filter: String) {
    val normalized = filter.normalizeTag()
    // Reloads only when the normalized keyword differs from the current one, so a repeated keyword
    // causes no rebuild.
    if (normalized != this.filter) {
      this.filter = normalized
      loadPagedList()
    }
  }

  private fun loadPagedList() {
    showLoading()
    // Drops the previous list's observer first, so results for an older keyword cannot overwrite
    // the new ones.
    pagedListLive?.removeObservers(this)
    val dataSourceFactory = App.instance.database.tagSetDao().getTagSetsPaged(ETagSetType.HISTORY, filter)
    val live = LivePagedListBuilder(dataSourceFactory, getPageSize()).build()
    pagedListLive = live
    live.observe(this) { pagedList ->
      onDataLoaded(true)
      adapter.setQuery(filter)
      adapter.submitList(pagedList)
      lyNoData.visibility = if (pagedList.isEmpty()) View.VISIBLE else View.GONE
    }
  }
}
