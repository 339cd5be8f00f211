/*
 * A settings row that inflates the shared item layout into itself, shows the header text and icon
 * of a SettingsListItem, and turns a tap into that item's action. Nothing responds until bind has
 * installed the click listener. Most entries pass the current baseActivity to billing or link
 * helpers. The dark/light entry instead opens a single-choice dialog. The chosen mode is saved
 * through JsonUtils and applied by recreating the activity.
 */
package lanrozo.app.customview

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.app.AlertDialog
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.billing.BillingManager
import lanrozo.app.enums.DarkLightModes
import lanrozo.app.util.ActivityProvider
import lanrozo.app.util.ExternalLinks
import lanrozo.app.util.JsonUtils

class SettingsItemView(context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = 0)
    : RelativeLayout(context, attrs, defStyle) {

    private lateinit var contentView: ViewGroup
    private lateinit var textViewHeader: TextView
    private lateinit var imageView: ImageView
    private lateinit var mainView: RelativeLayout
    private lateinit var arrowRight: ImageView

    /**
     * Resolved through the provider on every access, so a click uses whatever activity it
     * returns at that moment.
     */
    val baseActivity: BaseActivity
        get() = activityProvider.getBaseActivity()

    private val activityProvider = ActivityProvider(context)

    init {
        initViews(context, attrs, defStyle)
    }

    private fun initViews(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Passing this as the root attaches the layout's children to this view, so the
        // findViewById calls below search those children.
        contentView = ViewGroup.inflate(context, R.layout.settings_list_item, this) as ViewGroup
        textViewHeader = contentView.findViewById(R.id.tv_text_header)
        imageView = contentView.findViewById(R.id.iv_img)
        mainView = contentView.findViewById(R.id.main_content)
        arrowRight = contentView.findViewById(R.id.arrow_right)
    }

    fun bind(itemType: SettingsListItem) {
        textViewHeader.setText(itemType.textHeader)
        imageView.setImageResource(itemType.drawableRes)
        // The listener sits on the inner main_content view, not on the whole row, and each bind
        // replaces the previous one.
        mainView.setOnClickListener {
            onItemClick(itemType, this, it)
        }
    }

    private fun onItemClick(
            itemType: SettingsListItem,
            settingsView: SettingsItemView,
            @Suppress("UNUSED_PARAMETER") view: View,
    ) {
        when (itemType) {
            SettingsListItem.UPGRADE_TO_PRO -> BillingManager.showProScreen(settingsView.baseActivity, null)
            SettingsListItem.MANAGE_SUBS -> ExternalLinks.openManageSubscriptions(settingsView.baseActivity)
            SettingsListItem.RESTORE_SUBS -> BillingManager.restorePurchases(settingsView.baseActivity)
            SettingsListItem.RATE -> ExternalLinks.openRateApp(settingsView.baseActivity)
            SettingsListItem.FAQ -> ExternalLinks.openFaq(
                    settingsView.baseActivity,
                    itemType.textHeader
            )
            SettingsListItem.TERMS -> ExternalLinks.openTerms(
                    settingsView.baseActivity,
                    itemType.textHeader
            )
            SettingsListItem.PRIVACY -> ExternalLinks.openPrivacyPolicy(
                    settingsView.baseActivity,
                    itemType.textHeader
            )
            SettingsListItem.DARK_LIGHT -> {
                // The label order fixes the positions used in both directions: 0 is light, 1 is
                // dark and 2 is system default, matching the mappings below and in
                // onDarkLightSelected.
                val modesToDisplay = arrayOfNulls<CharSequence>(
                    3
                )
                modesToDisplay[0] = context.getString(R.string.light)
                modesToDisplay[1] = context.getString(R.string.dark)
                modesToDisplay[2] = context.getString(R.string.dl_sys_def)

                val currentSelectedPosition: Int
                val selectedMode: DarkLightModes = JsonUtils.getDarkLightMode()

                // Any stored mode other than DEFAULT or LIGHT is shown as dark, so for example
                // DEFAULT checks position 2.
                currentSelectedPosition = when (selectedMode) {
                    DarkLightModes.DEFAULT -> 2
                    DarkLightModes.LIGHT -> 0
                    else -> 1
                }
                val builder = AlertDialog.Builder(settingsView.context)
                // The dialog has no confirm button, so tapping a row applies the choice at once.
                builder.setSingleChoiceItems(modesToDisplay, currentSelectedPosition) { dialog: DialogInterface, which: Int ->
                    onDarkLightSelected(currentSelectedPosition, settingsView, dialog, which)
                }
                builder.show()
            }
            else -> {
            }
        }
    }

    /**
     * Picking the already checked position only closes the dialog. For example, with position 2
     * checked, tapping 0 stores LIGHT and recreates the activity.
     */
    private fun onDarkLightSelected(
            currentSelectedPosition: Int,
            settingsView: SettingsItemView,
            dialog: DialogInterface,
            which: Int,
    ) {
        if (currentSelectedPosition != which) {
            val darkLightModes = when (which) {
                0 -> DarkLightModes.LIGHT
                1 -> DarkLightModes.DARK
                else -> DarkLightModes.DEFAULT
            }
            JsonUtils.setDarkLightMode(darkLightModes)
            // Recreating rebuilds the activity so that the newly stored mode takes effect on
            // screen.
            settingsView.baseActivity.recreate()
        }
        dialog.dismiss()
    }
}
