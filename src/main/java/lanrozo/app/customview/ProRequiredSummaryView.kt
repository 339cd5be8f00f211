/*
 * Shows a banner saying a pro upgrade is needed, with an HTML-styled header and an unlock button
 * that opens the pro screen through BillingManager for a stored user action. That action comes
 * either from the proRequiredAction XML attribute or from setAction. onUnlockClicked reads the
 * lateinit field, so one of those sources must assign it before the button is tapped. The hosting
 * activity is looked up on demand through an ActivityProvider built from the view's context.
 */
package lanrozo.app.customview

import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.billing.BillingManager
import lanrozo.app.enums.EUserActions
import lanrozo.app.util.ActivityProvider

class ProRequiredSummaryView : LinearLayout {
    private val activityProvider = ActivityProvider(this.context)
    private lateinit var content: ViewGroup

    private lateinit var unlockBt: Button
    private lateinit var tvHeader: TextView
    private lateinit var tvFreeExp: TextView
    private lateinit var action: EUserActions

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        inflate(context, R.layout.view_pro_required_summary, this)
        content = this
        unlockBt = content.findViewById(R.id.unlock_bt)
        tvHeader = content.findViewById(R.id.app_name)
        tvFreeExp = content.findViewById(R.id.tv_free_exp)

        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N), so
        // older devices fall back to the single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            tvHeader.text = Html.fromHtml(context.getString(R.string.pro_single_line), Html.FROM_HTML_MODE_LEGACY)
        else
            tvHeader.text = Html.fromHtml(context.getString(R.string.pro_single_line))
        unlockBt.setOnClickListener { onUnlockClicked() }

        if (attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.ProRequiredSummaryView, 0, 0
            )

            // -1 is returned when the attribute is unset. Any value other than 0 or 1 leaves
            // action unassigned.
            val actionValue: Int = typedArray.getInt(R.styleable.ProRequiredSummaryView_proRequiredAction, -1)
            when(actionValue){
             0 -> action = EUserActions.ANALYZE
             1 -> action = EUserActions.CREATE_HASHTAGS

            }
            // The TypedArray is recycled only after the action has been read from it.
            typedArray.recycle()

        }
    }


    private fun onUnlockClicked(){
        // If neither the XML attribute nor setAction has set action, reading the lateinit field
        // here throws UninitializedPropertyAccessException.
        BillingManager.showProScreen(baseActivity, action)
    }

    /**
     * Replaces any action chosen from XML, and is the only way to set it when the attribute is
     * absent or outside 0..1.
     */
    fun setAction(action: EUserActions) {
        this.action = action
    }

    val baseActivity: BaseActivity
        get() = activityProvider.getBaseActivity()

}
