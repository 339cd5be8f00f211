/*
 * A RelativeLayout that shows one tag collection as a card with an editable title, a ChipGroup of
 * tag chips, an inline EditText for typing new tags, optional copy and list counts, and up to
 * three action buttons. bind() must run before anything that reads data or userActions, because
 * both are lateinit. bind() rebuilds the chips through updateChips and createChip, wires
 * drag-and-drop, and creates the buttons whose clicks go to actionButtonsOnClickListener.
 * data.list and the chip children are kept in step by addTag, removeTag, moveChip and the Delete
 * key listener, and each chip carries its ViewTagData as its view tag. Chip check state follows
 * the app's tag pool: user checks write to the repository, and the observer rechecks chips when
 * the pool LiveData changes.
 */
package lanrozo.app.customview

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.DragEvent
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.activities.taganalyze.TagAnalyzeActivity
import lanrozo.app.activities.taganalyze.TagAnalyzeActivityInput
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditActivity
import lanrozo.app.activities.tagview.AdvancedTagGenerateEditInput
import lanrozo.app.activities.tagview.EAdvanceViewType
import lanrozo.app.appdata.room.models.TagItem
import lanrozo.app.appdata.room.tables.ETagPlace
import lanrozo.app.appdata.room.tables.ETagSetSource
import lanrozo.app.appdata.room.tables.ETagSetType
import lanrozo.app.appdata.room.tables.TagSet
import lanrozo.app.billing.BillingManager
import lanrozo.app.enums.EUserActionType
import lanrozo.app.enums.EUserActions
import lanrozo.app.enums.TagListActions
import lanrozo.app.util.ActivityProvider
import lanrozo.app.util.AppConfig
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.JsonUtils
import lanrozo.app.util.KeyboardUtils
import lanrozo.app.util.extensions.normalizeTag
import lanrozo.app.util.extensions.toUniqueList
import lanrozo.app.util.extensions.withDiaz
import lanrozo.app.util.extensions.withoutDiaz
import lanrozo.app.viewmodel.TagViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.regex.Pattern

