/*
 * A floating button that shows how many tags are in the repository's pool and offers actions on
 * that pool. It observes the pool LiveData, so each change rewrites the count and hides the whole
 * view when the pool is empty. A tap opens a dialog listing the pool, and a long press toggles an
 * options panel with reset and info entries. The optionsShown flag mirrors the panel's visibility,
 * and every path that shows or hides the panel updates both together.
 */
package lanrozo.app.customview

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import hashtagmanager.app.R
import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.fragments.dialogs.BannedTagsDialog
import lanrozo.app.fragments.dialogs.BannedTagsDialogArgs
import lanrozo.app.util.ActivityProvider

class TagPoolFabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
	private val activityProvider = ActivityProvider(context)

	val baseActivity: BaseActivity
		get() = activityProvider.getBaseActivity()

	private lateinit var content: ViewGroup
	private lateinit var tagPoolFab: View
	private lateinit var tvCount: TextView
	private lateinit var lyOptions: View
	private lateinit var resetOption: View
	private lateinit var infoOption: View

	private var optionsShown: Boolean = false

	init {
		initViews(context, attrs, defStyle)
	}

	private fun initViews(context: Context, attrs: AttributeSet?, defStyle: Int) {
		// Inflating with this as root returns this view itself, so the lookups below search the
		// inflated children.
		content = View.inflate(context, R.layout.view_tag_pool, this) as ViewGroup
		tagPoolFab = content.findViewById(R.id.tag_pool)
		tvCount = content.findViewById(R.id.tv_count)
		lyOptions = content.findViewById(R.id.fab_options)
		resetOption = content.findViewById(R.id.tag_pool_reset)
		infoOption = content.findViewById(R.id.tag_pool_info)

		// This is registered during construction with baseActivity as the lifecycle owner, so
		// updates follow that activity's lifecycle.
		App.instance.getTagRepository().getPoolTags().observe(baseActivity) { updateCount(it) }

		tagPoolFab.setOnClickListener { onFabClick(it) }
		tagPoolFab.setOnLongClickListener { onFabLongClick(it) }

		resetOption.setOnClickListener { onResetClick(context, it) }
		infoOption.setOnClickListener { onInfoClick(it) }
	}

	private fun updateCount(list: List<String>) {
		tvCount.text = list.size.toString()

		// An empty pool hides the panel and the whole view and clears optionsShown, so a later
		// refill shows the button with its panel closed.
		if (list.isEmpty()) {
			lyOptions.visibility = View.GONE
			optionsShown = false
			this.visibility = View.GONE
			tvCount.visibility = View.GONE
		} else {
			this.visibility = View.VISIBLE
			tvCount.visibility = View.VISIBLE
		}
	}

	private fun onFabClick(view: View) {
		// A null value, as before any value is set, is treated as an empty pool and shows a
		// message instead of the dialog.
		val list = App.instance.getTagRepository().getPoolTags().value ?: emptyList()
		if (list.isNotEmpty()) {
			BannedTagsDialog.newInstance(BannedTagsDialogArgs(App.instance.getTagRepository().getPoolTags().value ?: emptyList())).show(baseActivity)
		} else {
			baseActivity.showMessage(R.string.empty_tag_pool)
		}
	}

	/**
	 * Returning true consumes the long press so no click follows it.
	 */
	private fun onFabLongClick(view: View): Boolean {
		lyOptions.visibility = if (optionsShown) View.GONE else View.VISIBLE
		optionsShown = !optionsShown
		return true
	}

	private fun onResetClick(context: Context, it: View) {
		if ((App.instance.getTagRepository().getPoolTags().value ?: emptyList()).isNotEmpty()) {

			// One listener serves both buttons, but only the positive button clears the pool and
			// closes the panel.
			val listener = DialogInterface.OnClickListener { dialog, which ->
				if (which == DialogInterface.BUTTON_POSITIVE) {
					App.instance.getTagRepository().resetTagPool()
					lyOptions.visibility = View.GONE
					optionsShown = false
				}
			}

			val builder = AlertDialog.Builder(context)
			builder.setMessage(R.string.sure_delete_pool)
					.setPositiveButton(R.string.delete, listener)
					.setNegativeButton(R.string.cancel, listener)

			val dialog = builder.create()
			// The dialog is not shown while the activity is finishing, because attaching a dialog
			// window then can fail.
			if (!baseActivity.isFinishing) {
				dialog.show()
			}
		}
	}

	private fun onInfoClick(view: View) {
		baseActivity.showMessage(R.string.info_tag_pool)
	}

	// Hides the options when a touch lands outside both the fab and the options
	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		if (optionsShown) {
			val start = Rect()
			tagPoolFab.getGlobalVisibleRect(start)
			val end = Rect()
			lyOptions.getGlobalVisibleRect(end)
			// The rects and the touch point are all in raw screen coordinates, so the test works
			// wherever this view sits.
			if (!start.contains(ev.rawX.toInt(), ev.rawY.toInt()) && !end.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
				lyOptions.visibility = View.GONE
				optionsShown = false
			}
		}
		// The event is always passed on, so the touch that closes the panel still reaches the
		// children.
		return super.dispatchTouchEvent(ev)
	}
}
