/*
 * Lets a chip react to changes in the repository's pool tags once a refresh listener is set. Each
 * emission cancels any pending call and schedules the listener after a random 150 to 299 ms, so a
 * burst of changes yields one call. Observation is tied to the activity's lifecycle and is dropped
 * on detach along with any pending call.
 */
package lanrozo.app.customview

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import androidx.lifecycle.Observer
import com.google.android.material.chip.Chip
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.util.ActivityProvider

class TagChipView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyle: Int = 0
) : Chip(context, attrs, defStyle) {

    private val activityProvider = ActivityProvider(context)
    val baseActivity: BaseActivity
        get() = activityProvider.getBaseActivity()
    /**
     * Stays null until setTagPoolRefreshListener is called, so refreshTags does nothing before
     * then.
     */
    private var refreshListener: (() -> Unit)? = null
    /**
     * Set only when a listener is registered, so a chip that never observed skips the removal on
     * detach.
     */
    private var observing = false
    private val handler = Handler()
    private val tagsObserver = Observer<List<String>> { onTagsChanged(it) }

    private fun onTagsChanged(tags: List<String>?) {
        if (!baseActivity.isFinishing) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                refreshTags()
            }, 150 + (Math.random() * 150).toLong())
        }
    }

    private fun refreshTags() {
        if (!baseActivity.isFinishing) {
            refreshListener?.invoke()
        }
    }

    fun setTagPoolRefreshListener(tagPoolRefreshListener: () -> Unit) {
        this.refreshListener = tagPoolRefreshListener
        observing = true

        App.instance.getTagRepository().getPoolTags().observe(baseActivity, tagsObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // observing is only set once a refresh listener has been registered. A pending refresh
        // goes with the observer.
        if (observing) {
            App.instance.getTagRepository().getPoolTags().removeObserver(tagsObserver)
            handler.removeCallbacksAndMessages(null)
        }
    }
}