class TagCollectionView @JvmOverloads constructor(
    private val context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

//    Data
//---------------------------------------------------------------------------------------
    private lateinit var userActions: List<EUserActions>
    /**
     * Mirrors the state of the ADD_TO_LIST button as set by setAdded. The click listener reads it
     * to choose between saving the set and deleting it.
     */
    private var added: Boolean = false
    /**
     * Assigned only in bind, so any method that reads it before bind throws. The instance is held
     * by reference, not copied, so addTag, removeTag, moveChip and the Delete key change the
     * caller's list in place.
     */
    lateinit var data: ViewTagCollectionData

    /**
     * Receives the tag without the hash and the new checked state. It is called only for
     * user-pressed changes that pass the free-limit check.
     */
    private var checkedChangedListener: ((String, Boolean) -> Unit)? = null
    /**
     * Called first on every action button click, with the button's action, or with null when the
     * button tag is not a TagListActions.
     */
    private var actionListener: ((TagListActions?) -> Unit)? = null


//    Views
//---------------------------------------------------------------------------------------
    private lateinit var content: ViewGroup
    private lateinit var cardView: CardView
    private lateinit var titleView: EditText
    private lateinit var tagChips: ChipGroup
    private lateinit var editText: AppCompatEditText

//  Numberviews
    private lateinit var lyCounts: LinearLayout
    /**
     * These counters sit inside lyCounts, which only showCounts makes visible.
     */
    private lateinit var tvCopyCount: TextView
    private lateinit var tvListCount: TextView

//    Actionviews
    private lateinit var lyAction1: LinearLayout
    private lateinit var lyAction2: LinearLayout
    private lateinit var lyAction3: LinearLayout
    /**
     * getBaseActivity and getViewModel delegate to this helper. It is declared before tagViewModel
     * so that it is already initialised when tagViewModel's initializer calls getViewModel.
     */
    private val helper = ActivityProvider(context)

//    Deps
    private var tagViewModel: TagViewModel = getViewModel(TagViewModel::class.java)
    /**
     * The no-argument Handler binds to the looper of the constructing thread. Its only use is the
     * delayed pool resync inside observer.
     */
    private var handler = Handler()
    /**
     * Rebuilt on every bind. setAdded searches it for the button tagged ADD_TO_LIST.
     */
    private var actionButtons = mutableListOf<Button>()
    /**
     * Assigned in init. bind registers it only when currentPlace has the pool enabled, and
     * onDetachedFromWindow removes it.
     */
    private var observer: Observer<List<String>>
    /**
     * Set by bind. When true, createChip uses the banned chip layout and makes every chip
     * non-checkable.
     */
    private var showBanned: Boolean = false

    init {
        // Runs after the property initializers declared above it, so helper and tagViewModel
        // already exist when initViews calls getBaseActivity.
        initViews(context, attrs, defStyleAttr)
        // Syncs the checked state of the chips with the tag pool after a short random delay
        observer = Observer { list ->
            handler.postDelayed(
                {
                    // The posted runnable can fire 200 to 500 ms later, after the view has left
                    // its parent or the activity is finishing; in those cases it does nothing.
                    if (parent != null && !getBaseActivity().isFinishing) {
                        tagChips.children.forEach { child ->
                            val chip = child as? Chip
                            chip?.let {
                                // The pool holds tags without the hash, so each chip is matched by
                                // tagWithoutDiaz. A chip whose tag is not a ViewTagData is
                                // compared against "".
                                chip.isChecked = list.contains((it.tag as? ViewTagData)?.tagWithoutDiaz ?: "")
                            }
                        }
                    }
                },
                (200 + (300 * Math.random())).toLong()
            )
        }
    }

    fun getBaseActivity(): BaseActivity {
        return helper.getBaseActivity()
    }

    fun <T : ViewModel> getViewModel(clazz: Class<T>): T {
        return helper.getViewModel(clazz)
    }

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Passing this as root attaches the inflated layout directly to the view. The returned
        // ViewGroup is what the drag listener is set on when onDrop is false.
        content = View.inflate(context, R.layout.view_tag_collection, this) as ViewGroup
        cardView = content.findViewById(R.id.iv_card)
        titleView = content.findViewById(R.id.tv_title)
        tagChips = content.findViewById(R.id.chip_group)

        lyCounts = content.findViewById(R.id.ly_copy_counts)
        tvCopyCount = content.findViewById(R.id.tv_copy_count)
        tvListCount = content.findViewById(R.id.tv_list_count)

        lyAction1 = content.findViewById(R.id.action_ly_1)
        lyAction2 = content.findViewById(R.id.action_ly_2)
        lyAction3 = content.findViewById(R.id.action_ly_3)

        // The input field is inflated with no parent so that updateChips can later add it as the
        // last child of the chip group.
        editText =
            getBaseActivity().layoutInflater.inflate(
                R.layout.view_tag_collection_edit_text,
                null,
                false
            ) as AppCompatEditText
        editText.height = DisplayUtils.dpToPx(36)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // bind registers the observer with the activity as lifecycle owner, so without this
        // removal a detached view would keep receiving pool updates until the activity is
        // destroyed.
        App.instance.getTagRepository().getPoolTags().removeObserver(observer)
    }

    fun setOnCheckedChangedListener(listener: (String, Boolean) -> Unit) {
        this.checkedChangedListener = listener
    }

    /**
     * Returns true for pro users, for sets with a full-access source, and for the listed places.
     * For example, a non-pro user viewing a set with a null source in HISTORY gets false, so chips
     * past the free limit are masked and copies are capped.
     */
    private fun hasFullAccess(): Boolean = BillingManager.isPro() ||
            data.source == ETagSetSource.USER_CREATED ||
            data.source == ETagSetSource.PRESET ||
            data.source == ETagSetSource.ADVANCE_CREATED ||
            ETagPlace.MY_LIST == data.currentPlace ||
            ETagPlace.BAN_CHECKER == data.currentPlace ||
            ETagPlace.TAG_POOL == data.currentPlace ||
            ETagPlace.ADVANCE_CREATE == data.currentPlace ||
            ETagPlace.EDIT == data.currentPlace ||
            ETagPlace.PRESET == data.currentPlace

    private fun isWithinLimit(data: ViewTagData): Boolean {
        // The position comes from indexOf in data.list, so it depends on ViewTagData equality.
        // With a free limit of 5, indices 0 to 4 pass and index 5 fails. An item that is not found
        // gives -1, which counts as within the limit whenever that limit is zero or more.
        return hasFullAccess() || (this.data.list.indexOf(data) < AppConfig.getFreeTagLimit())
    }

    private fun setAdded(isAdded: Boolean) {
        // This only has an effect when bind created an ADD_TO_LIST button; otherwise the added
        // flag is left unchanged.
        val addToListButton =
            actionButtons.find { it.tag == TagListActions.ADD_TO_LIST } as MaterialButton?

        addToListButton?.let {
            if (isAdded) {
                it.icon = context.getDrawable(R.drawable.list_white)
                it.text = context.getString(R.string.added_to_list_)
                added = true
            } else {
                it.icon = context.getDrawable(R.drawable.add_to_list)
                it.text = context.getString(R.string.add_to_list)
                added = false
            }
        }
    }

    private fun createChip(tagData: ViewTagData, bold: Boolean = false): Chip {
        // showBanned takes precedence over the advanced layout, and the plain chip layout is the
        // fallback.
        val defaultTagHolder = if (showBanned) R.layout.view_tag_chip_banned
        else if (data.currentPlace == ETagPlace.ADVANCE_CREATE) R.layout.view_tag_chip_advanced
        else R.layout.view_tag_chip

        val chip = getBaseActivity().layoutInflater.inflate(
            defaultTagHolder,
            tagChips,
            false
        ) as Chip
        // Tags beyond the free limit are shown masked
        val tagText = if (isWithinLimit(tagData)) tagData.tagWithDiaz
        else {
            JsonUtils.maskTag(tagData.tagWithoutDiaz).withDiaz()
        }
        // With bold, the whole chip text is bold. updateChips passes true for the tag equal to
        // boldTag.
        if (bold) {
            val builder = SpannableStringBuilder()
            val textFormatter = StyleSpan(Typeface.BOLD)
            val start = builder.length
            builder.append(tagText)
            builder.setSpan(textFormatter, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            chip.text = builder
        } else {
            chip.text = tagText
        }

        // A chip starts checked when its tag is in the pool and the place uses the pool, or when
        // the place marks every chip as checked. It is set before the listener is attached, so
        // this does not trigger the pool logic below.
        val isChecked = (App.instance.getTagRepository().isInPool(tagData.tag) &&
                data.currentPlace?.isPoolEnabled == true) ||
                data.currentPlace?.isChecked == true

        chip.isChecked = isChecked
        chip.tag = tagData
        // Chips are checkable when the place is checkable or pool-enabled, and never when banned
        // tags are shown.
        chip.isCheckable = if (showBanned) false else (data.currentPlace?.isCheckable == true) || (data.currentPlace?.isPoolEnabled == true)

        // Only editable collections start a drag on long press; the drop is handled by
        // dragListener.
        if (data.isEditable) {
            chip.isLongClickable = true
            chip.setOnLongClickListener(longClickListener)
        }

        chip.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(chipView: CompoundButton?, check: Boolean) {
                // isPressed separates user taps from programmatic changes, such as those from the
                // pool observer, which are ignored. A null view is still processed.
                if (chipView == null || chipView.isPressed) {
                    // A tag that is not a ViewTagData yields null, and null != false, so such a
                    // chip is treated as checkable.
                    val isCheckable = (chipView?.tag as? ViewTagData)?.let { t ->
                        isWithinLimit(t)
                    } != false

                    if (isCheckable) {
                        if (data.currentPlace?.isPoolEnabled == true) {

                            if (check) {
                                if (App.instance.getTagRepository().isPoolFull()) {
                                    // The listener is detached while the check is reverted, so
                                    // that reverting does not re-enter this method and touch the
                                    // pool.
                                    chip.setOnCheckedChangeListener(null)
                                    chip.setChecked(false)
                                    chip.setOnCheckedChangeListener(this)
                                } else {
                                    App.instance.getTagRepository().addToPool(tagData.tag)
                                }

                            } else {
                                App.instance.getTagRepository().removeFromPool(tagData.tag)
                                // In the TAG_POOL place, unchecking a tag also drops it from this
                                // list and its chip from the group.
                                if (data.currentPlace == ETagPlace.TAG_POOL) removeTag(tagData.tag)
                            }
                        }

                        checkedChangedListener?.invoke(tagData.tagWithoutDiaz, check)
                    } else {
                        // Over-limit chips open the pro screen and flip the check back to its
                        // previous value.
                        BillingManager.showProScreen(getBaseActivity(), null)
                        chipView?.isChecked = !check
                    }
                }
            }
        })
        return chip
    }

    fun openKeyboard(forTitle: Boolean = false) {
        if (data.isEditable) {
            // Does nothing for non-editable collections. forTitle chooses the title field over the
            // tag input.
            KeyboardUtils.showKeyboard(if (forTitle) titleView else editText)
        }
    }

    fun validateInput(isNew: Boolean, hasChanges: Boolean): Boolean {
        // The title is trimmed before the blank check, and the tag list must be non-empty. Each
        // failure shows its own toast and returns false.
        val title = titleView.text.toString().trim()
        if (title.isBlank()) {
            getBaseActivity().showToast(getBaseActivity().getString(R.string.title_empty))
            return false
        }
        if (data.list.isEmpty()) {
            getBaseActivity().showToast(getBaseActivity().getString(R.string.tags_empty_advanced))
            return false
        }
        return true
    }

    fun saveList(isNew: Boolean, hasChanges: Boolean): Boolean {
        if (!validateInput(isNew, hasChanges)) return false

        // With a null sourceId nothing is written, but the method still returns true once
        // validation has passed.
        if (data.sourceId != null) {
            saveTagSetToDb(
                if (isNew) context.getString(R.string.created_list) else context.getString(
                    R.string.update_list
                ), false,
                isNew,
                hasChanges
            )
        }
        return true
    }

    private fun saveTagSetToDb(
        toastMessage: String? = null,
        addToList: Boolean = false,
        isNew: Boolean = false,
        hasChanges: Boolean = false
    ): Job {
        // Tags are normalized, deduplicated and stored without the hash. bind and deleteData build
        // their tag string the same way, which lets containsList and deleteByTagString match the
        // rows saved here.
        val tags = data.list.map { it.tag.normalizeTag() }.toUniqueList().map { TagItem(it.withoutDiaz()) }
        // New sets derive their tag string from the tags, while existing sets keep
        // originalTagString. A missing sourceId falls back to a random 10-character id.
        val entity = TagSet(
            titleView.text.toString().trim(),
            data.source ?: ETagSetSource.APP_CREATED,
            ETagSetType.LIST,
            tags,
            if (isNew) TagSet.toTagString(tags) else data.originalTagString,
            setId = data.sourceId ?: JsonUtils.randomString(10)
        )
        return GlobalScope.launch {
            App.instance.database.tagSetDao().insert(entity)
            // Events are posted only when a toast message is given. From saveList with isNew, both
            // the list-added event and the update event are posted; from the ADD_TO_LIST button,
            // addToList is true, so only the list-added event is posted.
            toastMessage?.let { message ->
                App.instance.appExecutors.mainThread().execute {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    if (addToList || isNew) {
                        App.instance.getTagRepository().getListAddedEvent().postValue(data)
                    }
                    if (!addToList) {
                        tagViewModel.getUpdateEvent().postValue(data)
                    }
                }
            }
        }
    }

    fun deleteData() {
        // The tag string is computed exactly as in saveTagSetToDb for new sets, so the delete hits
        // the row whose content matches the current chips, not one chosen by sourceId.
        val tags = data.list.map { it.tag.normalizeTag() }.toUniqueList().map { TagItem(it.withoutDiaz()) }
        val tagString = TagSet.toTagString(tags)
        GlobalScope.launch {
            App.instance.database.tagSetDao().deleteByTagString(tagString)
            App.instance.appExecutors.mainThread().execute {
                Toast.makeText(
                    context,
                    getBaseActivity().getString(R.string.collection_deleted, data.title),
                    Toast.LENGTH_LONG
                ).show()
                tagViewModel.getDeleteEvent().postValue(data)
            }
        }
    }

    /**
     * Reveals the counters row and formats both counts through JsonUtils.formatCount.
     */
    fun showCounts(copyCount: Long, listCount: Long) {
        lyCounts.visibility = View.VISIBLE
        tvCopyCount.text = JsonUtils.formatCount(copyCount)
        tvListCount.text = JsonUtils.formatCount(listCount)
    }

    fun bind(
        data: ViewTagCollectionData,
        userActions: List<EUserActions>,
        onDrop: Boolean = false,
        boldTag: String? = null,
        actionListener: ((TagListActions?) -> Unit)? = null,
        showBanned: Boolean = false
    ) {
        // bind can run more than once on the same view. Each call replaces data, the listeners and
        // the buttons, and rebuilds the chips.
        this.data = data
        this.userActions = userActions
        this.showBanned = showBanned
        this.actionListener = actionListener

        titleView.visibility =
            if (data.titleVisible) View.VISIBLE else View.GONE

        titleView.setText(data.title)
        titleView.isEnabled = data.isEditable

        updateChips(data.list, boldTag)

        if (data.isEditable) {
            // With onDrop, the drag listener goes on the activity's content layout, so drag events
            // anywhere in the screen reach it. Otherwise it goes only on this card's content.
            if (onDrop) getBaseActivity().getContentLayout().setOnDragListener(dragListener)
            else content.setOnDragListener(dragListener)
        }

        // The old buttons are removed first so that rebinding does not stack duplicates.
        lyAction1.removeAllViews()
        lyAction2.removeAllViews()
        lyAction3.removeAllViews()

        actionButtons.clear()

        data.actions.forEach { action ->
            val button =
                getBaseActivity().layoutInflater.inflate(R.layout.view_material_action_button, null, false) as MaterialButton

            button.tag = action
            button.icon = context.getDrawable(action.drawableRes)
            button.isHapticFeedbackEnabled = true
            button.setText(action.stringRes)
            button.setOnClickListener(actionButtonsOnClickListener)
            actionButtons.add(button)
        }

        // One button goes into the middle slot, two go into the outer slots, and three fill all
        // slots. Any other count places no button, although the buttons are still kept in
        // actionButtons.
        when (actionButtons.size) {
            1 -> lyAction2.addView(actionButtons[0])
            2 -> {
                lyAction1.addView(actionButtons[0])
                lyAction3.addView(actionButtons[1])
            }
            3 -> {
                lyAction1.addView(actionButtons[0])
                lyAction2.addView(actionButtons[1])
                lyAction3.addView(actionButtons[2])
            }
        }

        // Elevation and background are changed only when the place asks for them. Otherwise the
        // card keeps whatever it already shows.
        if(data.currentPlace?.haveBackground == true) {
            cardView.elevation = DisplayUtils.dpToPx(4).toFloat()
            cardView.setCardBackgroundColor(ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.color_white_variantacc_ld)
            ))
        }

        if (data.currentPlace?.isPoolEnabled == true) {
            App.instance.getTagRepository().getPoolTags().observe(getBaseActivity(), observer)
        }

        // The Add button's initial state comes from whether a stored list has the same normalized
        // tag string that saving would produce.
        if (data.actions.contains(TagListActions.ADD_TO_LIST)) {
            val input = data.list.map { it.tag.normalizeTag() }
            val tags = input.toUniqueList().map { TagItem(it.withoutDiaz()) }
            val tagString = TagSet.toTagString(tags)
            setAdded(App.instance.getTagRepository().containsList(tagString))
        }
    }

    private fun updateChips(list: List<ViewTagData>, boldTag: String?) {
        // The removal loop strips chips from the front while keeping editText attached, so its
        // listeners and typed text survive a rebind.
        val size = tagChips.childCount
        for (i in 0 .. size) {
            val childView = tagChips.getChildAt(0)

            if (childView != editText) {
                tagChips.removeView(tagChips.getChildAt(0))
            }
            if(i == size){
                break
            }
        }

        // New chips are inserted at indices 0 to n-1, which places them before editText.
        list.forEachIndexed { index, viewData ->
            val chip = createChip(viewData, viewData.tagWithoutDiaz == boldTag)
            tagChips.addView(chip, index)
        }

        if(data.isEditable) {
            // editText is added only once. The watcher is removed before being added so it is
            // never registered twice.
            if (tagChips.indexOfChild(editText) == -1 && data.currentPlace != ETagPlace.ADVANCE_CREATE) {
                tagChips.addView(editText)
                editText.removeTextChangedListener(textWatcher)
                editText.addTextChangedListener(textWatcher)
                editText.setOnKeyListener(keyListener)
            }
        }
     }


    /**
     * The dragged view travels as the local state, and dragListener reads it back. The chip is
     * hidden during the drag and shown again when the drag ends. The ClipData is empty because no
     * data crosses views.
     */
    val longClickListener = View.OnLongClickListener { v ->
        val data = ClipData.newPlainText("", "")
        val shadowBuilder = View.DragShadowBuilder(v)
        // startDragAndDrop exists from API 24; older devices use startDrag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            v.startDragAndDrop(data, shadowBuilder, v, 0)
        } else {
            v.startDrag(data, shadowBuilder, v, 0)
        }
        v.visibility = View.INVISIBLE
        true
    }

    private val dragListener =
        View.OnDragListener { v, event ->
            val draggedChip = event.localState as TagChipView

            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    KeyboardUtils.hideKeyboard(getBaseActivity())
                    // Clears any target left over from an earlier drag.
                    targetChipIndex = -1
                    tagViewModel.getDragStartEvent().postValue(data)
                    true

                }

                // Each location event reorders the chips live with final = false, so the dragged
                // chip stays invisible while it moves.
                DragEvent.ACTION_DRAG_LOCATION -> {
                    val closestIndex =
                        findClosestChipIndex(
                            event.x.toInt(),
                            event.y.toInt(),
                            v
                        )
                    targetChipIndex = closestIndex
                    if (closestIndex != -1) {
                        moveChip(draggedChip, closestIndex, false)
                    }
                    true
                }

                // With a target, the last move also makes every chip visible. With no target, the
                // dragged chip just reappears in its place.
                DragEvent.ACTION_DRAG_ENDED -> {
                    if (targetChipIndex != -1) {
                        moveChip(draggedChip, targetChipIndex, true)
                    } else {
                        draggedChip.visibility = View.VISIBLE
                    }
                    tagViewModel.getDragEndEvent().postValue(data)
                    true
                }
                else -> {
                    true
                }
            }
        }

    /**
     * The last index found during DRAG_LOCATION, or -1 when no chip was close enough.
     */
    private var targetChipIndex = -1


    // Finds the chip closest to the drag position, preferring the nearest row first
    private fun findClosestChipIndex(viewX: Int, viewY: Int, view: View): Int {

        // dx and dy are distances between each chip's screen position and the drag point, which is
        // converted to screen coordinates through the listening view's location. editText is left
        // out, so the indices match chips only.
        val (viewLocationX, viewLocationY) = DisplayUtils.getLocation(view)
        val chipsLocations = tagChips.children.filter { it != editText }.mapIndexed { _, childView ->
            val (cX, cY) = DisplayUtils.getLocation(childView)
            val dx = Math.abs(cX - viewX - viewLocationX)
            val dy = Math.abs(cY - viewY - viewLocationY)

            Pair(
                dx, dy
            )
        }.toList()


        // Chips are grouped by their exact dy. The group with the smallest dy is taken, then the
        // chip with the smallest dx in it. For example, with pairs (50,10), (5,10) and (3,40), row
        // 10 wins and (5,10) gives index 1.
        val rows = mutableMapOf<Int, MutableList<Pair<Int, Int>>>()
        chipsLocations.forEach { p ->
            if (rows[p.second] == null) {
                rows[p.second] = mutableListOf<Pair<Int, Int>>().apply { add(p) }
            } else {
                rows[p.second]?.add(p)
            }
        }

        val minY = chipsLocations.minByOrNull { it.second }
        val sameRow = rows[minY?.second]?.minByOrNull { it.first }
        // indexOf returns the first pair equal to the winner, so two chips with identical
        // distances resolve to the earlier one.
        var closestChipIndex = chipsLocations.indexOf(sameRow)

        closestChipIndex = if (closestChipIndex == -1) {
            -1
        } else {

            // When viewX is below the chosen chip's dx, the index drops by one. Index 0 can
            // therefore become -1, and then no move happens.
            if (viewX < chipsLocations[closestChipIndex].first) {
                closestChipIndex - 1
            } else {
                closestChipIndex
            }
        }

        return closestChipIndex
    }

    /**
     * Rebuilds both the views and data.list. Every other chip is collected in order, the dragged
     * chip is inserted at newIndex, and editText is appended last. For example, with A, B and C,
     * moving A to 2 gives B, C, A.
     */
    private fun moveChip(chip: Chip, newIndex: Int, final: Boolean) {
        try {
            val chips =  mutableListOf<View>()
            val dataList =  mutableListOf<ViewTagData>()

            for (i in 0 until tagChips.children.count()) {
                val childView = tagChips.children.toList()[i]
                if (childView != chip && childView != editText) {
                    chips.add(childView)
                    dataList.add(childView.tag as ViewTagData)
                }
            }

            // The dragged chip is inserted only if it is a child of this group, so a chip from
            // another view is not added.
            if (tagChips.indexOfChild(chip) > -1) {
                // An out-of-range newIndex throws here, before data.list is cleared, so the catch
                // leaves both the list and the chips unchanged.
                chips.add(newIndex, chip)
                dataList.add(newIndex, chip.tag as ViewTagData)
            }
            if (data.isEditable && data.currentPlace != ETagPlace.ADVANCE_CREATE) {
                chips.add(editText)
            }

            data.list.clear()
            data.list.addAll(dataList)

            tagChips.removeAllViews()
            for (chip in chips) {
                tagChips.addView(chip)
                // On the final move, every chip is made visible, including the dragged one that
                // longClickListener hid.
                if (final) {
                    chip.visibility = View.VISIBLE
                }
            }
        } catch (e: Throwable) {
        }
    }


    val actionButtonsOnClickListener = OnClickListener {
        // The external listener runs before the built-in handling for each action.
        actionListener?.invoke(it.tag as? TagListActions)

        val tag = it.tag

        if (tag == TagListActions.ADD_TO_LIST) {
            // The first SAVE-type user action is used for the permission check, with SAVE_HISTORY
            // as the default when none is given.
            val action = userActions.firstOrNull { e ->
                e.type == EUserActionType.SAVE
            } ?: EUserActions.SAVE_HISTORY

            if (getBaseActivity().canDoAction(action)) {
                it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)

                // The button toggles: an unsaved set is stored and marked as added, and an added
                // set is deleted by its tag string and unmarked.
                if (!added) {
                    saveTagSetToDb(context.getString(
                        R.string.added_to_list,
                        data.title
                    ), true)
                    setAdded(true)
                } else {
                    deleteData()
                    setAdded(false)

                }
            }

        } else if (tag == TagListActions.ANALYZE) {
            // Tags are passed without the hash, serialized as JSON in the "input" extra.
            tagViewModel.getAnalyzeEvent().postValue(data)
            val intent = Intent(getBaseActivity(), TagAnalyzeActivity::class.java)

            val gson = JsonUtils.gson
            val adapted = ArrayList<String>().apply {
                data.list.forEach {
                    add(it.tagWithoutDiaz)
                }
            }

            val input = TagAnalyzeActivityInput(
                adapted,
                data.originalTagString,
                data.source,
                data.title
            )
            val serializedInput = gson.toJson(input)
            intent.putExtra("input", serializedInput)
            getBaseActivity().startActivity(intent)

        } else if (tag == TagListActions.COPY) {
            val action = userActions.firstOrNull { e ->
                e.type == EUserActionType.COPY
            } ?: EUserActions.COPY_SAVED

            if (getBaseActivity().canDoAction(action)) {
                it.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)

                // The copy event carries the limit of tags to copy, which is unlimited with full
                // access and the free limit otherwise.
                App.instance.getTagRepository().getCopyEvent().postValue(
                    Pair(data, if (hasFullAccess()) Int.MAX_VALUE else AppConfig.getFreeTagLimit())
                )

                if (getBaseActivity().shouldShowAd()) {
                    App.instance.showInterstitial(getBaseActivity())
                }
            }
        } else if (tag == TagListActions.EDIT) {

            val titleToPassToIntent = data.title
            val sourceToPassToIntent = data.source ?: ETagSetSource.APP_CREATED
            // Only MY_LIST and HISTORY map to a specific set type; every other place gets NONE.
            val typeToPassToIntent = when (data.currentPlace) {
                ETagPlace.MY_LIST -> ETagSetType.LIST
                ETagPlace.HISTORY -> ETagSetType.HISTORY
                else -> ETagSetType.NONE
            }


            val listToPassToIntent = ArrayList<TagItem>()
            data.list.forEach {
                listToPassToIntent.add(TagItem(it.tagWithoutDiaz))
            }
            val originalTagToPassToIntent = data.originalTagString
            // A set without a sourceId gets a random 10-character id, so the edit screen always
            // receives one.
            val sourceIdToPassToIntent = data.sourceId ?: JsonUtils.randomString(10)

            val tagSetToPassToIntent = TagSet(
                titleToPassToIntent,
                sourceToPassToIntent,
                typeToPassToIntent,
                listToPassToIntent,
                originalTagToPassToIntent,
                setId = sourceIdToPassToIntent
            )

            // The edit event is posted to both the view model and the repository before the editor
            // starts.
            tagViewModel.getEditEvent().postValue(data)
            App.instance.getTagRepository().getEditEvent().postValue(data)

            val activity = getBaseActivity()
            val intent = Intent(getBaseActivity(), AdvancedTagGenerateEditActivity::class.java)

            val advancedTagGenerateEditInput = AdvancedTagGenerateEditInput(
                "",
                EAdvanceViewType.EDIT,
                tagSetToPassToIntent,
                data.currentPlace
            )

            val serializedInput = JsonUtils.gson.toJson(advancedTagGenerateEditInput)
            intent.putExtra("input", serializedInput)

            activity.startActivity(intent)
        }
    }


    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        // Only afterTextChanged does work. It collects capture group 1 of every match of the
        // configured tag regex.
        override fun afterTextChanged(editable: Editable) {
            val input = editable.toString()

            val regMatcher = Pattern.compile(AppConfig.getTagRegex()).matcher(input)

            var resList = mutableListOf<CharSequence>()
            var contain = false

            while (regMatcher.find()) {
                val group = regMatcher.group(1)

                if (!group.isNullOrEmpty()) {
                    resList.add(group)
                }
                contain = true
            }

            // Matches with no captured text clear the field, except when the input is empty or
            // just "#".
            if (contain && resList.size == 0 && input != "#" && input != ""){
                editText.setText("")
                return
            }

            // If the regex captures abc from "#abc", that exact input waits for more typing; the
            // tag is added only once the input differs, for example after a separator.
            if (resList.size == 1 && (input == "${resList[0]}" || input == "#${resList[0]}")) {
                return
            }

            if (resList.size > 0) {
                resList.forEach {
                    addTag(it.toString())
                }
                // A trailing '#' is kept in the field so the user can go on typing the next tag,
                // and the cursor is moved to its end.
                if(input.last() == '#') {
                    editText.setText("#")
                    editText.setSelection(editText.text?.length ?: 0)
                } else {
                    editText.setText("")

                }
            }
        }
    }

    /**
     * Concatenates the chip tags via withDiaz, with nothing added between them, and appends any
     * unsubmitted text from the input field.
     */
    val dataAsText: String
        get() {
            var result = ""
            tagChips.children
                .filter { it.tag is ViewTagData && it is Chip }
                .map { (it.tag as ViewTagData).tag }
                .forEach { result += it.withDiaz() }
            if (!editText.text.toString().isBlank()) {
                result += editText.text.toString().withDiaz()
            }
            return result
        }

    /**
     * Built from data.list, not from the chips, with the hash removed.
     */
    val tagList: List<String>
        get() = data.list.map { it.tag.withoutDiaz() }

    fun addTag(tag: String) {
        // Once 30 tags are reached, further tags are silently ignored. Duplicates are not checked.
        if (data.list.size >= MAX_TAG_COUNT_IN_PAGE) return
        val tagData = ViewTagData(tag)
        data.list.add(tagData)
        val chip = createChip(tagData)
        // New chips go just before editText when it is attached, and at the end otherwise.
        if (tagChips.indexOfChild(editText) > -1) {
            tagChips.addView(chip, tagChips.indexOfChild(editText))
        } else {
            tagChips.addView(chip, tagChips.childCount)
        }
    }

    fun removeTag(tag: String) {
        // Matches the exact tag string, including any hash. The chip is found by its view tag,
        // which is the removed ViewTagData.
        if (data.list.map { it.tag }.indexOf(tag) > -1) {
            val removedTag = data.list.removeAt(data.list.map{ it.tag }.indexOf(tag))
            tagChips.removeView(tagChips.findViewWithTag(removedTag))
        }
    }

    fun isChanged(initialData: ViewTagCollectionData): Boolean {
        // Reports a change when the trimmed titles differ, the sizes differ, or any tag differs at
        // the same position. Reordering alone therefore counts as a change.
        var changed = true
        if (titleView.text.toString().trim() == initialData.title.trim() &&
            initialData.list.size == data.list.size
        ) {
            changed = false
            for (i in initialData.list.indices) {
                if (initialData.list[i].tag != data.list[i].tag) {
                    changed = true
                }
            }
        }
        return changed
    }

    fun containsTag(tag: String): Boolean {
        // Comparison ignores the hash, so "#cat" matches "cat".
        return data.list.map { it.tag.withoutDiaz() }.contains(tag.withoutDiaz())
    }

    private val keyListener = OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            // A press of Delete in an empty field removes the last tag. Returning false lets the
            // EditText still handle the key.
            if (editText.text.toString().isBlank() && data.list.isNotEmpty()) {
                // Removes both the last data item and its chip so the two stay in step.
                val removedTag = data.list.removeAt(data.list.size - 1)
                tagChips.removeView(tagChips.findViewWithTag(removedTag))
                editText.setText("")
            }
        }
        return@OnKeyListener false
    }

    companion object {
        /**
         * The cap that addTag enforces on data.list.
         */
        const val MAX_TAG_COUNT_IN_PAGE = 30
    }
}
