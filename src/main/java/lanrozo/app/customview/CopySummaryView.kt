/*
 * Shows a summary sheet over the activity after hashtags are copied. It is built as a full-screen
 * overlay CoordinatorLayout that holds an inflated sheet driven by a BottomSheetBehavior. The
 * companion's show() removes any earlier sheet found by tag and then calls attachSummarySheet.
 * That method binds the views, sets the behavior to collapsed when there are tags and expanded
 * when there are none, and posts starting slide offsets so that SheetCallback.onSlide lays out the
 * first frame. onSlide derives every translation, alpha, the header text and the height of the top
 * section from slideOffset, screenHeight, peekHeight and the stored header icon corner. Picking a
 * platform saves it, rebinds the platform views and posts copiedLiveData, whose observer rebuilds
 * the preview and copies it again until the overlay detaches.
 */
package lanrozo.app.customview

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton

import hashtagmanager.app.R

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.PickerAdapterInfoData
import lanrozo.app.billing.BillingManager
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.fragments.dialogs.PickerDialogFactory
import lanrozo.app.fragments.dialogs.PickerDialogFragment
import lanrozo.app.util.AdConfig
import lanrozo.app.util.CopyTextUtils
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.extensions.SlideDirection
import lanrozo.app.util.extensions.SlideType
import lanrozo.app.util.extensions.SlideUtils

import kotlin.math.pow

/**
 * One instance belongs to one shown sheet. The lateinit view fields are assigned only in
 * attachSummarySheet, so any member that reads them before that call throws
 * UninitializedPropertyAccessException.
 */
class CopySummaryView {

    private lateinit var lyBottomFix: ViewGroup
    private lateinit var tvHeader: TextView
    private lateinit var tvFreeExp: TextView
    private lateinit var icCopyHeader: ImageView
    private lateinit var lyPlatformMain: LinearLayout
    private lateinit var lyTopNestedScrollView: NestedScrollView
    private lateinit var tvPlatformTitle: TextView
    private lateinit var tvPlatformDesc: TextView
    private lateinit var ivPlatform: ImageView
    private lateinit var rlMainPlatform: ViewGroup
    private lateinit var lyPlatformPickers: LinearLayout
    private lateinit var lyPlatformClick: ViewGroup
    private lateinit var ibClose: ImageButton
    private lateinit var tvCopyPreviewView: TextView
    private lateinit var copyPreviewViewNested: ScrollView
    private lateinit var icCopy: ImageView
    private lateinit var btOpenPlatform: MaterialButton

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    /**
     * Read once from rootLayout.height in attachSummarySheet and never updated, so all of
     * onSlide's offsets are measured against that single value.
     */
    private var screenHeight = 0
    /**
     * copyIconRight and copyIconBottom are written only by storeCopyIconPosition after layout and
     * stay 0 until then.
     */
    private var copyIconRight = 0f
    private var copyIconBottom = 0f

    /**
     * Null means show() was called without a list, and that selects the fixed, expanded layout. An
     * empty list is not null, so it still gets the collapsed, draggable sheet, but
     * updateCopyPreview then skips building the text.
     */
    private val copyTags: List<String>?
    private var chosenPlatform = DisplayUtils.getChosenPlatform()


    /**
     * A single observer instance per sheet lets removeObserver and the detach listener unregister
     * exactly what observe registered.
     */
    private val copiedObserver = BooleanObserver(this)

    constructor(copyTags: List<String>?) {
        this.copyTags = copyTags
    }


