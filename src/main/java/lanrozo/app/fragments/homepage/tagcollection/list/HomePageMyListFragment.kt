/*
 * Shows the user's list-type tag sets in a paged RecyclerView and reloads whenever the activity's
 * shared filter changes. initViews binds the views and wires the add button and the upgrade
 * prompt. It then observes the pro state and the filter, and finishes with an unfiltered load.
 * loadPagedList replaces the LiveData source on every call and detaches the previous one, so only
 * the newest query feeds the adapter. Each delivered page sets the visibility of the empty-state
 * views from the list size and the pro status.
 */
package lanrozo.app.fragments.homepage.tagcollection.list

import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditActivity
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditInput
import lanrozo.app.activities.tagview.EAdvanceViewType
import lanrozo.app.adapters.TagListAdapter
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSet
import lanrozo.app.billing.BillingManager
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.viewmodel.CheckerViewModel

class HomePageMyListFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_my_list
    }

    override fun getRefreshDelay(): Long {
        return 1000
    }

    /**
     * activityViewModels scopes this view model to the host activity, so the filter it exposes is
     * shared with other fragments of the same activity.
     */
    private val viewModel: CheckerViewModel by activityViewModels()

    private lateinit var recyclerView : RecyclerView
    private lateinit var mLayoutManager : RecyclerView.LayoutManager
    private lateinit var mAdapter : TagListAdapter
    private lateinit var ly_nodata : LinearLayout
    private lateinit var tv_nodata_upgrade_to_pro : TextView
    private lateinit var addTag : Button
    /**
     * Holds the last applied filter after trimming and normalizeTag; an empty value means no
     * filtering.
     */
    private var filter = ""


    private lateinit var pagedListLive: LiveData<PagedList<TagSet>>

    private fun loadPagedList(filter: String = "") {
        showLoading()

        val dataSourceFactory = App.instance.database.tagSetDao().getTagSetsPaged(ETagSetType.LIST, filter)
        // Without removing the old observer, results from an earlier query could still arrive and
        // overwrite the list for the current filter.
        if (this::pagedListLive.isInitialized) {
            pagedListLive.removeObservers(this)
        }
        pagedListLive = LivePagedListBuilder<Int, TagSet>(dataSourceFactory, getPageSize()).build()
        pagedListLive.observe(this, Observer<PagedList<TagSet>> { pagedList ->
            App.instance.appExecutors.mainThread().execute {
                // The work runs later through the main-thread executor, so the fragment may
                // already be detached; isAdded guards every view access below.
                if (isAdded) {
                    onDataLoaded(true)
                    mAdapter.setFilter(filter)
                    mAdapter.submitList(pagedList)

                    if (isAdded) {
                        // The scroll to the top waits 200 ms instead of running straight after
                        // submitList, so each new result set is shown from its first item.
                        recyclerView.postDelayed({
                            recyclerView.scrollToPosition(0)
                        }, 200)
                    }

                    if (pagedList.size == 0) {
                        ly_nodata.visibility = View.VISIBLE
                    } else {
                        ly_nodata.visibility = View.GONE
                    }

                    // The upgrade prompt appears only when the list is empty and the user is not
                    // pro; a pro user with no lists sees just the empty-state layout.
                    if (pagedList.size == 0 && !BillingManager.isPro()) {
                        tv_nodata_upgrade_to_pro.visibility = View.VISIBLE
                    } else {
                        tv_nodata_upgrade_to_pro.visibility = View.GONE
                    }
                }
            }
        })

    }

    override fun initViews() {

        recyclerView = findView(R.id.recyclerView) as RecyclerView
        ly_nodata = findView(R.id.ly_nodata) as LinearLayout
        addTag = findView(R.id.add_tag) as Button
        tv_nodata_upgrade_to_pro = findView(R.id.tv_nodata_upgrade_to_pro) as TextView
        // The two-argument fromHtml exists from API 24 (N); older devices use the single-argument
        // form.
        tv_nodata_upgrade_to_pro.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(requireBaseActivity().getString(
            R.string.upgrade_to_pro_my_list), Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(requireBaseActivity().getString(
            R.string.upgrade_to_pro_my_list))

        tv_nodata_upgrade_to_pro.setOnClickListener {
            BillingManager.showProScreen(requireBaseActivity(), null)
        }

        addTag.setOnClickListener {
            requireBaseActivity().startActivity(Intent(requireBaseActivity(), AdvancedTagGenerateEditActivity::class.java).apply {
                // Opens the editor in CREATE mode with a blank user-created LIST tag set, passed
                // as JSON under the "input" extra.
                putExtra("input", JsonUtils.gson.toJson(AdvancedTagGenerateEditInput("", EAdvanceViewType.CREATE,
                    TagSet("", ETagSetSource.USER_CREATED, ETagSetType.LIST))))
            })
        }

        mLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = mLayoutManager

        mAdapter = TagListAdapter(requireBaseActivity())
        mAdapter.setHasStableIds(true)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mAdapter

        App.instance.getProState().observe(this, Observer<Boolean> {
            // Re-checks the prompt whenever the pro state changes, using the adapter's current
            // count, so the prompt hides after an upgrade without reloading the list.
            if (mAdapter.itemCount == 0 && !BillingManager.isPro()) {
                tv_nodata_upgrade_to_pro.visibility = View.VISIBLE
            } else {
                tv_nodata_upgrade_to_pro.visibility = View.GONE
            }
        })

        viewModel.getFilter().observe(this, Observer<String> { filter ->
            if (filter.trim() != this.filter.trim()) {
                this.filter = filter.trim().normalizeTag()
                loadPagedList(this.filter)
            }
        })


        // The first load runs with an empty filter, so every list tag set is shown until a filter
        // value arrives.
        loadPagedList()

    }
}
