/*
 * Lists the rows the settings screen can show, each with a numeric value, a list type, a header
 * string and an icon. SettingsListView keeps the entries whose list type matches, in declaration
 * order, and asks isVisible on each one.
 */
package lanrozo.app.customview

import hashtagmanager.app.R
import lanrozo.app.billing.BillingManager
import lanrozo.app.util.AppConfig

enum class SettingsListItem(val value: Int, val listType: SettingsListType, val textHeader: Int, val drawableRes: Int) {
    UPGRADE_TO_PRO(1, SettingsListType.MAIN, R.string.upgrade_to_pro, R.drawable.upgrade_to_pro),
    MANAGE_SUBS(2, SettingsListType.MAIN, R.string.manage_subs, R.drawable.manage_subs),
    RESTORE_SUBS(7, SettingsListType.MAIN, R.string.restore_subs, R.drawable.ic_restore),
    RATE(3, SettingsListType.MAIN, R.string.rate, R.drawable.rate_us_star),
    FAQ(6, SettingsListType.MAIN, R.string.faq, R.drawable.faq),
    TERMS(4, SettingsListType.MAIN, R.string.terms, R.drawable.terms),
    PRIVACY(5, SettingsListType.MAIN, R.string.privacy, R.drawable.privacy),

    /**
     * Value 6 is also used by FAQ, so value alone does not identify one entry.
     */
    DARK_LIGHT(6, SettingsListType.MAIN, R.string.choose_theme, R.drawable.ic_dark_mode),

    ;

    /**
     * FAQ is hidden when AppConfig returns a null or blank FAQ URL, and UPGRADE_TO_PRO is hidden
     * once BillingManager reports pro. Every other entry is always visible.
     */
    fun isVisible(): Boolean {
        when (this){
            FAQ ->{
                if(AppConfig.getFaqUrl().isNullOrBlank())
                    return false
            }

            UPGRADE_TO_PRO ->
                if (BillingManager.isPro())
                    return false
            else -> {}
        }
        return true
    }

}
