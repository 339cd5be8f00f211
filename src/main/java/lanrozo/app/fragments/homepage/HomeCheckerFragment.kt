/*
 * Screen for two jobs: checking a pasted caption for banned hashtags and searching a single tag in
 * the banned list. initViews must run first, since it assigns every view field and sets up all
 * listeners. The cached banned-tag record in Room drives the last-update and count labels through
 * LiveData. Both buttons validate input, show loading, call a remote callable on GlobalScope, and
 * then hand the result back to the UI thread. The check result opens a dialog, while the search
 * result fills the inline tag collection that the clear button hides again.
 */
package lanrozo.app.fragments.homepage

import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.google.android.material.button.MaterialButton
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.callables.input.CheckBannedTagsInput
import lanrozo.app.callables.input.SearchBannedTagsInput
import lanrozo.app.callables.output.BannedTagData
import lanrozo.app.callutil.CallableServices
import lanrozo.app.customview.TagCollectionView
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.customview.ViewTagData
import lanrozo.app.fragments.BaseFragment
import lanrozo.app.fragments.dialogs.BannedTagsDialog
import lanrozo.app.fragments.dialogs.BannedTagsDialogArgs
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.KeyboardUtils
import lanrozo.app.viewmodel.CheckerViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class HomeCheckerFragment: BaseFragment() {

    /**
     * All view fields are lateinit and are assigned only in initViews, so any listener or observer
     * that reads one before that would throw UninitializedPropertyAccessException.
     */
    private lateinit var textCheckEditText: EditText
    private lateinit var checkTextButton: MaterialButton
    private lateinit var lastUpdateText: TextView
    private lateinit var banCountText: TextView
    private lateinit var bannedSearchEditText: EditText
    private lateinit var searchButton: MaterialButton
    private lateinit var clearButton: MaterialButton
    private lateinit var bannedTagsView: TagCollectionView
    private lateinit var bannedTagsContainer: ViewGroup
    private lateinit var cardViewChecker: View
    private lateinit var fillView: View
    private lateinit var bannedHeader: TextView

    override fun getLayoutId(): Int = R.layout.fragment_home_checker

    /**
     * Scoped to the host activity, so every fragment of that activity that asks for
     * CheckerViewModel receives the same instance.
     */
    private val viewModel: CheckerViewModel by activityViewModels()

    override fun initViews() {
        textCheckEditText = findView(R.id.et_checkban) as EditText
        checkTextButton = findView(R.id.bt_check_tags) as MaterialButton
        lastUpdateText = findView(R.id.tv_last_update) as TextView
        banCountText = findView(R.id.tv_ban_count) as TextView
        bannedSearchEditText = findView(R.id.tag_search) as EditText
        searchButton = findView(R.id.bt_search_tags) as MaterialButton
        clearButton = findView(R.id.bt_clear) as MaterialButton
        bannedTagsView = findView(R.id.banned_tags) as TagCollectionView
        bannedTagsContainer = findView(R.id.ly_banneds) as ViewGroup
        bannedHeader = findView(R.id.tv_header3) as TextView
        fillView = findView(R.id.view_fill)
        cardViewChecker = findView(R.id.iv_card)

        // Posting defers the work until after layout, when the card's height is measured. The
        // isAdded check skips it if the fragment was detached meanwhile. For example, a 400 px
        // card plus 80 dp (240 px at density 3) gives the filler 640 px.
        cardViewChecker.post {
            if(isAdded) {
                val params = fillView.layoutParams
                params.height = cardViewChecker.height + DisplayUtils.dpToPx(80)
                fillView.layoutParams = params
            }
        }

        // Update last updated and count
        App.instance.database.dataCacheDao().getCacheLiveData(DataCacheEntityTypeRM.BANNED_TAGS_DATA).observe(this, {
            // An empty cache list leaves both labels as the layout set them. Only the first row's
            // JSON value is parsed.
            if (it.isNotEmpty()) {
                val bannedTagData = JsonUtils.gson.fromJson(
                    it[0].value,
                    BannedTagData::class.java
                )
                val lastUpdated = bannedTagData.bannedMediaUpdate
                val now = System.currentTimeMillis()
                // A non-positive timestamp skips the update label, but the count below is still
                // written.
                if(lastUpdated > 0){
                    // Anything older than 24 hours is shown as a calendar date rather than an hour
                    // count.
                    if(lastUpdated < (now - TimeUnit.DAYS.toMillis(1))){
                        lastUpdateText.text = getString(R.string.last_update_days, SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(Date(lastUpdated)))
                    } else {
                        // toHours truncates, so 30 minutes gives 0, which is raised to 1.
                        // Likewise, 5 hours 50 minutes shows as 5.
                        var diff = TimeUnit.MILLISECONDS.toHours(now - lastUpdated)
                        if(diff < 1) diff = 1
                        // A separate string resource handles the singular case of exactly one
                        // hour.
                        if(diff == 1L) lastUpdateText.text = getString(R.string.last_update_hour, diff.toInt()) else lastUpdateText.text = getString(R.string.last_update_hours, diff.toInt())
                    }
                }
                // Formats with locale grouping, so 12345 becomes "12,345" under a US locale.
                banCountText.text = NumberFormat.getNumberInstance(Locale.getDefault()).format(bannedTagData.bannedMediaCount)
            }
        })

        // OR-ing keeps the button's existing paint flags and only adds the underline.
        clearButton.paintFlags = clearButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        checkTextButton.setOnClickListener {

            val inText = textCheckEditText.text.toString()
            KeyboardUtils.hideKeyboard(requireBaseActivity())

            when {
                // Blank input is rejected first. After that, the text must contain at least one
                // '#' to count as having tags.
                inText.isBlank() -> {
                    requireBaseActivity().showMessage(getString(R.string.no_text_to_check))
                }
                inText.indexOf("#", 0, false) == -1 -> {
                    requireBaseActivity().showMessage(getString(R.string.no_tag_in_text_to_check))
                }
                else -> {
                    showLoading()

                    // GlobalScope is not tied to the fragment's lifecycle, and launch without a
                    // dispatcher runs on Dispatchers.Default. For that reason, the result is
                    // checked against isAdded and then posted to the main thread.
                    GlobalScope.launch {
                        val output = CallableServices.callCheckBannedTags(
                            CheckBannedTagsInput(
                                tags = inText
                            )
                        )
                        // If the fragment is detached or the activity is finishing, the result is
                        // dropped and onDataLoaded is never called.
                        if (isAdded && !requireBaseActivity().isFinishing) {
                            requireBaseActivity().runOnUiThread {
                                onDataLoaded(true)
                                // The dialog receives both the normal and the banned tags from the
                                // response, with checkerTab set to true.
                                BannedTagsDialog.newInstance(
                                    BannedTagsDialogArgs(
                                        normalTags = output.normalTags,
                                        checkerTab = true,
                                        bannedTags = output.bannedTags
                                    )
                                ).show(requireBaseActivity())
                            }
                        }
                    }
                }
            }
        }

        searchButton.setOnClickListener {
            val inTag = bannedSearchEditText.text.toString()
            KeyboardUtils.hideKeyboard(requireBaseActivity())

            if (inTag.isBlank()) {
                requireBaseActivity().showMessage(getString(R.string.no_text_to_search))
            } else {
                showLoading()

                GlobalScope.launch {
                    val output = CallableServices.callSearchBannedTags(
                        SearchBannedTagsInput(
                            tag = inTag
                        )
                    )
                    if (isAdded && !requireBaseActivity().isFinishing) {
                        requireBaseActivity().runOnUiThread {
                            onDataLoaded(true)
                            // An empty result hides the collection and shows the none-found
                            // message in normal weight. A non-empty result switches the header to
                            // bold.
                            if (output.bannedTags.isEmpty()) {
                                bannedTagsView.visibility = View.GONE
                                bannedHeader.setTypeface(null, Typeface.NORMAL)
                                bannedHeader.setText(R.string.no_banneds_search)
                            } else {
                                bannedHeader.setTypeface(null, Typeface.BOLD)
                                bannedHeader.setText(R.string.banned_tags_found)
                                bannedTagsView.visibility = View.VISIBLE
                                // Results are bound read-only as banned chips, with no title and no actions.
                                bannedTagsView.bind(
                                    ViewTagCollectionData(
                                        title = "",
                                        list = output.bannedTags.map { t -> ViewTagData(t) }.toMutableList(),
                                        actions = listOf(),
                                        source = ETagSetSource.TAG_POOL,
                                        currentPlace = ETagPlace.TAG_POOL,
                                        originalTagString = JsonUtils.toJson(output.bannedTags),
                                        isEditable = false
                                    ),
                                    listOf(),
                                    showBanned = true
                                )
                            }
                            // The results container becomes visible in both outcomes and stays
                            // visible until the clear button hides it.
                            bannedTagsContainer.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        // Clearing resets only the search section; the check text field keeps its content.
        clearButton.setOnClickListener {
            bannedTagsContainer.visibility = View.GONE
            bannedSearchEditText.setText("")
        }
    }
}
