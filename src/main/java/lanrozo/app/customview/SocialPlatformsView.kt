/*
 * Hosts a horizontal picker of social platforms in which the item nearest the middle grows and the
 * others shrink, with a row of small dots positioned between the items. Setup is deferred:
 * resuming the activity schedules it, and it only runs while the view is attached, which sizes
 * everything to the screen, then builds the recycler and dots, then jumps to the saved platform.
 * When a scroll settles, the snapped item is published through currentItemLiveData and saved. A
 * shared refresh LiveData re-centres the list, and haptic ticks stay off during programmatic
 * scrolls until a one-second timer turns them back on.
 */
package lanrozo.app.customview

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.PlatformAdapter
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.util.ActivityProvider
import lanrozo.app.util.DisplayUtils
import lanrozo.app.util.asPixel
import kotlin.math.abs
import kotlin.math.min

class SocialPlatformsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), LifecycleObserver {

    private lateinit var content: ViewGroup
    private lateinit var rvPlatforms: RecyclerView
    private lateinit var lyDots: RelativeLayout

    private lateinit var snapHelper: LinearSnapHelper
    private lateinit var layoutManager: ScalingLayoutManager
    private lateinit var adapter: PlatformAdapter

    private val activityProvider = ActivityProvider(context)
    /**
     * Order of items shown by the adapter; its size is also the modulus used when jumping to the
     * saved platform.
     */
    private var platforms = SocialPlatforms.getPickerPlatforms()
    /**
     * Set only after a full setup; onResume and onReadyChanged use it to tell whether setup must
     * still run or the recycler already exists.
     */
    private var isInitialized = false

    val currentItemLiveData = MutableLiveData<SocialPlatforms>()
    val baseActivity: BaseActivity
        get() = activityProvider.getBaseActivity()

    private val refreshObserver = Observer<Boolean> {
        onReadyChanged(it)
    }

    /**
     * Filled once in setupRecycler with 32 dots, which ScalingLayoutManager places by index: three
     * before the first visible item and three after each item.
     */
    private var dots: MutableList<AppCompatImageView> = ArrayList()
    /**
     * These three sizes are in dp until asPixel converts them, and fitSizesToScreen rescales them
     * once before the adapter and dots are built.
     */
    private var dotSize = 4
    private var itemSpacing = 12
    private var itemSize = 48
    private val minScale = .4f
    private val visibleCount = 7

    /**
     * Needs fitSizesToScreen to have run first, since the adapter and each dot take the scaled
     * sizes when they are created.
     */
    private fun setupRecycler() {
        snapHelper = LinearSnapHelper()
        layoutManager = ScalingLayoutManager(baseActivity)
        rvPlatforms.layoutManager = layoutManager
        rvPlatforms.setHasFixedSize(true)

        adapter = PlatformAdapter(baseActivity, platforms, itemSpacing, itemSize)
        rvPlatforms.adapter = adapter

        snapHelper.attachToRecyclerView(rvPlatforms)

        scrollToCenter()

        val dotsCount = 32
        repeat(dotsCount) {
            val dot = AppCompatImageView(context)
            dot.scaleType = ImageView.ScaleType.FIT_XY
            val layoutParams = ViewGroup.MarginLayoutParams(dotSize.asPixel(), dotSize.asPixel())
            layoutParams.marginStart = -dotSize.asPixel()
            layoutParams.marginEnd = 0
            dot.layoutParams = layoutParams
            dot.setImageResource(R.drawable.dot_blue_circle)
            lyDots.addView(dot)
            dots.add(dot)
        }

        // Removing first keeps a single copy of the listener registered.
        rvPlatforms.removeOnScrollListener(scrollListener)
        rvPlatforms.addOnScrollListener(scrollListener) //To detect selected platform
    }

    private fun scrollToCenter() {
        try {
            //Disable haptic while scrolling to center, it is reenabled after a delay
            rvPlatforms.isHapticFeedbackEnabled = false

            //Center the element
            layoutManager.scrollToPositionWithOffset((Int.MAX_VALUE / 2) - (Int.MAX_VALUE / 2) % platforms.size + DisplayUtils.getChosenPlatform().orderInPickerView - 4, 0)
            // A one-pixel smooth scroll passes through the scroll states back to idle, so the
            // listener publishes the platform the list now rests on.
            rvPlatforms.smoothScrollBy(1, 0)

            scheduleHapticReenable()
        } catch (e: Throwable) {
        }
    }

