/*
 * Shows a list of hashtags received as JSON in the intent, fills each row with comment, like and
 * post counts from the database, and lets the user sort the rows by tag length or by one of those
 * counts. onCreate builds the adapter in input order and starts observing tag stats and pro state.
 * Each stats emission is merged into the adapter elements, and the list is re-sorted with the
 * current sortType and sortOrder. The copy button posts the checked tags, with a tag limit, to the
 * tag repository. onPostCreate either shows an interstitial and leaves the ad request to
 * onAdDismissed, or requests an ad at once.
 */
package lanrozo.app.activities.taganalyze

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.TagAnalyzeContentAdapter
import lanrozo.app.adapters.TagAnalyzeContentAdapterElement
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.TagStats
import lanrozo.app.billing.BillingManager
import lanrozo.app.customview.ProRequiredSummaryView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.SortOrder
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.algorithm.TagAnalyzeRunner
import lanrozo.app.util.AdConfig
import lanrozo.app.util.AppConfig
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.extensions.normalizeTag
import kotlinx.coroutines.launch

class TagAnalyzeActivity : BaseActivity() {

    override fun getToolbarMode(): ToolbarMode {
        return ToolbarMode.TITLE
    }

    override fun onAdDismissed() {
        super.onAdDismissed()
        // adPending is set only when onPostCreate showed an interstitial, and it is cleared before
        // the request so that a later dismissal does not request another ad.
        if (adPending) {
            adPending = false
            App.instance.requestAd(this)
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private lateinit var mAdapter: TagAnalyzeContentAdapter
    private lateinit var input: TagAnalyzeActivityInput
    private lateinit var letterSort : MaterialButton
    private lateinit var commentSort : MaterialButton
    private lateinit var likeSort : MaterialButton
    private lateinit var postSort : MaterialButton
    private lateinit var btCopy : ImageButton
    private lateinit var proRequiredView : ProRequiredSummaryView
    /**
     * Sort state: sortOrder starts as null, and compareElements treats null the same as DEFAULT,
     * so rows start in input order.
     */
    private var sortType: EAnalyzeSortType = EAnalyzeSortType.DEFAULT
    private var sortOrder: SortOrder? = null
    private var adPending : Boolean = false

    // A value of -1 means no data and is always sorted last; two such values are equal.
    fun compareLong(a: Long, b: Long, sortOrder: SortOrder): Int {
        // With TOP_BOTTOM, a=5 and b=3 give 1 * -1 = -1, so 5 comes first (descending); BOTTOM_TOP
        // keeps ascending order.
        if (a == -1L) return if (b == -1L) 0 else 1
        if (b == -1L) return -1
        return a.compareTo(b) * if (sortOrder == SortOrder.TOP_BOTTOM) -1 else 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_analyze)
        recyclerView = findViewById(R.id.recyclerView)
        letterSort = findViewById(R.id.letters)
        commentSort = findViewById(R.id.comments)
        likeSort = findViewById(R.id.likes)
        postSort = findViewById(R.id.posts)
        proRequiredView = findViewById(R.id.pro_required)

        // The copy button sits in the toolbar and stays hidden until onTagsLoaded first receives
        // stats.
        btCopy = findViewById<ViewGroup>(R.id.toolbar).findViewById<ImageButton>(R.id.copy)
        btCopy.visibility = View.GONE

        recyclerView.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager

        // Parsing, adapter setup and all observers and listeners share one try, so a failure at
        // any step skips the rest; updateProRequiredView runs after it either way.
        try {
            input = JsonUtils.gson.fromJson(intent.extras?.getString("input"), TagAnalyzeActivityInput::class.java)
            // Each element keeps its position in input.tags as index, which DEFAULT sorting
            // restores. Tags are normalized so they match TagStats.tag in applyTagStats.
            var list = input.tags.mapIndexed { index, tag ->
                TagAnalyzeContentAdapterElement(index, tag.normalizeTag())
            }

            mAdapter = TagAnalyzeContentAdapter(this, list, true)
            recyclerView.adapter = mAdapter

            // The query uses the same normalized tags. The observer runs on every emission, and
            // each one re-applies stats and re-sorts.
            App.instance.database.tagAnalysisDao().getTagStats(input.tags.map { it.normalizeTag() }).observe(this) { onTagsLoaded(it) }

            letterSort.setOnClickListener(sortClickListener)
            commentSort.setOnClickListener(sortClickListener)
            likeSort.setOnClickListener(sortClickListener)
            postSort.setOnClickListener(sortClickListener)
            btCopy.setOnClickListener { onCopyClicked(it) }
            App.instance.getProState().observe(this) { onProStateChanged(it) }
        } catch (_: Throwable) {
        }
        updateProRequiredView()
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setTitle(getString(R.string.analyze))

        var chance = AdConfig.adChance
        // A chance at or below 0.0001 counts as zero. With 0.3, about 30% of opens show the
        // interstitial and postpone the ad request until it is dismissed.
        if (chance.value() > 0.0001) {
            if (Math.random() < chance.value()) {
                App.instance.showInterstitial(this)
                adPending = true
            } else {
                App.instance.requestAd(this)
            }
        } else {
            App.instance.requestAd(this)
        }
    }

    private fun onTagsLoaded(tags : List<TagStats>) {
        // Stats are written into the existing elements before sorting, so the sort already uses
        // the new counts.
        applyTagStats(mAdapter.elements, tags)

        mAdapter.elements = sortElements(mAdapter.elements, sortType, sortOrder)
        mAdapter.notifyDataSetChanged()
        btCopy.visibility = View.VISIBLE
    }

    private fun onCopyClicked(view: View) {
        if (canDoAction(EUserActions.COPY_ANALYZE)) {
            var data = ViewTagCollectionData(
                input.title,
                mAdapter.getCheckedTags().map { ViewTagData(it) }.toMutableList(),
                currentPlace = ETagPlace.ANALYZE,
                originalTagString = input.originalTagString,
                source = input.source,
            )
            // Pro users, or a free ANALYZE action, get no practical limit; everyone else gets the
            // configured free tag limit.
            var limit = when (
                BillingManager.isPro() || EUserActions.ANALYZE.isFree()
            ) {
                true -> Int.MAX_VALUE
                false -> AppConfig.getFreeTagLimit()
            }
            App.instance.getTagRepository().getCopyEvent().postValue(Pair(data, limit))
        }
    }

    private fun onProStateChanged(isPro : Boolean) {
        mAdapter.notifyDataSetChanged()
        updateProRequiredView()
        // TagAnalyzeRunner runs again on every pro-state emission. Blur is turned off only after
        // run() returns.
        lifecycleScope.launch {
            TagAnalyzeRunner(input.tags.map { it.normalizeTag() }).run()
            mAdapter.setBlurEnabled(false)
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun updateSortIcons() {
        letterSort.icon = getDrawable(R.drawable.sort_none)
        commentSort.icon = getDrawable(R.drawable.sort_none)
        likeSort.icon = getDrawable(R.drawable.sort_none)
        postSort.icon = getDrawable(R.drawable.sort_none)
        // The when picks the button of the active column, or null for DEFAULT; through the safe
        // call, null leaves all four icons at sort_none.
        when (sortType) {
            EAnalyzeSortType.DEFAULT -> null
            EAnalyzeSortType.LETTER -> letterSort
            EAnalyzeSortType.COMMENT -> commentSort
            EAnalyzeSortType.LIKE -> likeSort
            EAnalyzeSortType.POST -> postSort
        }?.icon = getDrawable(
            when (sortOrder) {
                SortOrder.TOP_BOTTOM -> R.drawable.sort_up_down
                SortOrder.BOTTOM_TOP -> R.drawable.sort_down_up
                else -> R.drawable.sort_none
            }
        )
    }

    private fun updateProRequiredView() {
        proRequiredView.visibility = if (BillingManager.isPro()) View.GONE else View.VISIBLE
    }

    private fun sortElements(
        elements: List<TagAnalyzeContentAdapterElement>,
        sortType: EAnalyzeSortType,
        sortOrder: SortOrder?
    ) : List<TagAnalyzeContentAdapterElement> {
        // sortedWith returns a new stable-sorted list, so elements that compare equal keep their
        // current relative order.
        return elements.sortedWith { t1, t2 -> compareElements(sortOrder, sortType, t2, t1) }
    }

    private fun compareElements(
        sortOrder: SortOrder?,
        sortType: EAnalyzeSortType,
        t2: TagAnalyzeContentAdapterElement,
        t1: TagAnalyzeContentAdapterElement
    ): Int {
        // Because this check returns early, the when below only has to order by tag length or by a
        // count.
        if (sortOrder == null || sortType == EAnalyzeSortType.DEFAULT) return t1.index.compareTo(t2.index)
        return when (sortType) {
            EAnalyzeSortType.DEFAULT -> {
                t1.index.compareTo(t2.index)
            }
            EAnalyzeSortType.LETTER -> {
                when {
                    // Masked elements go last regardless of direction; two masked ones are equal.
                    t1.isMasked -> if (t2.isMasked) 0 else 1
                    t2.isMasked -> -1
                    else -> t1.tagLength.compareTo(t2.tagLength) * if (sortOrder == SortOrder.TOP_BOTTOM) -1 else 1
                }
            }
            EAnalyzeSortType.COMMENT -> compareLong(t1.comments, t2.comments, sortOrder)
            EAnalyzeSortType.LIKE -> compareLong(t1.likes, t2.likes, sortOrder)
            EAnalyzeSortType.POST -> compareLong(t1.postCount, t2.postCount, sortOrder)
        }
    }

    private fun onSortButtonClicked(view: View) {
        if (!canDoAction(EUserActions.ANALYZE_SORT)) return
        val targetSortType = when (view) {
            letterSort -> EAnalyzeSortType.LETTER
            commentSort -> EAnalyzeSortType.COMMENT
            likeSort -> EAnalyzeSortType.LIKE
            postSort -> EAnalyzeSortType.POST
            else -> EAnalyzeSortType.DEFAULT
        }
        if (targetSortType == sortType) {
            if (sortOrder == SortOrder.BOTTOM_TOP) sortType = EAnalyzeSortType.DEFAULT
            else if (sortOrder == SortOrder.TOP_BOTTOM) {
                sortOrder = SortOrder.BOTTOM_TOP
            }
        } else {
            sortOrder = SortOrder.TOP_BOTTOM
            sortType = targetSortType
        }
        updateSortIcons()

        // The already sorted list is re-sorted; DEFAULT falls back on index, so it restores input
        // order after any number of earlier sorts.
        mAdapter.elements = sortElements(mAdapter.elements, sortType, sortOrder)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * As a property initializer, this runs at construction, before onCreate attaches it to the
     * buttons.
     */
    private val sortClickListener = View.OnClickListener { onSortButtonClicked(it) }

    private fun applyTagStats(containers: List<TagAnalyzeContentAdapterElement>, stats : List<TagStats>) {
        for (stat in stats) {
            // Every element with a matching tag is updated, so duplicate tags in the input get the
            // same counts. Elements with no matching stat keep their earlier values.
            containers.filter { it.tag == stat.tag }.forEach {
                it.comments = stat.comments
                it.likes = stat.likes
                it.postCount = stat.postCount
            }
        }
    }
}