    /**
     * The order matters here: views must be found before the behavior, the listeners and the
     * posted slides use them, and screenHeight and peekHeight must be set before the first onSlide
     * runs.
     */
    private fun attachSummarySheet(activity: BaseActivity) {
        //background overlay
        val parent = CoordinatorLayout(activity).apply {
            // A clickable overlay consumes taps, so views beneath it get none; its click listener
            // leads to onOverlayClick.
            isClickable = true
            setOnClickListener(ControllerClickListener(this@CopySummaryView))
            // show() looks up this exact tag to remove an earlier sheet, so the two strings must
            // stay equal.
            tag = "CopySummaryBottomSheetView"
            translationZ = 40f
        }
        // The params are cast only after addView, because rootLayout generates them; the cast
        // holds only if rootLayout produces CoordinatorLayout.LayoutParams.
        activity.rootLayout.addView(parent)
        val parentParams = parent.layoutParams as CoordinatorLayout.LayoutParams
        parentParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        parentParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        // The layout is inflated with no parent, so root receives its params from parent.addView
        // as CoordinatorLayout.LayoutParams, which is what makes the cast to sheetParams work.
        val root: ViewGroup = View.inflate(activity, R.layout.view_copy_summary_bottom_sheet, null) as ViewGroup
        parent.addView(root)


        //init views
        lyBottomFix = root.findViewById(R.id.ly_bottom_fix)
        icCopy = root.findViewById(R.id.ic_copy_done)
        tvHeader = root.findViewById(R.id.tv_header)
        icCopyHeader = root.findViewById(R.id.ic_copy_header)
        tvFreeExp = root.findViewById(R.id.tv_free_exp)
        lyPlatformMain = root.findViewById(R.id.ly_platform_main)
        lyTopNestedScrollView = root.findViewById(R.id.ly_top_to_show)
        tvPlatformTitle = root.findViewById(R.id.tv_platform_title)
        tvPlatformDesc = root.findViewById(R.id.tv_platform_desc)
        ivPlatform = root.findViewById(R.id.iv_platform_icon)
        rlMainPlatform = root.findViewById(R.id.rl_main_platform)
        lyPlatformPickers = root.findViewById(R.id.ly_platform_pickers)
        lyPlatformClick = root.findViewById(R.id.ly_platform_click)
        ibClose = root.findViewById(R.id.close)
        tvCopyPreviewView = root.findViewById(R.id.tv_copy_view)
        copyPreviewViewNested = root.findViewById(R.id.copy_nested)
        btOpenPlatform = root.findViewById(R.id.bt_open_platform)
        screenHeight = activity.rootLayout.height

        // create can return null; onDoneDrawableReady passes the null to setImageDrawable and
        // skips start() through ?.
        val animDone = AnimatedVectorDrawableCompat.create(activity, R.drawable.avd_done)

        //set free hashtags left on views
        //never below 0
        tvFreeExp.text = App.instance.getString(R.string.hashtags_free_left, (Math.max(0, (AdConfig.freeTagsLimit.value() - DisplayUtils.getFreeTagsUsed()))))

        //no exp if premium
        if (BillingManager.isPro()) tvFreeExp.visibility = View.INVISIBLE


        //remove copy from header if no copy tags
        if (hasNoCopyTags()) {
            // Without tags there is no copied-state strip to show.
            lyBottomFix.visibility = View.GONE

        } else {
            //slide the sheet in
            SlideUtils.slide(root, SlideDirection.UP, SlideType.SHOW, 500)

            //scroll the preview down by its text height
            copyPreviewViewNested.postDelayed(ActivityControllerRunnable(activity, this), 300)

            copyPreviewViewNested.setOnTouchListener(TouchDelegateListener.INSTANCE)
        }
        // A Z of 50 keeps the sheet above the overlay, which has 40.
        root.translationZ = 50f

        val sheetParams = root.layoutParams as CoordinatorLayout.LayoutParams
        sheetParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        sheetParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // With tags the sheet starts collapsed, hideable and draggable. Without tags it starts
        // expanded and cannot be dragged or hidden, so an outside tap does nothing (onOverlayClick
        // checks isHideable) and only the close button removes it.
        bottomSheetBehavior = BottomSheetBehavior(activity, null)
        bottomSheetBehavior.state = if (hasNoCopyTags()) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        // All of onSlide's geometry depends on this peek height.
        bottomSheetBehavior.peekHeight = DisplayUtils.dpToPx(384)
        bottomSheetBehavior.isHideable = !hasNoCopyTags()
        bottomSheetBehavior.isDraggable = !hasNoCopyTags()
        sheetParams.behavior = bottomSheetBehavior

        // Asks for a new layout so the changed params and the newly set behavior take effect.
        root.requestLayout()

        // These match what SheetCallback.onSlide sets at slideOffset 0, so the first frame agrees
        // with the offset-0 slide posted below.
        lyBottomFix.translationY = -(screenHeight - bottomSheetBehavior.peekHeight).toFloat()
        icCopy.translationY = -(screenHeight - bottomSheetBehavior.peekHeight).toFloat()

        //remember the header icon's bottom-right corner once laid out
        icCopyHeader.post(ControllerRunnable(this))

        // Closing removes the overlay directly, without going through STATE_HIDDEN; the detach
        // listener still drops the observer.
        ibClose.setOnClickListener(CoordinatorClickListener(activity, parent))
        bindPlatform(activity)

        lyPlatformClick.setOnClickListener(ActivityControllerClickListener(this, activity))

        // Starts hidden. At offset 0 fadeAlpha is 1, so onSlide keeps the alpha at 0 until the
        // sheet moves.
        lyPlatformMain.alpha = 0f
        //animating done drawable
        icCopy.postDelayed(ActivityCallbackRunnable(activity, this, animDone), 400)

        // The same callback instance is shared by the behavior, the posted SheetSlideRunnables and
        // the header icon click.
        val sheetCallback = SheetCallback(activity, parent)
        bottomSheetBehavior.addBottomSheetCallback(sheetCallback)

        if (hasNoCopyTags()) {
            // Offset 1 is applied on the next loop and again 100 ms later. onSlide reads live view
            // heights, which can differ between the two runs.
            root.post(SheetSlideRunnable(sheetCallback, root, 1f))
            root.postDelayed(SheetSlideRunnable(sheetCallback, root, 1f), 100)

        } else {
            // With tags the collapsed layout (offset 0) is applied first. The offset 0.101 that
            // follows is just above the 0.1 cutoff in onSlide(), so lyTopNestedScrollView becomes
            // visible.
            root.post(SheetSlideRunnable(sheetCallback, root, 0f))
            root.postDelayed(SheetSlideRunnable(sheetCallback, root, 0.101f), 10)
        }



        btOpenPlatform.setOnClickListener(OpenPlatformClickListener(this, activity))

        icCopyHeader.setOnClickListener(ControllerGroupClickListener(this, root, sheetCallback))
        // Builds the preview and copies it before the observer is registered, so the clipboard is
        // filled even if copiedLiveData never changes.
        updateCopyPreview()



        App.instance.getViewModel().copiedLiveData.removeObserver(copiedObserver)
        // Observing with the activity as owner ties delivery to its lifecycle. LiveData also
        // delivers its current value once active, so a stored true runs updateCopyPreview again.
        App.instance.getViewModel().copiedLiveData.observe(activity, copiedObserver)
        // Removed with the overlay, so a closed or replaced sheet no longer rewrites the clipboard.
        parent.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = App.instance.getViewModel().copiedLiveData.removeObserver(copiedObserver)
        })

    }

    /**
     * Tests only for null; an empty list counts as having tags.
     */
    fun hasNoCopyTags() = copyTags == null

    /**
     * Acts only from the collapsed state and then repeats the two posted offset-1 slides that the
     * tagless path uses, so the expanded layout is laid out at once.
     */
    private fun expandSheetOnClick(root: ViewGroup, sheetCallback: SheetCallback) {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            root.post(SheetSlideRunnable(sheetCallback, root, 1f))
            root.postDelayed(SheetSlideRunnable(sheetCallback, root, 1f), 100)
        }
    }

    private fun openPlatform(activity: BaseActivity) {
        chosenPlatform.openPlatform(activity)
    }

    /**
     * Runs 400 ms after attach, so a finishing activity is checked first, before the image is set.
     */
    private fun onDoneDrawableReady(activity: BaseActivity, doneAnimDrawable: AnimatedVectorDrawableCompat?) {
        //animating done drawable
        if (!activity.isFinishing) {
            icCopy.setImageDrawable(doneAnimDrawable)
            doneAnimDrawable?.start()
        }
    }


    /**
     * Lists every SocialPlatforms entry, preselects the current value and sends the user's choice
     * to PlatformSelectListener.
     */
    private fun showPlatformPicker(activity: BaseActivity) {
        PickerDialogFactory
                .create(PickerDialogFragment(App.instance.getString(R.string.platform_pick_txt),
                        SocialPlatforms.getAll().map {
                            PickerAdapterInfoData(it.title, it.description, it.value, it.drawable)
                        }, chosenPlatform.value),
                        PlatformSelectListener(activity))
                .show(activity)
    }

    /**
     * Does nothing when the same platform is picked again. Otherwise it saves the choice, asks
     * pickers to refresh, rebinds the views and posts copied = true; through the observer that
     * rebuilds the preview and recopies the text in the new platform's format.
     */
    private inner class PlatformSelectListener(private val activity: BaseActivity) : (String) -> Unit {
        override fun invoke(value: String) {
            // Unknown values fall back to INSTA.
            val newPlatform = SocialPlatforms.values().find { it.value == value } ?: SocialPlatforms.INSTA
            if (newPlatform != chosenPlatform) {
                chosenPlatform = newPlatform
                DisplayUtils.saveChosenPlatform(chosenPlatform)
                App.instance.getLiveDataHolder().getPickerRefreshLiveData().postValue(true)
                bindPlatform(activity)
                App.instance.getViewModel().copiedLiveData.postValue(true)
            }
        }
    }

    /**
     * Returns on null or empty tags, which is why the !! below follows the null check. After
     * copying under the app-name label, centering is posted 100 ms later, once the new text has
     * been measured.
     */
    private fun updateCopyPreview() {
        if (hasNoCopyTags() || copyTags.isNullOrEmpty()) return
        val text = CopyTextUtils.buildCopyText(copyTags!!, chosenPlatform)
        tvCopyPreviewView.text = text
        CopyTextUtils.copyToClipboard(App.instance.getString(R.string.app_name_), text)
        tvCopyPreviewView.postDelayed(ControllerTaskRunnable(this), 100)
    }

    /**
     * Clears the picker rows and recreates one view per copy option of the platform; a null tag
     * list is passed on as an empty list.
     */
    private fun bindPlatform(activity: BaseActivity) {
        tvPlatformTitle.text = chosenPlatform.title
        tvPlatformDesc.text = chosenPlatform.description
        ivPlatform.setImageResource(chosenPlatform.drawable)

        btOpenPlatform.setIconResource(chosenPlatform.drawable)
        btOpenPlatform.text = App.instance.getString(R.string.open_platform, chosenPlatform.title)

        lyPlatformPickers.removeAllViews()
        chosenPlatform.copyOptions.forEach {
            lyPlatformPickers.addView(it.createView(activity, copyTags ?: emptyList()))
        }
    }

    /**
     * Reaching STATE_HIDDEN removes the whole overlay, which also fires the detach listener that
     * drops the observer.
     */
    inner class SheetCallback(val activity: BaseActivity, val parent: View) : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                activity.rootLayout.removeView(parent)
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // The offset runs from -(screenHeight - peekHeight) at slideOffset 0 to 0 at
            // slideOffset 1.
            // For example, 2000 and 1000 give -1000, then -500 at 0.5, then 0.
            lyBottomFix.translationY = -((screenHeight - bottomSheetBehavior.peekHeight) * (1 - slideOffset))
            // icCopy also rises by half the gap as the sheet opens. With 2000 and 1000 it sits at
            // -1000 at offset 0, at -500 - 250 = -750 at 0.5, and at 0 - 500 = -500 at 1.
            icCopy.translationY = -((screenHeight - bottomSheetBehavior.peekHeight) * (1 - slideOffset)) - (0.5f * (screenHeight - bottomSheetBehavior.peekHeight) * slideOffset)


            //===============ICCOPY IN CIRCLE=============================

            //fades out as the sheet expands, fully gone above 0.95
            val fadeAlpha = if (slideOffset > 0.95) 0.0 else 1 / 0.95.pow(2) * (-slideOffset.pow(2) + 0.95.pow(2))

            //hide ic copy
            icCopy.alpha = fadeAlpha.toFloat()
            // The scale grows linearly from 1 at offset 0 to 1.5 at offset 1.
            icCopy.scaleX = 1 + slideOffset / 2
            icCopy.scaleY = 1 + slideOffset / 2
            //hide explain
            tvFreeExp.alpha = fadeAlpha.toFloat()

            //==============ICCOPY MOVE === ===========================================
            //move ic copy
            icCopyHeader.translationX = -slideOffset * (copyIconRight - tvHeader.x + DisplayUtils.dpToPx(10))
            // Both header icon translations scale linearly with slideOffset and reach their full
            // value at 1. X is measured from copyIconRight, so it is off until
            // storeCopyIconPosition has run.
            icCopyHeader.translationY = -slideOffset * ((copyIconBottom - tvHeader.y) - tvHeader.height - ((icCopyHeader.height - tvHeader.height) / 2))


            //==============TVHEADER SHOW IN PLACE==========================
            //show in header
            tvHeader.alpha = (1 / (0.5.pow(2) + 0.15) * ((slideOffset - 0.5).pow(2) + 0.15)).toFloat()
            // The header alpha formula gives 1 at offset 0, drops to 0.15/0.4 = 0.375 at 0.5, and
            // returns to 1 at 1, so the text change at 0.5 happens while the header is dimmest.
            tvHeader.text = activity.getString(if (slideOffset > 0.5) R.string.customize_copied_tags else R.string.hashtags_copied)

            //============PLATFORM EXPLANATION IN PLACE============================
            //hide top
            if (slideOffset < 0.1f) lyTopNestedScrollView.visibility = View.GONE
            else lyTopNestedScrollView.visibility = View.VISIBLE
            // fadeAlpha is (0.9025 - s²)/0.9025, so at offset 0.5 it is about 0.723 and this row's
            // alpha about 0.277; above 0.95 the row is fully opaque.
            lyPlatformMain.alpha = 1f - fadeAlpha.toFloat()
            //change height of to_show view, only if needed
            val topParams = lyTopNestedScrollView.layoutParams as ViewGroup.MarginLayoutParams
            // With screen 2000, peek 1000, icCopy 100 px and 30dp taken as 90 px, openHeight is
            // 1190, so the top section is 595 px tall at offset 0.5.
            val openHeight = ((screenHeight - bottomSheetBehavior.peekHeight) + icCopy.height + DisplayUtils.dpToPx(30))
            // Without tags the height is left as the layout defines it and only the bottom margin
            // is set.
            if (!hasNoCopyTags()) topParams.height = (openHeight * slideOffset).toInt()
            else topParams.bottomMargin = DisplayUtils.dpToPx(16)
            // Assigning the params back is what triggers the re-layout with the new height or
            // margin.
            lyTopNestedScrollView.layoutParams = topParams
            //change platform settings pos
            lyPlatformMain.translationY = -((1f - slideOffset) * openHeight)

            // The close button shows only when the sheet is almost fully expanded.
            if (slideOffset > 0.99f) ibClose.visibility = View.VISIBLE
            else ibClose.visibility = View.GONE

        }

    }

    //scroll the preview down by its text height
    private fun fullScrollOnShowDone(activity: BaseActivity) {
        // Runs 300 ms after attach. Scrolling by the text height moves toward the end of the
        // preview, and ScrollView limits the scroll to its range.
        if (activity.isFinishing) return
        copyPreviewViewNested.smoothScrollBy(0, tvCopyPreviewView.height)
    }


    /**
     * If the text is shorter than its scroll view it is centered; for example a 300 px view and
     * 100 px of text give a translationY of 100.
     */
    private fun centerPreviewText() {
        if (tvCopyPreviewView.height < copyPreviewViewNested.height) {
            tvCopyPreviewView.translationY = (copyPreviewViewNested.height - tvCopyPreviewView.height) / 2f
        } else {
            tvCopyPreviewView.translationY = 0f
        }
    }


    companion object {

        /**
         * Any sheet already carrying the tag is removed before a new instance attaches, so one
         * show() call leaves one overlay.
         */
        fun show(activity: BaseActivity, list: List<String>? = null) {
            val existView = activity.rootLayout.findViewWithTag<ViewGroup>("CopySummaryBottomSheetView")
            activity.rootLayout.removeView(existView)
            CopySummaryView(list).attachSummarySheet(activity)
        }

        // Targets of the Java listeners and runnables that attachSummarySheet hands to its views.

        @JvmStatic
        fun onOverlayClick(controller: CopySummaryView, view: View) {
            // Only sheets with tags are hideable, so a tagless sheet ignores outside taps.
            if (controller.bottomSheetBehavior.isHideable) {
                // Tapping outside passes STATE_HIDDEN, and the callback's onStateChanged then
                // removes the overlay.
                controller.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }

        @JvmStatic
        fun scrollPreview(activity: BaseActivity, controller: CopySummaryView) {
            controller.fullScrollOnShowDone(activity)
        }

        /**
         * Returning false leaves the event unconsumed, so the ScrollView still scrolls the preview
         * while the sheet is kept from taking the drag.
         */
        @JvmStatic
        fun onPreviewTouch(view: View, event: MotionEvent): Boolean {
            //do not allow sheet consume move event
            view.parent.requestDisallowInterceptTouchEvent(true)
            return false
        }

        @JvmStatic
        fun storeCopyIconPosition(controller: CopySummaryView) {
            // Posted because x and width are only known after layout. Until this runs both values
            // are 0, and the header icon's translationX in onSlide() uses them.
            controller.copyIconRight = controller.icCopyHeader.x + controller.icCopyHeader.width
            controller.copyIconBottom = controller.icCopyHeader.y + controller.icCopyHeader.height
        }

        @JvmStatic
        fun onCloseClick(activity: BaseActivity, parent: CoordinatorLayout, view: View) {
            activity.rootLayout.removeView(parent)
        }

        @JvmStatic
        fun onPlatformRowClick(controller: CopySummaryView, activity: BaseActivity, view: View) {
            controller.showPlatformPicker(activity)
        }

        @JvmStatic
        fun onOpenPlatformClick(controller: CopySummaryView, activity: BaseActivity, view: View) {
            controller.openPlatform(activity)
        }

        @JvmStatic
        fun runDoneAnimation(activity: BaseActivity, controller: CopySummaryView, drawable: AnimatedVectorDrawableCompat?) {
            controller.onDoneDrawableReady(activity, drawable)
        }

        @JvmStatic
        fun onHeaderIconClick(controller: CopySummaryView, root: ViewGroup, sheetCallback: SheetCallback, view: View) {
            controller.expandSheetOnClick(root, sheetCallback)
        }

        /**
         * Only true refreshes the preview; false and null are ignored.
         */
        @JvmStatic
        fun onCopiedChanged(controller: CopySummaryView, value: Boolean?) {
            if (value == true) controller.updateCopyPreview()
        }

        /**
         * Centering depends on measured heights, which is why it is reached through a post after
         * the text is set.
         */
        @JvmStatic
        fun centerPreview(controller: CopySummaryView) {
            controller.centerPreviewText()
        }
    }

}