    //Scales items around the center and places the dots between them
    private inner class ScalingLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {

        /**
         * False until the first pass, so the dots are placed at least once even when that pass has
         * dx of 0.
         */
        private var laidOut = false

        /** Sets the view's start margin  */
        private fun setItemMarginStart(view: View, marginStart: Int) {
            var layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = marginStart
            view.layoutParams = layoutParams
        }

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            super.onLayoutChildren(recycler, state)
            // A zero scroll after each layout reapplies the scaling to the freshly laid out
            // children.
            scrollHorizontallyBy(0, recycler, state)
        }

        override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
            val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
            val midpoint = this.width / 2f

            //Resize items on scrolls to simulate bubbles animation
            var scale: Float
            for (i in 0 until childCount) {
                val child = this.getChildAt(i)!!

                val childWidth = child.width
                val half = childWidth / 2
                val childMidpoint = child.left + half
                val d = midpoint - childMidpoint
                // Scale falls linearly from 1.0 at the centre to minScale at 0.8 of a width away:
                // at d of half a width, ds is 0.5, s is 0.6 - 0.375 = 0.225 and scale is 0.625.
                if (Math.abs(d) > childWidth * .8) {
                    scale = minScale
                } else {
                    val ds = abs(d) / childWidth
                    val s = .6f - ds * .75f
                    scale = minScale + s
                }

                child.scaleX = scale
                child.scaleY = scale
            }

            //Skip the dots when already laid out and not scrolled
            if (laidOut && dx == 0) {
                return scrolled
            } else {
                laidOut = true
            }

            //Calculate the gap between dots for each pair of adjacent items
            val dotGaps = ArrayList<Float>()
            // One gap per adjacent pair, with the first and last pairs doubled: for three
            // children, [g0, g0, g1, g1]. Index 0 then serves the dots before the first item and
            // index i + 1 those after item i.
            val itemCount = childCount - 1
            for (i in 0 until itemCount) {
                val child1 = this.getChildAt(i)!!
                val child2 = this.getChildAt(i + 1)!!
                val child1Inset = (child1.width * (1 - child1.scaleX) / 2)
                val child2Inset = (child2.width * (1 - child2.scaleX) / 2)

                // The visible gap between two items holds three dots of width dotSize and four
                // equal gaps, hence the division by 4.
                val gap = (itemSpacing.asPixel().toFloat() + child1Inset + child2Inset - dotSize.asPixel() * 3) / 4

                //First and last gaps are added twice for the outer dots
                if (i == 0 || i == childCount - 2) {
                    // Taking the asPixel values as 12 for spacing and 4 for a dot, two items 48
                    // wide at scale 0.4 each have an inset of 14.4, so the gap is (12 + 28.8 - 12)
                    // / 4 = 7.2.
                    dotGaps.add(gap)
                }

                dotGaps.add(gap)
            }

            //Reset dot margins
            for (d in dots) {
                // Every dot starts at marginStart = -dotSize, one dot width before the start edge.
                // Only dots placed below move into view.
                setItemMarginStart(d, -dotSize.asPixel())
            }

            //Layout dots in case view is scrolled
            for (i in 0 until childCount) {
                // If an index passes the 32 dots or the end of dotGaps, it throws, and the catch
                // skips the rest of that child's dots.
                try {
                    val child = this.getChildAt(i)!!

                    // left and right are the scaled item's visible edges, not the view's laid-out
                    // bounds.
                    val inset = (child.width * (1 - child.scaleX) / 2f)

                    val left = child.left.toFloat() + inset
                    val right = child.width * child.scaleX + left

                    if (i == 0) {
                        //Dots before the first item
                        setItemMarginStart(dots[0], (left - (dotGaps[0] * 3) - (dotSize.asPixel() * 3)).toInt())

                        setItemMarginStart(dots[1], (left - (dotGaps[0] * 2) - (dotSize.asPixel() * 2)).toInt())

                        setItemMarginStart(dots[2], (left - (dotGaps[0] * 1) - dotSize.asPixel()).toInt())
                    }

                    // Dot j sits j + 1 gaps and j dot widths past the visible right edge, so the
                    // three dots fill the gap up to the next item.
                    for (j in 0 until 3) {
                        //Dots after the item
                        setItemMarginStart(dots[(i + 1) * 3 + j], (right + (dotGaps[i + 1] * (j + 1)) + dotSize.asPixel() * j).toInt())
                    }
                } catch (e: Throwable) {
                }
            }

            return scrolled
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            //Haptic tick on scroll state changes
            if (recyclerView.isHapticFeedbackEnabled) {
                recyclerView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            }

