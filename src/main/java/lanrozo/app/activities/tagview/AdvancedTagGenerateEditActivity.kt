/*
 * Lets the user build a new tag set from one seed tag, or edit an existing one, by checking tags
 * in two search result lists. The JSON "input" extra picks the mode and the seed, and the
 * TagCollectionView holds the tags being edited. A search for one tag runs two lookups at once: a
 * callback fills the containing-posts adapter and a coroutine fills the related-tags adapter. Both
 * drop their results if a newer search has started since. Checking a chip in either list adds its
 * tag to the collection, and the slider narrows both lists by post count. Saving either stores a
 * new history set and opens the result screen, or writes the edited list back to the place named
 * by the input.
 */
package lanrozo.app.activities.tagview

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.TagAdvancedAdapter
import lanrozo.app.adapters.TagAdvancedAdapterItem
import lanrozo.app.adapters.TagAutoCompleteAdapter
import lanrozo.app.appdata.room.models.TagItem
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSet
import lanrozo.app.callables.input.HashtagSetActionInput
import lanrozo.app.callables.input.HashtagSetActionType
import lanrozo.app.callables.input.TagRelatedInput
import lanrozo.app.callables.output.TagRelatedOutput
import lanrozo.app.customview.MyProgressDialog
import lanrozo.app.customview.TagChipView
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.enums.SortOrder
import lanrozo.app.enums.ToolbarMode
import lanrozo.app.callTagSearchWithCollectAndSave
import lanrozo.app.fragments.dialogs.BannedTagsDialog
import lanrozo.app.callutil.CallableServices
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.KeyboardUtils
import lanrozo.app.viewmodel.TagViewModel
import io.apptik.widget.MultiSlider
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retro.falconapi.models.output.Containers.TagResultContainer
import retrofit2.Response

/**
 * Holds the state shared by the search handlers, the slider and the save path. The nested classes
 * read it through the companion accessors.
 */
class AdvancedTagGenerateEditActivity : BaseActivity() {

    /**
     * Used only in prepareData, to observe the delete event that closes this screen.
     */
    private val viewModel: TagViewModel by viewModels()

    /**
     * Decoded from the "input" extra in prepareData. Every later read of type, tag or tagEntity
     * depends on prepareData having run first.
     */
    private lateinit var input: AdvancedTagGenerateEditInput

    private lateinit var tagCollectionView: TagCollectionView
    private lateinit var rvContaining: RecyclerView
    private lateinit var rvRelated: RecyclerView
    private lateinit var progressContaining: MyProgressDialog
    private lateinit var progressRelated: MyProgressDialog
    private lateinit var etSearch: AutoCompleteTextView
    private lateinit var ivSearch: ImageView
    private lateinit var postsBtContaining: MaterialButton
    private lateinit var postsBtRelated: MaterialButton
    private lateinit var rangeSlider: MultiSlider
    private lateinit var tvSeekStart: TextView
    private lateinit var tvSeekEnd: TextView
    private lateinit var tvCharacters: TextView
    private lateinit var btComplete: MaterialButton
    private lateinit var deleteBt: Button


    private lateinit var containingLayoutManager: RecyclerView.LayoutManager
    private lateinit var mAdapterContaining: TagAdvancedAdapter
    private lateinit var relatedLayoutManager: RecyclerView.LayoutManager
    private lateinit var mAdapterRelated: TagAdvancedAdapter
    private lateinit var tagSearchAutoCompleteAdapter: TagAutoCompleteAdapter
    /**
     * Snapshot of the set being edited, filled only when the type is not ADVANCE_CREATE.
     * hasChanges compares against it, or against a collection holding only input.tag when it is
     * null.
     */
    private var originalData: ViewTagCollectionData? = null
    /**
     * Tag of the latest search started. scheduleSearch skips a repeat of it, and both result
     * handlers discard responses for any other tag, so a slow older response can't overwrite newer
     * lists.
     */
    private var lastSearchTag: String = ""
    /**
     * Cleared before every scheduling, so only the most recently scheduled search runs.
     */
    private var searchHandler = Handler()
    /**
     * Debounces slider moves: each change cancels the pending filter and reposts it 150 ms later.
     */
    private var delayHandler = Handler()
    /**
     * Null means unsorted. The sort button cycles null, TOP_BOTTOM, BOTTOM_TOP and back to null.
     */
    private var containingSortOrder: lanrozo.app.enums.SortOrder? = null
    private var relatedSortOrder: lanrozo.app.enums.SortOrder? = null

