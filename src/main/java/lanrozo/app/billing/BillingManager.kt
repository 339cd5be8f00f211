package lanrozo.app.billing

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.enums.EUserActions
import standin.billing.BillingClient

/**
 * Pro state of the user, as the billing client reports it. proState feeds App.getProState(); it
 * starts false and changes only when the billing client reports a purchase state.
 */
object BillingManager {
  @Volatile
  private var pro = false
  internal val proState = MutableLiveData(false)

  init {
    BillingClient.startConnection(::onPurchasesUpdated)
  }

  fun isPro(): Boolean = pro

  /**
   * Offers the pro upgrade. action is the gated action that led here (null from the settings
   * row); the offer is the same for every action.
   */
  fun showProScreen(activity: BaseActivity, action: EUserActions? = null) {
    AlertDialog.Builder(activity)
      .setTitle(R.string.upgrade_to_pro)
      .setMessage(R.string.main_pro_message)
      .setPositiveButton(R.string.main_pro_buy) { _, _ -> purchase(activity) }
      .setNegativeButton(R.string.cancel, null)
      .show()
  }

  fun restorePurchases(activity: BaseActivity) {
    BillingClient.queryPurchases { paid ->
      onPurchasesUpdated(paid)
      activity.showMessage(if (paid) R.string.main_restore_done else R.string.main_restore_none)
    }
  }

  private fun purchase(activity: BaseActivity) {
    BillingClient.launchPurchase(activity) { paid ->
      onPurchasesUpdated(paid)
      if (!paid) activity.showMessage(R.string.main_purchase_not_completed)
    }
  }

  /**
   * Called from any thread. Only a change is passed on: isPro() at once, the LiveData on the main
   * thread.
   */
  internal fun onPurchasesUpdated(paid: Boolean) {
    if (paid == pro) return
    pro = paid
    proState.postValue(paid)
  }
}