            // Only a settled list reports a selection. The identity check skips posting and saving
            // when the snapped platform is already current.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val centerView = snapHelper.findSnapView(layoutManager)
                if (centerView != null) {
                    val currentItem = currentItemLiveData.value
                    val centerPlatform = adapter.getItem(layoutManager.getPosition(centerView))
                    if (currentItem !== centerPlatform) {
                        currentItemLiveData.postValue(adapter.getItem(layoutManager.getPosition(centerView)))
                        DisplayUtils.saveChosenPlatform(centerPlatform)
                    }
                }
            }
        }
    }

    /**
     * With minScale 0.4, s is 0.7, so the width counts five full items, two edge items at 0.7, six
     * spacings and 4dp of slack. The multiplier shrinks everything to fit the screen less 32dp and
     * caps growth at 4/3.
     */
    private fun fitSizesToScreen() {
        //Calculate item sizes
        val itemWidth = itemSize.asPixel()
        val itemSpacing = this.itemSpacing.asPixel()
        val s = (minScale + ((1 - minScale) / 2))
        val maxVisibleItems = (visibleCount - 2) * 1f + (2f * s)
        val totalWidth = (itemSpacing * (visibleCount - 1) + 4.asPixel() + (maxVisibleItems * itemWidth))
        val availableWidth = (Resources.getSystem().displayMetrics.widthPixels - 32.asPixel()) * 1f
        val sizeMultiplier = min(availableWidth / totalWidth, 4f / 3f)

        // toInt truncates, so a multiplier of 0.9 turns itemSize 48 into 43 and dotSize 4 into 3.
        this.itemSize = (this.itemSize * sizeMultiplier).toInt()
        this.itemSpacing = (this.itemSpacing * sizeMultiplier).toInt()
        this.dotSize = (this.dotSize * sizeMultiplier).toInt()
        // The container keeps up with the new item size, as onAttachedToWindow sets it.
        content.layoutParams = content.layoutParams.apply { height = (itemSize + 8).asPixel() }
    }

    private val resumeHandler = Handler()
    private val setupHandler = Handler()

    init {
        initViews(context, attrs, defStyleAttr)
    }

    /**
     * Any earlier pending re-enable is cancelled first, so haptics come back one second after the
     * latest call.
     */
    private fun scheduleHapticReenable() {
        //Reenable haptic after a delay
        resumeHandler.removeCallbacksAndMessages(null)
        resumeHandler.postDelayed({
            enableHaptics()
        }, 1000)
    }

    private fun enableHaptics() {
        if (isAttachedToWindow && !baseActivity.isFinishing) {
            rvPlatforms.isHapticFeedbackEnabled = true
        }
    }

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        content = inflate(context, R.layout.view_social_platforms, this) as ViewGroup
        rvPlatforms = content.findViewById(R.id.rv_platforms)
        lyDots = content.findViewById(R.id.ly_dots)
        rvPlatforms.isHapticFeedbackEnabled = false

        // Observing the activity's lifecycle is what drives setup on resume and cleanup on pause.
        val lifecycler = baseActivity.lifecycle
        lifecycler.removeObserver(this@SocialPlatformsView)
        lifecycler.addObserver(this@SocialPlatformsView)
    }

    /**
     * Several resumes without a pause in between can post more than one setup.
     */
    private fun scheduleSetup() {
        setupHandler.postDelayed({
            setupIfAttached()
        }, 300)
    }

    //Set up only while attached and the activity is still alive
    private fun setupIfAttached() {
        if (isAttachedToWindow && !baseActivity.isFinishing) {
            fitSizesToScreen()
            setupRecycler()
            isInitialized = true
        }
    }

    /**
     * Before setup the recycler and layout manager are not yet assigned, so a refresh is ignored.
     */
    private fun onReadyChanged(isReady: Boolean) {
        if (isReady && isInitialized) {
            scrollToCenter()
        }
    }

    /**
     * Reapplies the container height from the current itemSize. The observer is removed before
     * being added so that reattaching leaves one registration, tied to the activity's lifecycle.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val params = content.layoutParams
        params.height = (itemSize + 8).asPixel()
        content.layoutParams = params

        App.instance.getLiveDataHolder().getPickerRefreshLiveData().removeObserver(refreshObserver)
        App.instance.getLiveDataHolder().getPickerRefreshLiveData().observe(baseActivity, refreshObserver)
    }

    /**
     * Cancels the pending haptic re-enable and setup so neither runs while paused, and silences
     * ticks at once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        resumeHandler.removeCallbacksAndMessages(null)
        setupHandler.removeCallbacksAndMessages(null)
        rvPlatforms.isHapticFeedbackEnabled = false
    }

    /**
     * Runs setup on the first resume, and later only restarts the haptic delay.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (!isInitialized) {
            scheduleSetup()
        } else {
            scheduleHapticReenable()
        }
    }
}