    /**
     * Ends of the post-count filter. A thumb at either end of the slider yields exactly these
     * values, and applyRangeFilter treats them as no limit on that side.
     */
    private val minSeekValue = 1000L
    private val maxSeekValue = 100000000L
    /**
     * Current filter bounds, written by onSeekChanged and read by applyRangeFilter.
     */
    private var minPostCount = minSeekValue
    private var maxPostCount = maxSeekValue
    /**
     * The slider runs over the integers 0..10000. A thumb value divided by this gives a fraction,
     * e.g. 2500 gives 0.25, which is passed to fractionToPostCount.
     */
    private val seekSliderSteps = 10000

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advanced_tag_generate)
        // Must run before prepareData, which writes to etSearch and deleteBt.
        injectViews()

        // Decodes input. Everything below reads it.
        prepareData()

        tagSearchAutoCompleteAdapter = TagAutoCompleteAdapter(this)
        etSearch.setAdapter(tagSearchAutoCompleteAdapter)
        etSearch.setOnItemClickListener(::onSearchItemClicked)

        if (input.type != EAdvanceViewType.ADVANCE_CREATE) {
            // Any mode other than ADVANCE_CREATE needs an existing set, and the !! throws if the
            // input carries none.
            val eTag = input.tagEntity!!
            // The snapshot and the bound data are built from the same entity, but each makes its
            // own list with toMutableList. Edits in the view therefore never reach the copy that
            // hasChanges compares against.
            originalData = ViewTagCollectionData(
                eTag.title,
                eTag.tags.map { ViewTagData(it.tag) }.toMutableList(), listOf(), eTag.source, eTag.setId,
                true, originalTagString = eTag.originalTagString
            )
            tagCollectionView.bind(
                ViewTagCollectionData(
                    eTag.title,
                    eTag.tags.map { ViewTagData(it.tag) }.toMutableList(), listOf(), eTag.source, eTag.setId,
                    true, ETagPlace.EDIT, originalTagString = eTag.originalTagString
                ),
                listOf()
            )
        } else {
            // A new set starts with only the seed tag, under a random 10-character id.
            tagCollectionView.bind(
                ViewTagCollectionData(
                    input.tag, mutableListOf(ViewTagData(input.tag)), listOf(),
                    ETagSetSource.ADVANCE_CREATED, JsonUtils.randomString(10), true, ETagPlace.ADVANCE_CREATE
                ), listOf()
            )
        }

        /* selection callback */
        tagCollectionView.setOnCheckedChangedListener { tag, makeChecked ->
            if (!makeChecked) {
                // Unchecking a chip in the collection removes that tag outright, and the count is
                // refreshed.
                tagCollectionView.removeTag(tag)
                updateCharacterCount()
            }

            // Both lists derive their check marks from containsTag, so they are redrawn after any
            // change to the collection.
            mAdapterRelated.notifyDataSetChanged()
            mAdapterContaining.notifyDataSetChanged()
        }

        // Draws the initial icons. Both orders are null here, so both buttons show sort_none.
        updateSortIcons()

        postsBtContaining.setOnClickListener(::onContainingSortClicked)
        postsBtRelated.setOnClickListener(::onRelatedSortClicked)

        // --- Containing Posts RecyclerView ---
        containingLayoutManager = LinearLayoutManager(this)
        rvContaining.layoutManager = containingLayoutManager
        // Set an adapter with an empty list
        mAdapterContaining = TagAdvancedAdapter(
            this,
            listOf(),
            { tagCollectionView.containsTag(it) },
            { tagChip: TagChipView, s: String, checked: Boolean ->
                if (checked) {
                    // At the page limit a new check is undone on the chip and nothing is added, so
                    // the collection never grows past MAX_TAG_COUNT_IN_PAGE through this list.
                    if (tagCollectionView.tagList.size >= TagCollectionView.MAX_TAG_COUNT_IN_PAGE) {
                        tagChip.setChecked(false)
                        return@TagAdvancedAdapter
                    } else {
                        tagCollectionView.addTag(s)
                    }
                } else {
                    tagCollectionView.removeTag(s)
                }
                updateCharacterCount()
                // Only the other list is redrawn, because the chip that fired already shows its
                // new state.
                mAdapterRelated.notifyDataSetChanged()
            }).apply { setHasStableIds(true) }
        rvContaining.adapter = mAdapterContaining


        // --- Related Tags RecyclerView ---
        relatedLayoutManager = LinearLayoutManager(this)
        rvRelated.layoutManager = relatedLayoutManager
        // Set an adapter with an empty list
        mAdapterRelated = TagAdvancedAdapter(
            this,
            listOf(),
            { tagCollectionView.containsTag(it) },
            { tagChip: TagChipView, s: String, checked: Boolean ->
                if (checked) {
                    if (tagCollectionView.tagList.size >= TagCollectionView.MAX_TAG_COUNT_IN_PAGE) {
                        tagChip.setChecked(false)
                        return@TagAdvancedAdapter
                    } else {
                        tagCollectionView.addTag(s)
                    }

                } else {
                    tagCollectionView.removeTag(s)
                }
                updateCharacterCount()
                mAdapterContaining.notifyDataSetChanged()
            }).apply { setHasStableIds(true) }
        rvRelated.adapter = mAdapterRelated

        // Starts the first search. lastSearchTag is still empty here, so any non-blank seed tag
        // goes through.
        scheduleSearch(input.tag)
        updateCharacterCount()
        btComplete.setOnClickListener(::onSaveClicked)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        title = getString(R.string.advance_generate_title)
    }

    private fun injectViews() {
        tagCollectionView = findViewById(R.id.tag_collection)
        rvContaining = findViewById(R.id.rv_containing)
        rvRelated = findViewById(R.id.rv_related)
        etSearch = findViewById(R.id.tag_search)
        ivSearch = findViewById(R.id.search_iv)
        progressContaining = findViewById(R.id.progressBarContaining)
        progressRelated = findViewById(R.id.progressBarRelated)
        postsBtContaining = findViewById(R.id.tv_posts1)
        postsBtRelated = findViewById(R.id.tv_posts2)
        rangeSlider = findViewById(R.id.range_slider)
        tvSeekEnd = findViewById(R.id.tv_seek_end)
        tvSeekStart = findViewById(R.id.tv_seek_start)
        btComplete = findViewById(R.id.bt_complete)
        tvCharacters = findViewById(R.id.tv_character_count)
        // The delete button sits inside the toolbar layout, so it is looked up through the toolbar
        // view group.
        deleteBt = findViewById<ViewGroup>(R.id.toolbar).findViewById(R.id.tb_delete)

        /* delete button properties */
        deleteBt.visibility = View.GONE
        deleteBt.setOnClickListener(::onDeleteClicked)

        // Both labels start at the slider ends, so both use the seek_more text.
        tvSeekStart.text = getString(R.string.seek_more, JsonUtils.formatCount(minPostCount, true))
        tvSeekEnd.text = getString(R.string.seek_more, JsonUtils.formatCount(maxPostCount, true))

        // Thumb 1 is moved to the far end, so the initial range spans the whole slider. This
        // matches the starting values of minPostCount and maxPostCount.
        rangeSlider.setMax(seekSliderSteps)
        rangeSlider.setMin(0)
        rangeSlider.getThumb(1).setValue(seekSliderSteps)
        rangeSlider.setOnThumbValueChangeListener(::onSeekChanged)

    }

    private fun prepareData() {
        // The "input" extra carries this screen's arguments as JSON.
        input = JsonUtils.gson.fromJson(
            intent.extras?.getString("input"),
            AdvancedTagGenerateEditInput::class.java
        )

        etSearch.setText(input.tag)

        if (input.type == EAdvanceViewType.EDIT) {
            val eTag = input.tagEntity
            if (eTag?.type == ETagSetType.LIST) {
                /* if the tag is a list */
                deleteBt.visibility = View.VISIBLE

                // When the list is deleted the view model emits this event, and
                // onCollectionChanged then closes the screen.
                getViewModel().getDeleteEvent().observe(this, ::onCollectionChanged)
            }
        }

        ivSearch.setOnClickListener(::onSearchIconClicked)
    }


    /**
     * Thumb 0 sets the lower bound and thumb 1 the upper. At an end position the fixed bound is
     * used and the label reads seek_more; anywhere else the converted count is used and the label
     * reads seek_less. For example, thumb 1 at 10000 sets maxPostCount to 100000000.
     */
    private fun onSeekChanged(
        multiSlider: MultiSlider,
        multiSliderThumb: MultiSlider.Thumb,
        thumbIndex: Int,
        value: Int
    ) {
        if (thumbIndex == 0) {
            val postCount = if (value == 0) minSeekValue else JsonUtils.fractionToPostCount(
                value.toDouble() / seekSliderSteps
            )
            minPostCount = postCount

            if (value == 0)
                tvSeekStart.text = getString(R.string.seek_more, JsonUtils.formatCount(postCount, true))
            else
                tvSeekStart.text = getString(R.string.seek_less, JsonUtils.formatCount(postCount, true))
        } else {
            val postCount =
                if (value == seekSliderSteps) maxSeekValue else JsonUtils.fractionToPostCount(
                    value.toDouble() / seekSliderSteps
                )
            maxPostCount = postCount
            if (value == seekSliderSteps)
                tvSeekEnd.text = getString(R.string.seek_more, JsonUtils.formatCount(postCount, true))
            else
                tvSeekEnd.text = getString(R.string.seek_less, JsonUtils.formatCount(postCount, true))
        }

        // Cancels any pending filter so that a fast drag applies only its final position.
        delayHandler.removeCallbacksAndMessages(null)
        delayHandler.postDelayed({ applyRangeFilter() }, 150)
    }

    /**
     * Bounds still at the slider ends are widened to 0 and Long.MAX_VALUE. With thumb 0 at 0,
     * minPostCount is 1000 but the adapters get 0, so tags with fewer than 1000 posts still show.
     */
    private fun applyRangeFilter() {

        // The debounced runnable may fire after finish() has been called, so it does nothing once
        // the activity is finishing.
        if (!isFinishing) {

            /* containing posts recyclerview */
            mAdapterContaining.setPostCountRange(
                if (minPostCount == minSeekValue) 0 else minPostCount,
                if (maxPostCount == maxSeekValue) Long.MAX_VALUE else maxPostCount
            )

            /* related tags recyclerview */
            mAdapterRelated.setPostCountRange(
                if (minPostCount == minSeekValue) 0 else minPostCount,
                if (maxPostCount == maxSeekValue) Long.MAX_VALUE else maxPostCount
            )

        }

    }

    private fun onCollectionChanged(it: ViewTagCollectionData) {

        // Waits 200 ms before closing. finishIfAlive skips the call if the screen is already
        // finishing.
        Handler().postDelayed({ finishIfAlive() }, 200L)

    }

    private fun onSaveClicked(v: View?) {
        saveTags()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun saveTags() {

        // Create path: validates with the create flag, builds a HISTORY set from the collection,
        // saves it in the background, then opens the result screen with the set and closes this
        // one.
        if (input.type == EAdvanceViewType.ADVANCE_CREATE) {

            if (!tagCollectionView.validateInput(true, hasChanges())) {
                return
            }

            val data = tagCollectionView.tagList

            val tagItems = data.map { TagItem(it) }
            // The set's tag string is built from its tag entries.
            val csv = TagSet.toTagString(tagItems)
            val entity = TagSet(
                input.tag, ETagSetSource.ADVANCE_CREATED, ETagSetType.HISTORY, tagItems,
                csv
            )

            // Runs in GlobalScope, so the insert and the remote call continue after finish()
            // below.
            GlobalScope.launch {
                SaveToHistoryCoroutine(entity, this@AdvancedTagGenerateEditActivity)()
            }

            /* result view activity */
            val resultIntent = Intent(this, TagsResultViewActivity::class.java)
            resultIntent.putExtra(
                "input",
                JsonUtils.gson.toJson(TagsResultViewActivityInput(entity))
            )
            startActivity(resultIntent)
            finish()


        } else {

            // Edit path: after validation, where the list goes depends on the place this screen
            // was opened from.
            if (!tagCollectionView.validateInput(false, hasChanges())) {
                return
            }

            val data = tagCollectionView.tagList
            if (input.currentPlace == ETagPlace.TAG_POOL) {
                // TAG_POOL updates the repository and any open BannedTagsDialog. BAN_CHECKER
                // updates only the dialog. Any other place saves through the collection view.
                App.instance.getTagRepository().updateTags(data)
                BannedTagsDialog.currentInstance()?.setTags(data)
            } else if (input.currentPlace == ETagPlace.BAN_CHECKER) {
                BannedTagsDialog.currentInstance()?.setTags(data)
            } else {
                tagCollectionView.saveList(false, hasChanges())
            }

            finish()
        }

    }


    private fun onContainingSortClicked(v: View?) {
        // Cycles null, TOP_BOTTOM, BOTTOM_TOP and back to null. The icon is redrawn before the
        // adapter is re-sorted.
        containingSortOrder = when (containingSortOrder) {
            lanrozo.app.enums.SortOrder.BOTTOM_TOP -> null
            lanrozo.app.enums.SortOrder.TOP_BOTTOM -> lanrozo.app.enums.SortOrder.BOTTOM_TOP
            else -> lanrozo.app.enums.SortOrder.TOP_BOTTOM
        }

        updateSortIcons()
        mAdapterContaining.setSortOrder(containingSortOrder)

    }

    private fun updateSortIcons() {
        // Each button's icon mirrors its own order, with sort_none for null.
        postsBtContaining.icon = ContextCompat.getDrawable(
            this, when (containingSortOrder) {
                lanrozo.app.enums.SortOrder.TOP_BOTTOM -> R.drawable.sort_up_down
                lanrozo.app.enums.SortOrder.BOTTOM_TOP -> R.drawable.sort_down_up
                else -> R.drawable.sort_none
            }
        )

        postsBtRelated.icon = ContextCompat.getDrawable(
            this, when (relatedSortOrder) {
                lanrozo.app.enums.SortOrder.TOP_BOTTOM -> R.drawable.sort_up_down
                lanrozo.app.enums.SortOrder.BOTTOM_TOP -> R.drawable.sort_down_up
                else -> R.drawable.sort_none
            }
        )
    }

    private fun onRelatedSortClicked(v: View) {
        relatedSortOrder = when (relatedSortOrder) {
            lanrozo.app.enums.SortOrder.BOTTOM_TOP -> null
            lanrozo.app.enums.SortOrder.TOP_BOTTOM -> lanrozo.app.enums.SortOrder.BOTTOM_TOP
            else -> lanrozo.app.enums.SortOrder.TOP_BOTTOM
        }

        updateSortIcons()
        mAdapterRelated.setSortOrder(relatedSortOrder)
    }

    private fun onSearchItemClicked(adapterView: AdapterView<*>, v: View, i: Int, l: Long) {
        KeyboardUtils.hideKeyboard(this)
        // Picking a suggestion hides the keyboard and searches the picked tag.
        val item = tagSearchAutoCompleteAdapter.getItem(i)
        scheduleSearch(item.tag)
    }

    private fun scheduleSearch(tag: String?) {
        // The pending search is cancelled even when the new tag is then rejected as blank or as a
        // repeat of the last one.
        searchHandler.removeCallbacksAndMessages(null)
        if (tag == lastSearchTag || tag.isNullOrBlank()) return

        // The spinners are shown here and hidden only by the result handlers, each hiding its own.
        progressRelated.visibility = View.VISIBLE
        progressContaining.visibility = View.VISIBLE

        // Posted with no delay, so the search runs on the next pass of the main loop.
        searchHandler.postDelayed({ performSearch(tag) }, 0L)
    }

    private fun performSearch(tag: String) {

        // Set before both calls, so each result handler compares its tag against this one.
        lastSearchTag = tag

        // Search Tags
        App.instance.falconApi.getService().callTagSearchWithCollectAndSave(
            tag,
            SearchResultCallback(this, tag)
        )

        /* related tag search */
        GlobalScope.launch {
            // Related-tags search runs in a coroutine and posts its results to the UI thread.
            SearchForTagCoroutine(tag, this@AdvancedTagGenerateEditActivity)()
        }
    }

    private fun onSearchIconClicked(v: View) {
        KeyboardUtils.showKeyboard(etSearch)
    }

    private fun onDeleteClicked(v: View?) {
        showDeleteConfirmDialog()
    }

    /**
     * Counts the tags and their total length, e.g. "cat" and "dogs" give 2 tags and 7 characters.
     */
    private fun updateCharacterCount() {
        val list = tagCollectionView.tagList
        val sum = list.sumOf { it.length }
        tvCharacters.text = getString(
            R.string.tag_collection_char,
            resources.getQuantityString(R.plurals.hashtags_count, list.size, list.size),
            resources.getQuantityString(R.plurals.char_count, sum, sum)
        )
    }

    override fun getToolbarMode(): ToolbarMode {
        return ToolbarMode.TITLE_CENTERED
    }

    @JvmName("tagViewModel")
    private fun getViewModel(): TagViewModel {
        return viewModel
    }

    /**
     * Checks if there are unsaved changes in the collection view.
     */
    private fun hasChanges(): Boolean {
        // Compares against the loaded set when editing. Otherwise it compares against a collection
        // holding only the seed tag, so an untouched new set counts as unchanged.
        return if (originalData != null) {
            tagCollectionView.isChanged(originalData!!)
        } else {
            // Compare against the initial state holding only the input tag
            val initialData = ViewTagCollectionData(
                input.tag,
                mutableListOf(ViewTagData(input.tag))
            )
            tagCollectionView.isChanged(initialData)
        }
    }

    private fun showUnsavedChangesDialog() {
        // One listener serves all three buttons. Neutral (cancel) matches no branch, so the dialog
        // just closes.
        val dialogClickListener = DialogInterface.OnClickListener(::onUnsavedDialogClicked)

        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.are_you_sure_changes)
            .setPositiveButton(R.string.save, dialogClickListener)
            .setNeutralButton(R.string.cancel, dialogClickListener)
            .setNegativeButton(R.string.discard, dialogClickListener)

        val dialog: AlertDialog = builder.create()
        // Not shown if the screen is already finishing.
        if (!isFinishing) dialog.show()
    }

    private fun onUnsavedDialogClicked(dialog: DialogInterface?, button: Int) {
        when (button) {
            DialogInterface.BUTTON_POSITIVE -> {
                saveTags()
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                finish() // Discard and exit
            }
        }
    }

    private fun showDeleteConfirmDialog() {
        val dialogClickListener = DialogInterface.OnClickListener(::onDeleteDialogClicked)

        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.sure_delete)
            .setPositiveButton(R.string.delete, dialogClickListener)
            .setNegativeButton(R.string.cancel, dialogClickListener)

        val dialog: AlertDialog = builder.create()
        if (!isFinishing) dialog.show()
    }

    private fun onDeleteDialogClicked(dialog: DialogInterface?, button: Int) {
        // Only the positive button acts. Cancel just closes the dialog.
        when (button) {
            DialogInterface.BUTTON_POSITIVE -> {
                tagCollectionView.deleteData()
            }
        }
    }

    override fun onBackPressed() {
        // Unsaved changes make Back ask first instead of leaving.
        if (hasChanges()) {
            showUnsavedChangesDialog()
        } else {
            super.onBackPressed()
        }
    }

    private fun finishIfAlive() {
        if (!isFinishing) {
            finish()
        }
    }

    /**
     * Receives the containing-posts response and does its work on the UI thread. It ignores the
     * response if a newer search has started or the screen is finishing. A missing body or result
     * list becomes an empty list, and a null media_count becomes -1.
     */
    class SearchResultCallback(
        private val activity: AdvancedTagGenerateEditActivity,
        private val tag: String
    ) : (Response<TagResultContainer>) -> Unit {

        override fun invoke(response: Response<TagResultContainer>) {
            activity.runOnUiThread {
                if (tag != getLastSearchTag(activity)) return@runOnUiThread
                if (activity.isFinishing) return@runOnUiThread

                val container = response.body()
                getContainingAdapter(activity).setData(
                    container?.results?.map { output ->
                        TagAdvancedAdapterItem(
                            output.name,
                            output.media_count?.toLong() ?: -1L
                        )
                    } ?: listOf(),
                    getContainingSortOrder(activity)
                )

                getProgressContaining(activity).visibility = View.GONE
            }
        }

    }

    /**
     * Calls the related-hashtags service for one tag. Staleness and finishing are checked after
     * the suspend call returns, before anything touches the UI.
     */
    class SearchForTagCoroutine(
        private val tag: String,
        private val activity: AdvancedTagGenerateEditActivity
    ) {
        suspend operator fun invoke() {
            val relatedOutput = CallableServices.callHashtagRelated(TagRelatedInput(tag, 60))

            if (tag != getLastSearchTag(activity)) return
            if (activity.isFinishing) return

            activity.runOnUiThread {
                handleRelatedResult(activity, relatedOutput)
            }
        }

        private fun handleRelatedResult(
            activity: AdvancedTagGenerateEditActivity,
            output: TagRelatedOutput
        ) {
            // A missing media count becomes -1, the same as in the containing results.
            val relatedList = output.hashtags.map {
                TagAdvancedAdapterItem(it.tag, it.mediaCount ?: -1L)
            }
            getRelatedAdapter(activity).setData(relatedList, getRelatedSortOrder(activity))
            getProgressRelated(activity).visibility = View.GONE
        }
    }

    /**
     * Inserts the new set into the local database, then sends a CREATE set action built from the
     * collection view's data.
     */
    class SaveToHistoryCoroutine(
        private val entity: TagSet,
        private val activity: AdvancedTagGenerateEditActivity
    ) {

        suspend operator fun invoke() {

            App.instance.database.tagSetDao().insert(entity)
            CallableServices.callHashtagSetAction(
                HashtagSetActionInput.of(
                    activity.tagCollectionView.data,
                    HashtagSetActionType.CREATE
                )
            )

        }

    }

    /**
     * Accessors through which the nested result and save classes read a given activity's private
     * views, adapters and search state.
     */
    companion object {

        fun getRelatedAdapter(activity: AdvancedTagGenerateEditActivity): TagAdvancedAdapter {
            return activity.mAdapterRelated
        }

        fun getContainingAdapter(activity: AdvancedTagGenerateEditActivity): TagAdvancedAdapter {
            return activity.mAdapterContaining
        }

        fun getProgressRelated(activity: AdvancedTagGenerateEditActivity): MyProgressDialog {
            return activity.progressRelated
        }

        fun getProgressContaining(activity: AdvancedTagGenerateEditActivity): MyProgressDialog {
            return activity.progressContaining
        }

        fun getLastSearchTag(activity: AdvancedTagGenerateEditActivity): String {
            return activity.lastSearchTag
        }

        fun getContainingSortOrder(activity: AdvancedTagGenerateEditActivity): lanrozo.app.enums.SortOrder? {
            return activity.containingSortOrder
        }

        fun getRelatedSortOrder(activity: AdvancedTagGenerateEditActivity): lanrozo.app.enums.SortOrder? {
            return activity.relatedSortOrder
        }

    }


}
