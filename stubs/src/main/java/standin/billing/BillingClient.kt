// Stands in for the Google Play Billing client (the pro subscription's purchase, restore and
// verification). No store is reachable here: every answer is "not paid". Only a test's own call to
// setPaidForTest may make the user paid.
package standin.billing

import android.app.Activity

object BillingClient {
  private var paid = false
  private var listener: ((Boolean) -> Unit)? = null

  /**
   * Connects and reports the current purchase state to listener at once, and again on every
   * change.
   */
  fun startConnection(listener: (Boolean) -> Unit) {
    this.listener = listener
    listener(paid)
  }

  /** Answers the purchase flow with the current state; no purchase screen exists here. */
  fun launchPurchase(activity: Activity, onResult: (Boolean) -> Unit) {
    onResult(paid)
  }

  /** Answers a restore with the current state. */
  fun queryPurchases(onResult: (Boolean) -> Unit) {
    onResult(paid)
  }

  /** Whether the subscription behind token is paid. */
  fun verifySubscription(token: String): Boolean = paid

  /** For tests only: sets the purchase state and reports it to the connected listener. */
  fun setPaidForTest(paid: Boolean) {
    this.paid = paid
    listener?.invoke(paid)
  }
}
